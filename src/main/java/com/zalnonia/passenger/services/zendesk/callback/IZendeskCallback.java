/*
 * Receives the outcome of a ticket request sent by ZendeskAPI.createTicket.
 */
package com.zalnonia.passenger.services.zendesk.callback;

public interface IZendeskCallback
{
	void onZendeskSuccess();

	void onZendeskFailed();
}
