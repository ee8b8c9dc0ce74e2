/*
 * Retrofit interface for the ticket-creation endpoint: it POSTs the request body as JSON with a
 * caller-supplied Authorization header and reports the outcome asynchronously through the
 * callback.
 */
package com.zalnonia.passenger.services.zendesk;

import com.zalnonia.passenger.services.zendesk.model.ZendeskCreateTicketRequest;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;

public interface IZendeskAPI
{
    @Headers("Content-Type: application/json")
    @POST("/api/v2/tickets.json")
    void createTicket(@Header("Authorization") String auth, @Body ZendeskCreateTicketRequest object, Callback<Object> callback);

}
