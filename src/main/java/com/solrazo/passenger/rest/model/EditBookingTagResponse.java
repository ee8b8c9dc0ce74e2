/*
 * Adds nothing: callers read only the inherited HTTP status, message and code.
 */
package com.solrazo.passenger.rest.model;

public class EditBookingTagResponse extends DefaultResponse {
}
