/*
 * Retrofit callback for creating a booking that holds the booking that was submitted. On success
 * it attaches the raw Response to the reply, records the pick-up and, when present, the drop-off
 * as recent addresses, then posts. On failure it posts the wrapped RetrofitError and saves
 * nothing.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.db.dao.AddressDao;
import com.solrazo.passenger.model.HitchBooking;
import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.rest.model.hitch.HitchCreateBookingResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Holds the submitted booking so its addresses can be saved after a successful create.
 */
class HitchCreateBookingCallback implements Callback<HitchCreateBookingResponse> {
	final GrabHitchAPI api;
	final HitchBooking booking;

	/**
	 * Keeps a reference to the caller's booking rather than a copy, so changes made to it before
	 * success arrives alter which addresses get saved.
	 */
	HitchCreateBookingCallback(GrabHitchAPI api, HitchBooking hitchBooking) {
		this.api = api;
		this.booking = hitchBooking;
	}

	@Override
	public void success(HitchCreateBookingResponse responses, Response response) {
		if (responses == null) {
			responses = new HitchCreateBookingResponse();
		}
		responses.setResponse(response);
		// Addresses are stored only on success, and before the event is posted.
		AddressDao.getInstance().addRecent(booking.getPickUp());
		// A booking may lack a drop-off; the pick-up is saved without a check.
		if (booking.getDropOff() != null) {
			AddressDao.getInstance().addRecent(booking.getDropOff());
		}
		EventBus.post(responses);
	}

	@Override
	public void failure(RetrofitError error) {
		// No addresses are saved on failure, whatever the error.
		HitchCreateBookingResponse response = new HitchCreateBookingResponse();
		response.setResponse(error);
		// Authorization errors clear both driver and passenger flags.
		if (response.isAuthorizationError()) {
			DriverPrefs.getInstance().setDriver(false);
			UserPrefs.getInstance().setPassenger(false);
		}
		EventBus.post(response);
	}
}
