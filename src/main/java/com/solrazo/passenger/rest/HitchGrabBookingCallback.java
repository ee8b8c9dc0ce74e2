/*
 * Reports the result of a grab-booking request to EventBus subscribers as a
 * HitchGrabBookingResponse. success logs a debug line and wraps the returned booking with the raw
 * Response. failure wraps the RetrofitError, resets the DriverPrefs driver flag and UserPrefs
 * passenger flag on an authorization error, logs the error message and posts. Exactly one event is
 * posted per request.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.model.HitchBooking;
import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.rest.model.hitch.HitchGrabBookingResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Callback for grabbing a booking. The returned HitchBooking is wrapped in a
 * HitchGrabBookingResponse and is not replaced when null.
 */
class HitchGrabBookingCallback implements Callback<HitchBooking> {
    final GrabHitchAPI api;

    HitchGrabBookingCallback(GrabHitchAPI api) {
        this.api = api;
    }

    @Override
    public void success(HitchBooking candidate, Response raw) {
        HitchGrabBookingResponse resp = new HitchGrabBookingResponse();
        Logger.debug(GrabHitchAPI.TAG, "GrabBooking Success!");
        resp.setResponse(raw);
        resp.setBooking(candidate);
        // Subscribers receive the wrapper only after both the Response and the booking are set.
        EventBus.post(resp);
    }

    @Override
    public void failure(RetrofitError error) {
        HitchGrabBookingResponse resp = new HitchGrabBookingResponse();
        resp.setResponse(error);
        // An authorization error clears the driver and passenger flags. The error message is
        // logged after that, and only then is the event posted.
        if (resp.isAuthorizationError()) {
            DriverPrefs.getInstance().setDriver(false);
            UserPrefs.getInstance().setPassenger(false);
        }
        Logger.debug(GrabHitchAPI.TAG, error.getMessage());
        EventBus.post(resp);
    }
}
