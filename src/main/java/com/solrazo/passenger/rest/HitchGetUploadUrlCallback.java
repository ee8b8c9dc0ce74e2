/*
 * Wraps the list of upload URLs returned by the server in a HitchGetUploadUrlResponse and posts it
 * on the EventBus. The element type, UploadUrl, is nested in that same response class. success
 * fills a new wrapper with the list, defaulted to empty, and the raw Response. failure fills it
 * with the RetrofitError and resets the DriverPrefs driver flag and UserPrefs passenger flag on an
 * authorization error.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.rest.model.hitch.HitchGetUploadUrlResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The server returns a bare upload-URL list, wrapped here in a HitchGetUploadUrlResponse before
 * posting.
 */
class HitchGetUploadUrlCallback implements Callback<List<HitchGetUploadUrlResponse.UploadUrl>> {
	final GrabHitchAPI api;

	HitchGetUploadUrlCallback(GrabHitchAPI api) {
		this.api = api;
	}

	@Override
	public void success(List<HitchGetUploadUrlResponse.UploadUrl> uploadUrls, Response response) {
		// The parameter is copied to a local so that the null check can replace it.
		List<HitchGetUploadUrlResponse.UploadUrl> mUploadUrls = uploadUrls;
		HitchGetUploadUrlResponse res;
		// A null list becomes empty, so listeners always get a non-null URL list.
		if (mUploadUrls == null) {
			mUploadUrls = new ArrayList();
		}
		res = new HitchGetUploadUrlResponse();
		res.setUrls(mUploadUrls);
		res.setResponse(response);
		EventBus.post(res);
	}

	@Override
	public void failure(RetrofitError error) {
		HitchGetUploadUrlResponse response = new HitchGetUploadUrlResponse();
		response.setResponse(error);
		// Authorization errors clear both driver and passenger flags.
		if (response.isAuthorizationError()) {
			DriverPrefs.getInstance().setDriver(false);
			UserPrefs.getInstance().setPassenger(false);
		}
		EventBus.post(response);
	}
}
