/*
 * Retrofit callback for cancelling a booking; both outcomes end in one HitchCancelBookingResponse
 * on the EventBus. success logs a debug line, attaches the raw Response and posts the body.
 * failure wraps the RetrofitError, resets the role flags on an authorization error, logs the error
 * message and posts. No booking data is stored or removed locally here.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.rest.model.hitch.HitchCancelBookingResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class HitchCancelBookingCallback implements Callback<HitchCancelBookingResponse> {
    final GrabHitchAPI api;

    HitchCancelBookingCallback(GrabHitchAPI api) {
        this.api = api;
    }

    @Override
    public void success(HitchCancelBookingResponse response, Response raw) {
        // A null body becomes an empty response, so subscribers always receive an event with the
        // raw Response.
        HitchCancelBookingResponse resp = response == null ? new HitchCancelBookingResponse() : response;
        Logger.debug(GrabHitchAPI.TAG, "cancel Booking Success!");
        resp.setResponse(raw);
        EventBus.post(resp);
    }

    @Override
    public void failure(RetrofitError error) {
        // Failure has no parsed body, so a fresh response is built to carry the RetrofitError.
        HitchCancelBookingResponse resp = new HitchCancelBookingResponse();
        resp.setResponse(error);
        // An authorization error clears the driver and passenger flags. The error message is then
        // logged, and the event is posted last.
        if (resp.isAuthorizationError()) {
            DriverPrefs.getInstance().setDriver(false);
            UserPrefs.getInstance().setPassenger(false);
        }
        Logger.debug(GrabHitchAPI.TAG, error.getMessage());
        EventBus.post(resp);
    }
}
