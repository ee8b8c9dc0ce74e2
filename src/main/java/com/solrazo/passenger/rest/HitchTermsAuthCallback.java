/*
 * Passes the result of a terms request to EventBus subscribers. On success the parsed body itself
 * becomes the event, with the HTTP response attached. On failure a fresh instance carries the
 * RetrofitError, and an authorization failure also sets the driver and passenger flags to false,
 * so both roles are dropped before subscribers react.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.rest.model.hitch.HitchTermsAuthResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Terms callback: every success or failure ends in one HitchTermsAuthResponse posted on the
 * EventBus.
 */
class HitchTermsAuthCallback implements Callback<HitchTermsAuthResponse> {
	final GrabHitchAPI api;

	HitchTermsAuthCallback(GrabHitchAPI api) {
		this.api = api;
	}

	@Override
	public void success(HitchTermsAuthResponse hitchTermsAuthResponse, Response response) {
		// An empty body still produces an event carrying the HTTP response.
		if (hitchTermsAuthResponse == null) {
			hitchTermsAuthResponse = new HitchTermsAuthResponse();
		}
		hitchTermsAuthResponse.setResponse(response);
		EventBus.post(hitchTermsAuthResponse);
	}

	@Override
	public void failure(RetrofitError error) {
		// A new object is built here because Retrofit's failure path gets no parsed body, only the
		// error.
		HitchTermsAuthResponse response = new HitchTermsAuthResponse();
		response.setResponse(error);
		// Authorization errors clear both role flags first.
		if (response.isAuthorizationError()) {
			DriverPrefs.getInstance().setDriver(false);
			UserPrefs.getInstance().setPassenger(false);
		}
		EventBus.post(response);
	}
}
