/*
 * Turns the outcome of a booking-list request into a single HitchGetBookingsResponse event on the
 * EventBus. Retrofit calls exactly one of success or failure. success wraps the returned list
 * together with the raw Response. failure wraps the RetrofitError and, when the wrapper reports an
 * authorization error, first resets the driver and passenger flags in the shared DriverPrefs and
 * UserPrefs singletons.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.model.HitchBooking;
import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.rest.model.hitch.HitchGetBookingsResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Booking-list callback; the bare list is wrapped in a HitchGetBookingsResponse before posting.
 */
class HitchGetBookingsCallback implements Callback<List<HitchBooking>> {
	final GrabHitchAPI api;

	HitchGetBookingsCallback(GrabHitchAPI api) {
		this.api = api;
	}

	@Override
	public void success(List<HitchBooking> hitchBookings, Response response) {
		List<HitchBooking> mHitchBookings = hitchBookings;
		HitchGetBookingsResponse res;
		// A null list becomes empty, so "no bookings" and a missing body look the same to
		// listeners.
		if (mHitchBookings == null) {
			mHitchBookings = new ArrayList();
		}
		res = new HitchGetBookingsResponse();
		res.setBookings(mHitchBookings);
		res.setResponse(response);
		// Posting is the last step, so the wrapper already holds both the list and the Response
		// when subscribers receive it.
		EventBus.post(res);
	}

	@Override
	public void failure(RetrofitError error) {
		HitchGetBookingsResponse response = new HitchGetBookingsResponse();
		// The error is attached before the authorization check, which is asked of the wrapper
		// rather than of the RetrofitError itself.
		response.setResponse(error);
		// Authorization errors clear both role flags.
		if (response.isAuthorizationError()) {
			DriverPrefs.getInstance().setDriver(false);
			UserPrefs.getInstance().setPassenger(false);
		}
		EventBus.post(response);
	}
}
