/*
 * Retrofit callback for creating a plan that posts one HitchCreatePlanResponse per call. success
 * attaches the raw Response to the body; failure attaches the RetrofitError to a new response.
 * Only an authorization error changes stored state, by resetting the driver and passenger flags,
 * and no plan details are kept locally.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.rest.model.hitch.HitchCreatePlanResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class HitchCreatePlanCallback implements Callback<HitchCreatePlanResponse> {
    final GrabHitchAPI api;

    HitchCreatePlanCallback(GrabHitchAPI api) {
        this.api = api;
    }

    @Override
    public void success(HitchCreatePlanResponse response, Response raw) {
        // A null body becomes an empty response, so an event is always posted with the raw
        // Response attached.
        HitchCreatePlanResponse resp = response == null ? new HitchCreatePlanResponse() : response;
        resp.setResponse(raw);
        EventBus.post(resp);
    }

    @Override
    public void failure(RetrofitError error) {
        // Failure has no parsed body, so a fresh response is the only way the error reaches
        // subscribers.
        HitchCreatePlanResponse resp = new HitchCreatePlanResponse();
        resp.setResponse(error);
        // An authorization error clears the driver and passenger flags before posting. Other
        // failures only post the error.
        if (resp.isAuthorizationError()) {
            DriverPrefs.getInstance().setDriver(false);
            UserPrefs.getInstance().setPassenger(false);
        }
        EventBus.post(resp);
    }
}
