/*
 * Retrofit callback for a cash-out request. success attaches the raw Response to the parsed body,
 * or to an empty one if the body is null, and posts it; failure posts a new response wrapping the
 * RetrofitError. No cash-out data is stored locally.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.rest.model.hitch.HitchCashOutResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Posts exactly one HitchCashOutResponse on the EventBus per call, whether the call succeeds or
 * fails.
 */
class HitchCashOutCallback implements Callback<HitchCashOutResponse> {
	final GrabHitchAPI api;

	HitchCashOutCallback(GrabHitchAPI api) {
		this.api = api;
	}

	@Override
	public void success(HitchCashOutResponse responses, Response response) {
		if (responses == null) {
			responses = new HitchCashOutResponse();
		}
		responses.setResponse(response);
		EventBus.post(responses);
	}

	@Override
	public void failure(RetrofitError error) {
		// Failure never has a parsed body, so this fresh response carries only the error.
		HitchCashOutResponse response = new HitchCashOutResponse();
		response.setResponse(error);
		// An authorization error clears both the driver and passenger flags before the event is
		// posted.
		if (response.isAuthorizationError()) {
			DriverPrefs.getInstance().setDriver(false);
			UserPrefs.getInstance().setPassenger(false);
		}
		EventBus.post(response);
	}
}
