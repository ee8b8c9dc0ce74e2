/*
 * Passes the outcome of an insurance verification request to the EventBus as a
 * HitchInsuranceAuthResponse. success reuses the server body, tags it with the raw Response and
 * changes no prefs. failure wraps the RetrofitError in a new response and resets the driver and
 * passenger flags when it is an authorization error.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.rest.model.hitch.HitchInsuranceAuthResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Insurance-auth callback; one HitchInsuranceAuthResponse is posted per call, empty when the body
 * is null.
 */
class HitchInsuranceAuthCallback implements Callback<HitchInsuranceAuthResponse> {
	final GrabHitchAPI api;

	HitchInsuranceAuthCallback(GrabHitchAPI api) {
		this.api = api;
	}

	@Override
	public void success(HitchInsuranceAuthResponse responses, Response response) {
		// The null replacement keeps setResponse from being called on null, so an event is still
		// posted.
		if (responses == null) {
			responses = new HitchInsuranceAuthResponse();
		}
		responses.setResponse(response);
		EventBus.post(responses);
	}

	@Override
	public void failure(RetrofitError error) {
		HitchInsuranceAuthResponse response = new HitchInsuranceAuthResponse();
		response.setResponse(error);
		// Authorization errors clear both driver and passenger flags before posting.
		if (response.isAuthorizationError()) {
			DriverPrefs.getInstance().setDriver(false);
			UserPrefs.getInstance().setPassenger(false);
		}
		EventBus.post(response);
	}
}
