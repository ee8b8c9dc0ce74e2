/*
 * Delivers the result of a plan-list request as a HitchGetPlanResponse event. success builds the
 * wrapper and fills it with the list, defaulted to empty, and the raw Response. failure builds the
 * same type around the RetrofitError, resetting the shared driver and passenger flags on an
 * authorization error. Either way exactly one event is posted and nothing is returned to the
 * caller.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.model.HitchPlan;
import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.rest.model.hitch.HitchGetPlanResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Callback for fetching plans. The body is a bare list, so it is wrapped in a new
 * HitchGetPlanResponse.
 */
class HitchGetMyPlansCallback implements Callback<List<HitchPlan>> {
    final GrabHitchAPI api;

    HitchGetMyPlansCallback(GrabHitchAPI api) {
        this.api = api;
    }

    @Override
    public void success(List<HitchPlan> list, Response response) {
        HitchGetPlanResponse resp = new HitchGetPlanResponse();
        // A null list becomes an empty one, so subscribers can iterate the plans without checking
        // for null.
        if (list == null) {
            list = new ArrayList<>();
        }
        resp.setPlans(list);
        resp.setResponse(response);
        // Plans and Response are set before the post, so subscribers get a complete wrapper, and
        // the received list itself is the one handed to setPlans.
        EventBus.post(resp);
    }

    @Override
    public void failure(RetrofitError error) {
        HitchGetPlanResponse resp = new HitchGetPlanResponse();
        resp.setResponse(error);
        // An authorization error clears the driver and passenger flags before the error event is
        // posted.
        if (resp.isAuthorizationError()) {
            DriverPrefs.getInstance().setDriver(false);
            UserPrefs.getInstance().setPassenger(false);
        }
        EventBus.post(resp);
    }
}
