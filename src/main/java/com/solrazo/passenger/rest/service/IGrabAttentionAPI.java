/*
 * Retrofit declaration of one asynchronous GET for a message count, sending the caller's token in
 * the Authorization header.
 */
package com.solrazo.passenger.rest.service;

import com.solrazo.passenger.rest.model.ga.MessageCountMethodResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;

public interface IGrabAttentionAPI {
	@GET("/v1/passenger/count/")
	void getMessageCount(
		@Header("Authorization") final String authorization,
		final Callback<MessageCountMethodResponse> callback
	);
}
