/*
 * Handles the response to a driver-license submission and records what was submitted. The
 * constructor captures the request id and the front, back and selfie image paths. success marks
 * the license state PENDING in DriverPrefs, stores the three paths and posts the response tagged
 * with the id. failure posts only the error and the id. The id travels with every event, so an
 * event can be matched to the submission that produced it.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.rest.model.hitch.HitchLicenseAuthResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * License-auth callback; holds the request id and the three image paths to record after success.
 */
class HitchLicenseAuthCallback implements Callback<HitchLicenseAuthResponse> {
	final GrabHitchAPI api;
	final long requestId;
	final String frontImage;
	final String backImage;
	final String selfieImg;

	HitchLicenseAuthCallback(GrabHitchAPI api, long requestId, String frontImage, String backImage, String selfieImg) {
		this.api = api;
		this.requestId = requestId;
		this.frontImage = frontImage;
		this.backImage = backImage;
		this.selfieImg = selfieImg;
	}

	@Override
	public void success(HitchLicenseAuthResponse responses, Response response) {
		if (responses == null) {
			responses = new HitchLicenseAuthResponse();
		}
		responses.setResponse(response);
		// The requestId is attached on success and failure alike.
		responses.setRequestId(requestId);
		// The license state turns PENDING and the image paths are stored before the event is
		// posted.
		DriverPrefs.getInstance().setLicenseAuthState(DriverPrefs.AuthState.PENDING);
		DriverPrefs.getInstance().setLicenseFrontAvatar(frontImage);
		DriverPrefs.getInstance().setLicenseBackAvatar(backImage);
		DriverPrefs.getInstance().setLicenseSelfieAvatar(selfieImg);
		EventBus.post(responses);
	}

	@Override
	public void failure(RetrofitError error) {
		HitchLicenseAuthResponse response = new HitchLicenseAuthResponse();
		// Unlike most callbacks here, failure makes no authorization check and touches no prefs,
		// so the stored license state keeps its earlier value.
		response.setResponse(error);
		response.setRequestId(requestId);
		EventBus.post(response);
	}
}
