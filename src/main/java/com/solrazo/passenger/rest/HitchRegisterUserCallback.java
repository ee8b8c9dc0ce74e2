/*
 * Completes user registration by saving the submitted profile locally once the server accepts it.
 * The constructor captures fbId, name, email, gender and age range. success stores them in
 * UserPrefs and then posts the response, while failure only posts the error. Unlike most callbacks
 * here, failure makes no authorization check and leaves the driver and passenger flags untouched.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.rest.model.hitch.HitchRegisterUserResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Callback for user registration. The constructor keeps the submitted profile fields so they can
 * be stored once the server accepts them.
 */
class HitchRegisterUserCallback implements Callback<HitchRegisterUserResponse> {
    final GrabHitchAPI api;
    final String fbId;
    final String name;
    final String email;
    final String gender;
    final String ageRange;

    HitchRegisterUserCallback(GrabHitchAPI api, String fbId, String name, String email, String gender, String ageRange) {
        this.api = api;
        this.fbId = fbId;
        this.name = name;
        this.email = email;
        this.gender = gender;
        this.ageRange = ageRange;
    }

    @Override
    public void success(HitchRegisterUserResponse response, Response raw) {
        // A null body becomes an empty response, so subscribers always get an event that carries
        // the raw Response.
        HitchRegisterUserResponse resp = response == null ? new HitchRegisterUserResponse() : response;
        resp.setResponse(raw);
        // The profile is saved only on success, and from the values sent rather than from the
        // response body.
        UserPrefs.getInstance().setUserId(this.fbId);
        UserPrefs.getInstance().setName(this.name);
        UserPrefs.getInstance().setEmail(this.email);
        UserPrefs.getInstance().setGender(this.gender);
        UserPrefs.getInstance().setAgeRange(this.ageRange);
        // Posting after the writes means a subscriber that reads UserPrefs on this event already
        // sees the new profile.
        EventBus.post(resp);
    }

    @Override
    public void failure(RetrofitError error) {
        // Failure posts the same response type with the error attached and changes no UserPrefs.
        HitchRegisterUserResponse resp = new HitchRegisterUserResponse();
        resp.setResponse(error);
        EventBus.post(resp);
    }
}
