/*
 * Reports the booking returned by a next-candidate request as a HitchGetNextCandidateResponse on
 * the EventBus. success attaches the booking and the raw Response to a new wrapper. failure
 * attaches the RetrofitError and, on an authorization error, resets the driver and passenger flags
 * in DriverPrefs and UserPrefs before posting.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.model.HitchBooking;
import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.rest.model.hitch.HitchGetNextCandidateResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The body is a single HitchBooking wrapped in HitchGetNextCandidateResponse. Unlike the plan
 * list, a null booking is passed on as null.
 */
class HitchGetNextCandidateCallback implements Callback<HitchBooking> {
    final GrabHitchAPI api;

    HitchGetNextCandidateCallback(GrabHitchAPI api) {
        this.api = api;
    }

    @Override
    public void success(HitchBooking booking, Response response) {
        HitchGetNextCandidateResponse resp = new HitchGetNextCandidateResponse();
        // Subscribers must therefore handle a missing booking on a successful event as well as on
        // a failed one.
        resp.setBooking(booking);
        resp.setResponse(response);
        EventBus.post(resp);
    }

    @Override
    public void failure(RetrofitError error) {
        HitchGetNextCandidateResponse resp = new HitchGetNextCandidateResponse();
        resp.setResponse(error);
        // An authorization error clears the driver and passenger flags. Other failures only post
        // the error.
        if (resp.isAuthorizationError()) {
            DriverPrefs.getInstance().setDriver(false);
            UserPrefs.getInstance().setPassenger(false);
        }
        EventBus.post(resp);
    }
}
