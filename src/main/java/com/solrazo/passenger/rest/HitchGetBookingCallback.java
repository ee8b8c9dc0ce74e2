/*
 * Retrofit callback for fetching one booking. The server body is a bare HitchBooking, so success
 * wraps it, or an empty booking when it is null, in a new HitchGetBookingResponse together with
 * the raw Response before posting. failure posts a response that carries the RetrofitError and has
 * no booking set.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.model.HitchBooking;
import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.rest.model.hitch.HitchGetBookingResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The server returns a bare HitchBooking, wrapped in a HitchGetBookingResponse before posting.
 */
class HitchGetBookingCallback implements Callback<HitchBooking> {
	final GrabHitchAPI api;

	HitchGetBookingCallback(GrabHitchAPI api) {
		this.api = api;
	}

	@Override
	public void success(HitchBooking hitchBookings, Response response) {
		HitchBooking mHitchBookings = hitchBookings;
		HitchGetBookingResponse res;
		// A null body becomes an empty booking, so listeners never receive a null booking.
		if (mHitchBookings == null) {
			mHitchBookings = new HitchBooking();
		}
		res = new HitchGetBookingResponse();
		res.setBooking(mHitchBookings);
		res.setResponse(response);
		EventBus.post(res);
	}

	@Override
	public void failure(RetrofitError error) {
		// setBooking is never called on this path, so subscribers get a response with no booking
		// and should check the error first.
		HitchGetBookingResponse response = new HitchGetBookingResponse();
		response.setResponse(error);
		// Authorization errors clear both role flags.
		if (response.isAuthorizationError()) {
			DriverPrefs.getInstance().setDriver(false);
			UserPrefs.getInstance().setPassenger(false);
		}
		EventBus.post(response);
	}
}
