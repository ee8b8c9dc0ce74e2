/*
 * Retrofit callback for editing a plan that posts exactly one HitchEditPlanResponse per call. On
 * success that is the parsed body, or an empty one, with the raw Response; on failure it is a new
 * response wrapping the RetrofitError. The edited plan itself is not stored locally.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.rest.model.hitch.HitchEditPlanResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class HitchEditPlanCallback implements Callback<HitchEditPlanResponse> {
    final GrabHitchAPI api;

    HitchEditPlanCallback(GrabHitchAPI api) {
        this.api = api;
    }

    @Override
    public void success(HitchEditPlanResponse response, Response raw) {
        // A null body is replaced by an empty response, so subscribers never receive null and
        // always get the raw Response.
        HitchEditPlanResponse resp = response == null ? new HitchEditPlanResponse() : response;
        resp.setResponse(raw);
        EventBus.post(resp);
    }

    @Override
    public void failure(RetrofitError error) {
        // Built fresh because failure has no parsed body; setResponse attaches the RetrofitError
        // before the authorization check below.
        HitchEditPlanResponse resp = new HitchEditPlanResponse();
        resp.setResponse(error);
        // An authorization error resets the driver and passenger flags. Any other error is only
        // posted.
        if (resp.isAuthorizationError()) {
            DriverPrefs.getInstance().setDriver(false);
            UserPrefs.getInstance().setPassenger(false);
        }
        EventBus.post(resp);
    }
}
