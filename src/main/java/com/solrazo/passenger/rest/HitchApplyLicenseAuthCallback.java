/*
 * Retrofit callback for a license-authorisation request. success attaches the raw Response to the
 * body and posts it; failure wraps the RetrofitError in a new response and posts that. Nothing is
 * stored locally on either path, and only an authorization error changes preferences.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.rest.model.hitch.HitchLicenseAuthResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * License-auth callback; one HitchLicenseAuthResponse is posted per call, empty if the body is
 * null.
 */
class HitchApplyLicenseAuthCallback implements Callback<HitchLicenseAuthResponse> {
	final GrabHitchAPI api;

	HitchApplyLicenseAuthCallback(GrabHitchAPI api) {
		this.api = api;
	}

	@Override
	public void success(HitchLicenseAuthResponse responses, Response response) {
		if (responses == null) {
			responses = new HitchLicenseAuthResponse();
		}
		// Attaching the raw Response lets subscribers read the HTTP result alongside the parsed
		// body.
		responses.setResponse(response);
		EventBus.post(responses);
	}

	@Override
	public void failure(RetrofitError error) {
		HitchLicenseAuthResponse response = new HitchLicenseAuthResponse();
		response.setResponse(error);
		// Authorization errors clear both driver and passenger flags before posting.
		if (response.isAuthorizationError()) {
			DriverPrefs.getInstance().setDriver(false);
			UserPrefs.getInstance().setPassenger(false);
		}
		EventBus.post(response);
	}
}
