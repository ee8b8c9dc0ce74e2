/*
 * Reports the outcome of an IamHere request as a HitchIamHereResponse on the EventBus. success
 * logs a debug line and wraps the returned booking, unchecked for null, with the raw Response.
 * failure wraps the RetrofitError, resets the driver and passenger flags in DriverPrefs and
 * UserPrefs on an authorization error, logs the error message and posts.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.model.HitchBooking;
import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.rest.model.hitch.HitchIamHereResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class HitchSendIamHereCallback implements Callback<HitchBooking> {
    final GrabHitchAPI api;

    HitchSendIamHereCallback(GrabHitchAPI api) {
        this.api = api;
    }

    @Override
    public void success(HitchBooking booking, Response response) {
        HitchIamHereResponse resp = new HitchIamHereResponse();
        Logger.debug(GrabHitchAPI.TAG, "sendIamHere Success!");
        resp.setResponse(response);
        // The booking is passed through without a null check, so subscribers must allow for a
        // missing booking on success.
        resp.setBooking(booking);
        EventBus.post(resp);
    }

    @Override
    public void failure(RetrofitError error) {
        HitchIamHereResponse resp = new HitchIamHereResponse();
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
