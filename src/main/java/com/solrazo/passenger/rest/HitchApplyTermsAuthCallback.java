/*
 * Retrofit callback for accepting the terms. success posts the body with its raw Response
 * attached; failure posts a new HitchTermsAuthResponse built from the RetrofitError. Apart from
 * the authorization-error reset, neither path touches stored preferences.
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
 * Terms callback: each call ends in one HitchTermsAuthResponse on the EventBus, empty when the
 * body is null.
 */
class HitchApplyTermsAuthCallback implements Callback<HitchTermsAuthResponse> {
	final GrabHitchAPI api;

	HitchApplyTermsAuthCallback(GrabHitchAPI api) {
		this.api = api;
	}

	@Override
	public void success(HitchTermsAuthResponse hitchTermsAuthResponse, Response response) {
		// The parameter is reassigned in place, so the same variable carries either the parsed
		// body or the empty replacement to setResponse and post.
		if (hitchTermsAuthResponse == null) {
			hitchTermsAuthResponse = new HitchTermsAuthResponse();
		}
		hitchTermsAuthResponse.setResponse(response);
		EventBus.post(hitchTermsAuthResponse);
	}

	@Override
	public void failure(RetrofitError error) {
		HitchTermsAuthResponse response = new HitchTermsAuthResponse();
		response.setResponse(error);
		// An authorization error clears both driver and passenger flags first.
		if (response.isAuthorizationError()) {
			DriverPrefs.getInstance().setDriver(false);
			UserPrefs.getInstance().setPassenger(false);
		}
		EventBus.post(response);
	}
}
