/*
 * Relays a cash-out journal request to the EventBus as a HitchCashOutJournalResponse. success
 * reuses the deserialized body, or an empty one, and attaches the raw Response. failure builds a
 * new response around the RetrofitError and, for authorization errors, clears the role flags in
 * DriverPrefs and UserPrefs before posting. Either path posts exactly one event.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.rest.model.hitch.HitchCashOutJournalResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class HitchGetCashOutJournalsCallback implements Callback<HitchCashOutJournalResponse> {
    final GrabHitchAPI api;

    HitchGetCashOutJournalsCallback(GrabHitchAPI api) {
        this.api = api;
    }

    @Override
    public void success(HitchCashOutJournalResponse response, Response raw) {
        // A null body is replaced by an empty response, so subscribers never receive null and
        // always get the raw Response.
        HitchCashOutJournalResponse resp = response == null ? new HitchCashOutJournalResponse() : response;
        resp.setResponse(raw);
        EventBus.post(resp);
    }

    @Override
    public void failure(RetrofitError error) {
        // A new object is created here because failure has no body to reuse, and subscribers
        // receive it as an event of the same type as a success.
        HitchCashOutJournalResponse resp = new HitchCashOutJournalResponse();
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
