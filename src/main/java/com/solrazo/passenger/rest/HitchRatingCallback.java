/*
 * Relays a rating request's result to the EventBus as a HitchRatingResponse. success attaches the
 * raw Response to the server's body and posts it. failure builds a new response around the
 * RetrofitError and, for an authorization error, resets the driver and passenger flags held in
 * DriverPrefs and UserPrefs. No prefs change on success.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.rest.model.hitch.HitchRatingResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Posts exactly one HitchRatingResponse on the EventBus per call; a null body becomes an empty
 * response.
 */
class HitchRatingCallback implements Callback<HitchRatingResponse> {
	final GrabHitchAPI api;

	HitchRatingCallback(GrabHitchAPI api) {
		this.api = api;
	}

	@Override
	public void success(HitchRatingResponse responses, Response response) {
		if (responses == null) {
			responses = new HitchRatingResponse();
		}
		// The deserialized body is reused rather than rebuilt, so subscribers get the object
		// Retrofit produced.
		responses.setResponse(response);
		EventBus.post(responses);
	}

	@Override
	public void failure(RetrofitError error) {
		HitchRatingResponse response = new HitchRatingResponse();
		response.setResponse(error);
		// Authorization errors clear the driver and passenger flags before listeners are notified.
		if (response.isAuthorizationError()) {
			DriverPrefs.getInstance().setDriver(false);
			UserPrefs.getInstance().setPassenger(false);
		}
		EventBus.post(response);
	}
}
