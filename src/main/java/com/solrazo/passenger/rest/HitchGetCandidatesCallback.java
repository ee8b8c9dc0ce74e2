/*
 * Forwards the result of a candidates request to EventBus subscribers as a
 * HitchGetCandidatesResponse. On success the server's own response object is reused and tagged
 * with the raw Response. On failure a fresh one carries the RetrofitError, and an authorization
 * error first resets the driver and passenger flags shared through DriverPrefs and UserPrefs.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.rest.model.hitch.HitchGetCandidatesResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Candidates callback; every outcome posts one HitchGetCandidatesResponse on the EventBus.
 */
class HitchGetCandidatesCallback implements Callback<HitchGetCandidatesResponse> {
	final GrabHitchAPI api;

	HitchGetCandidatesCallback(GrabHitchAPI api) {
		this.api = api;
	}

	@Override
	public void success(HitchGetCandidatesResponse getCandidatesResponse, Response response) {
		// A null body is replaced by an empty response, so an event is still posted.
		if (getCandidatesResponse == null) {
			getCandidatesResponse = new HitchGetCandidatesResponse();
		}
		// The body object itself is changed and posted, so subscribers receive the same instance
		// Retrofit deserialized.
		getCandidatesResponse.setResponse(response);
		EventBus.post(getCandidatesResponse);
	}

	@Override
	public void failure(RetrofitError error) {
		HitchGetCandidatesResponse response = new HitchGetCandidatesResponse();
		response.setResponse(error);
		// Authorization errors clear both role flags.
		if (response.isAuthorizationError()) {
			DriverPrefs.getInstance().setDriver(false);
			UserPrefs.getInstance().setPassenger(false);
		}
		EventBus.post(response);
	}
}
