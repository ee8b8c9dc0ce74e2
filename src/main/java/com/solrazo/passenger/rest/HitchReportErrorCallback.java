/*
 * Delivers the result of an error-report request to EventBus subscribers as a
 * HitchErrorReportResponse. success reuses the server's body and attaches the raw Response.
 * failure wraps the RetrofitError in a fresh response and, on an authorization error, first resets
 * the DriverPrefs driver flag and UserPrefs passenger flag. Success leaves all prefs as they were.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.rest.model.hitch.HitchErrorReportResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Error-report callback; one HitchErrorReportResponse is posted per call, built empty when the
 * body is null.
 */
class HitchReportErrorCallback implements Callback<HitchErrorReportResponse> {
	final GrabHitchAPI api;

	HitchReportErrorCallback(GrabHitchAPI api) {
		this.api = api;
	}

	@Override
	public void success(HitchErrorReportResponse hitchErrorReportResponse, Response response) {
		if (hitchErrorReportResponse == null) {
			hitchErrorReportResponse = new HitchErrorReportResponse();
		}
		// setResponse is called on the reused or newly built object, so the event always carries
		// the raw Response.
		hitchErrorReportResponse.setResponse(response);
		EventBus.post(hitchErrorReportResponse);
	}

	@Override
	public void failure(RetrofitError error) {
		HitchErrorReportResponse response = new HitchErrorReportResponse();
		response.setResponse(error);
		// An authorization error clears both driver and passenger flags before the event goes out.
		if (response.isAuthorizationError()) {
			DriverPrefs.getInstance().setDriver(false);
			UserPrefs.getInstance().setPassenger(false);
		}
		EventBus.post(response);
	}
}
