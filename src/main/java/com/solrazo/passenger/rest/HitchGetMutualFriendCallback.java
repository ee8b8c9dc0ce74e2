/*
 * Converts the friend list from a mutual-friend request into a HitchMutualFriendResponse event.
 * success packages the list and raw Response into a new wrapper. failure packages the
 * RetrofitError instead and resets the DriverPrefs driver flag and UserPrefs passenger flag when
 * the wrapper reports an authorization error. Subscribers receive one event of this type per
 * request, whatever the outcome.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.model.HitchFaceBookFriend;
import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.rest.model.hitch.HitchMutualFriendResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The server returns a bare friend list, so it is wrapped in a HitchMutualFriendResponse before
 * posting.
 */
class HitchGetMutualFriendCallback implements Callback<List<HitchFaceBookFriend>> {
	final GrabHitchAPI api;

	HitchGetMutualFriendCallback(GrabHitchAPI api) {
		this.api = api;
	}

	@Override
	public void success(List<HitchFaceBookFriend> facebookFriends, Response response) {
		// A null list becomes empty, so subscribers can iterate without a null check.
		if (facebookFriends == null) {
			facebookFriends = new ArrayList();
		}
		HitchMutualFriendResponse responses = new HitchMutualFriendResponse();
		responses.setFriends(facebookFriends);
		responses.setResponse(response);
		// The list and Response are both set before posting, so a subscriber never sees a
		// half-filled wrapper.
		EventBus.post(responses);
	}

	@Override
	public void failure(RetrofitError error) {
		HitchMutualFriendResponse response = new HitchMutualFriendResponse();
		response.setResponse(error);
		// Authorization errors clear both role flags before posting.
		if (response.isAuthorizationError()) {
			DriverPrefs.getInstance().setDriver(false);
			UserPrefs.getInstance().setPassenger(false);
		}
		EventBus.post(response);
	}
}
