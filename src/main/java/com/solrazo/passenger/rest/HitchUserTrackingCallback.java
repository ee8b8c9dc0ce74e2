/*
 * Converts the result of a user-tracking request into a HitchUserTrackingResponse event. A success
 * reuses the parsed body with the HTTP response attached. A failure builds a new response around
 * the RetrofitError, and an authorization error sets the DriverPrefs driver flag and the UserPrefs
 * passenger flag to false before the post, so subscribers already see the cleared roles.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.rest.model.hitch.HitchUserTrackingResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Tracking callback; listeners always receive one HitchUserTrackingResponse, even for a null body
 * or a failed call.
 */
class HitchUserTrackingCallback implements Callback<HitchUserTrackingResponse> {
	final GrabHitchAPI api;

	HitchUserTrackingCallback(GrabHitchAPI api) {
		this.api = api;
	}

	@Override
	public void success(HitchUserTrackingResponse hitchUserTrackingResponse, Response response) {
		if (hitchUserTrackingResponse == null) {
			hitchUserTrackingResponse = new HitchUserTrackingResponse();
		}
		// The substituted empty object gets the HTTP response too, so subscribers can always read
		// it.
		hitchUserTrackingResponse.setResponse(response);
		EventBus.post(hitchUserTrackingResponse);
	}

	@Override
	public void failure(RetrofitError error) {
		HitchUserTrackingResponse response = new HitchUserTrackingResponse();
		response.setResponse(error);
		// On an authorization error, both driver and passenger flags are cleared before posting.
		if (response.isAuthorizationError()) {
			DriverPrefs.getInstance().setDriver(false);
			UserPrefs.getInstance().setPassenger(false);
		}
		EventBus.post(response);
	}
}
