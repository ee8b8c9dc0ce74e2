/*
 * Delivers the result of a tracking request as a HitchTrackingResponse on the EventBus. A
 * successful call reuses the parsed body (lat, lon, eta) tagged with the raw HTTP response. A
 * failed call posts a new response holding the RetrofitError, whose primitive fields read 0.0, so
 * a subscriber must check for the error before drawing a position. Authorization failures also
 * clear the driver and passenger flags first.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.rest.model.hitch.HitchTrackingResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class HitchTrackingCallback implements Callback<HitchTrackingResponse> {
    final GrabHitchAPI api;

    HitchTrackingCallback(GrabHitchAPI api) {
        this.api = api;
    }

    @Override
    public void success(HitchTrackingResponse response, Response raw) {
        // A null body is replaced by an empty response, so an event always goes out with the raw
        // Response attached.
        HitchTrackingResponse resp = response == null ? new HitchTrackingResponse() : response;
        resp.setResponse(raw);
        EventBus.post(resp);
    }

    @Override
    public void failure(RetrofitError error) {
        HitchTrackingResponse resp = new HitchTrackingResponse();
        resp.setResponse(error);
        // An authorization error resets the driver and passenger flags. Any other failure only
        // posts the error.
        if (resp.isAuthorizationError()) {
            DriverPrefs.getInstance().setDriver(false);
            UserPrefs.getInstance().setPassenger(false);
        }
        EventBus.post(resp);
    }
}
