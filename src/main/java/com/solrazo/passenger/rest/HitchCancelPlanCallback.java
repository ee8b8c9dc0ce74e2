/*
 * Retrofit callback for cancelling a plan that posts one HitchCancelPlanResponse per call. On
 * success it logs, attaches the raw Response to the body and posts it. On failure it wraps the
 * RetrofitError, resets the driver and passenger flags if it is an authorization error, logs the
 * message and posts. Nothing else changes locally on either path.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.rest.model.hitch.HitchCancelPlanResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class HitchCancelPlanCallback implements Callback<HitchCancelPlanResponse> {
    final GrabHitchAPI api;

    HitchCancelPlanCallback(GrabHitchAPI api) {
        this.api = api;
    }

    @Override
    public void success(HitchCancelPlanResponse response, Response raw) {
        // A null body becomes an empty response, so subscribers always receive an event with the
        // raw Response.
        HitchCancelPlanResponse resp = response == null ? new HitchCancelPlanResponse() : response;
        Logger.debug(GrabHitchAPI.TAG, "CancelPlan Success!");
        resp.setResponse(raw);
        EventBus.post(resp);
    }

    @Override
    public void failure(RetrofitError error) {
        // Failure has no parsed body, so this fresh response is the only carrier of the
        // RetrofitError for subscribers.
        HitchCancelPlanResponse resp = new HitchCancelPlanResponse();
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
