/*
 * Handles the response to an NRIC identity submission. The constructor captures the front and back
 * image paths, name, number and nationality sent with the request. success posts the response with
 * the raw Response attached and then saves those captured values into DriverPrefs. failure posts
 * the RetrofitError and, on an authorization error, resets the driver and passenger flags. Unlike
 * the license callback, success changes no AuthState here.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.rest.model.hitch.HitchNricAuthResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Callback for the NRIC submission. The constructor keeps the submitted images and identity fields
 * so they can be saved locally once the server accepts them.
 */
class HitchNricAuthCallback implements Callback<HitchNricAuthResponse> {
    final GrabHitchAPI api;
    /**
     * These final fields are held unchanged from construction until success stores them, so one
     * callback instance serves exactly one submission.
     */
    final String nricFrontImage;
    final String nricBackImage;
    final String nricName;
    final String nricNumber;
    final String nationality;

    HitchNricAuthCallback(GrabHitchAPI api, String nricFrontImage, String nricBackImage, String nricName, String nricNumber, String nationality) {
        this.api = api;
        this.nricFrontImage = nricFrontImage;
        this.nricBackImage = nricBackImage;
        this.nricName = nricName;
        this.nricNumber = nricNumber;
        this.nationality = nationality;
    }

    @Override
    public void success(HitchNricAuthResponse response, Response raw) {
        HitchNricAuthResponse resp = response == null ? new HitchNricAuthResponse() : response;
        resp.setResponse(raw);
        // The event is posted before the NRIC fields are written to DriverPrefs, so a subscriber
        // that reads them straight away may still see the earlier values.
        EventBus.post(resp);
        // The saved values come from the constructor, not from the response body, so they are
        // exactly what was submitted.
        DriverPrefs.getInstance().setNricFrontAvatar(this.nricFrontImage);
        DriverPrefs.getInstance().setNricBackAvatar(this.nricBackImage);
        DriverPrefs.getInstance().setNricName(this.nricName);
        DriverPrefs.getInstance().setNricNumber(this.nricNumber);
        DriverPrefs.getInstance().setNricNationality(this.nationality);
    }

    @Override
    public void failure(RetrofitError error) {
        HitchNricAuthResponse resp = new HitchNricAuthResponse();
        resp.setResponse(error);
        // An authorization error clears the driver and passenger flags. The submitted NRIC data is
        // never stored on failure.
        if (resp.isAuthorizationError()) {
            DriverPrefs.getInstance().setDriver(false);
            UserPrefs.getInstance().setPassenger(false);
        }
        EventBus.post(resp);
    }
}
