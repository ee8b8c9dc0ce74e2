/*
 * Synchronizes the locally stored profile with the server's user-info response and then broadcasts
 * it. success writes the avatar and upgrade page to UserPrefs and maps five verification strings
 * to DriverPrefs.AuthState values. It also normalizes the terms state and copies ratings,
 * earnings, location codes and vehicle details into DriverPrefs before posting. failure writes
 * nothing except, on an authorization error, clearing the driver and passenger flags. Both prefs
 * classes are reached through getInstance, so later reads elsewhere see these values.
 */
package com.solrazo.passenger.rest;

import android.text.TextUtils;

import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.DriverPrefs.AuthState;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.rest.model.hitch.HitchUserInfoResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Callback for the user-info request. On success it copies the server's profile and verification
 * states into UserPrefs and DriverPrefs, then posts the response.
 */
class HitchGetUserInfoCallback implements Callback<HitchUserInfoResponse> {
    final GrabHitchAPI api;

    HitchGetUserInfoCallback(GrabHitchAPI api) {
        this.api = api;
    }

    @Override
    public void success(HitchUserInfoResponse response, Response raw) {
        // A null body is replaced by an empty response, so the getters below can be called without
        // a NullPointerException and return whatever an empty HitchUserInfoResponse holds.
        HitchUserInfoResponse resp = response == null ? new HitchUserInfoResponse() : response;
        resp.setResponse(raw);
        // The avatar is written without a check, so whatever the getter returns overwrites the
        // stored avatar.
        UserPrefs.getInstance().setAvatar(resp.getAvatar());
        // The five auth states below follow one rule. A null or empty value maps to NONE.
        // Otherwise the upper-cased string must match an AuthState name, so "none" becomes NONE.
        // An unknown name throws IllegalArgumentException, which is logged and also stored as
        // NONE.
        String nricAuthState = resp.getNricAuthState();
        // Each raw value is logged before parsing, so a value that later fails valueOf can be
        // matched against this debug line.
        Logger.debug(GrabHitchAPI.TAG, "nricAuthState:" + nricAuthState);
        try {
            if (!TextUtils.isEmpty(nricAuthState)) {
                // For example "pending" is upper-cased to "PENDING" and maps to AuthState.PENDING.
                // "Pending " with a trailing space fails valueOf and ends up as NONE.
                DriverPrefs.getInstance().setNricAuthState(AuthState.valueOf(nricAuthState.toUpperCase()));
            } else {
                DriverPrefs.getInstance().setNricAuthState(AuthState.NONE);
            }
        } catch (IllegalArgumentException ex) {
            Logger.logException(ex);
            // An unparseable value is treated the same as an absent one, so every successful call
            // overwrites the stored NRIC state.
            DriverPrefs.getInstance().setNricAuthState(AuthState.NONE);
        }
        String vehicleAuthState = resp.getVehicleAuthState();
        Logger.debug(GrabHitchAPI.TAG, "vehicleAuthState:" + vehicleAuthState);
        try {
            if (!TextUtils.isEmpty(vehicleAuthState)) {
                // This uses the same mapping as the NRIC state. Each of the five blocks catches
                // its own exception, so a bad vehicle value does not stop the later states from
                // being updated.
                DriverPrefs.getInstance().setVehicleAuthState(AuthState.valueOf(vehicleAuthState.toUpperCase()));
            } else {
                DriverPrefs.getInstance().setVehicleAuthState(AuthState.NONE);
            }
        } catch (IllegalArgumentException ex) {
            Logger.logException(ex);
            DriverPrefs.getInstance().setVehicleAuthState(AuthState.NONE);
        }
        String licenseAuthState = resp.getLicenseAuthState();
        Logger.debug(GrabHitchAPI.TAG, "licenseAuthState:" + licenseAuthState);
        try {
            if (!TextUtils.isEmpty(licenseAuthState)) {
                DriverPrefs.getInstance().setLicenseAuthState(AuthState.valueOf(licenseAuthState.toUpperCase()));
            } else {
                DriverPrefs.getInstance().setLicenseAuthState(AuthState.NONE);
            }
        } catch (IllegalArgumentException ex) {
            Logger.logException(ex);
            DriverPrefs.getInstance().setLicenseAuthState(AuthState.NONE);
        }
        String insuranceAuthState = resp.getInsuranceAuthState();
        Logger.debug(GrabHitchAPI.TAG, "insuranceAuthState:" + insuranceAuthState);
        try {
            if (!TextUtils.isEmpty(insuranceAuthState)) {
                DriverPrefs.getInstance().setInsuranceAuthState(AuthState.valueOf(insuranceAuthState.toUpperCase()));
            } else {
                DriverPrefs.getInstance().setInsuranceAuthState(AuthState.NONE);
            }
        } catch (IllegalArgumentException ex) {
            Logger.logException(ex);
            DriverPrefs.getInstance().setInsuranceAuthState(AuthState.NONE);
        }
        String bankAuthState = resp.getBankAuthState();
        Logger.debug(GrabHitchAPI.TAG, "bankAuthState:" + bankAuthState);
        try {
            if (!TextUtils.isEmpty(bankAuthState)) {
                DriverPrefs.getInstance().setBankAuthState(AuthState.valueOf(bankAuthState.toUpperCase()));
            } else {
                DriverPrefs.getInstance().setBankAuthState(AuthState.NONE);
            }
        } catch (IllegalArgumentException ex) {
            Logger.logException(ex);
            DriverPrefs.getInstance().setBankAuthState(AuthState.NONE);
        }
        // The terms state is stored in lower case, with "no" when the server sends none, so
        // readers only need to compare lower-case values.
        if (TextUtils.isEmpty(resp.getTermsState())) {
            DriverPrefs.getInstance().setTermsAuth("no");
        } else {
            // For example "YES" is stored as "yes". A null or empty value is stored as "no", which
            // readers cannot tell apart from a server that sent "no".
            DriverPrefs.getInstance().setTermsAuth(resp.getTermsState().toLowerCase());
        }
        // These fields are copied as given, with no null check or default.
        DriverPrefs.getInstance().setRatingAsDriver(resp.getDriverRating());
        DriverPrefs.getInstance().setTotalEarning(resp.getTotalEarning());
        DriverPrefs.getInstance().setTotalEarningCurrencySymbol(resp.getTotalEarningCurrencySymbol());
        DriverPrefs.getInstance().setDriver(resp.isDriver());
        DriverPrefs.getInstance().setCountryCode(resp.getCountryCode());
        DriverPrefs.getInstance().setCityCode(resp.getCityCode());
        DriverPrefs.getInstance().setTotalRidesAsDriver(resp.getTotalRides());
        DriverPrefs.getInstance().setUserVehiclePlateNumber(resp.getVehiclePlateNumber());
        DriverPrefs.getInstance().setUserVehicleAvatar(resp.getVehicleAvatar());
        DriverPrefs.getInstance().setUserVehicleModel(resp.getVehicleModel());
        DriverPrefs.getInstance().setDriver(resp.isDriver());
        // The upgrade page goes to UserPrefs, not DriverPrefs, like the avatar at the top of this
        // method.
        UserPrefs.getInstance().setUpgradePage(resp.getUpgradePage());
        // This is posted after every pref is written, so subscribers that read DriverPrefs see the
        // new values.
        EventBus.post(resp);
    }

    @Override
    public void failure(RetrofitError error) {
        // The posted object holds only the error, so its profile getters return the values of an
        // empty HitchUserInfoResponse.
        HitchUserInfoResponse resp = new HitchUserInfoResponse();
        resp.setResponse(error);
        // An authorization error clears both the driver and passenger flags before the event goes
        // out. Other errors leave prefs unchanged.
        if (resp.isAuthorizationError()) {
            DriverPrefs.getInstance().setDriver(false);
            UserPrefs.getInstance().setPassenger(false);
        }
        EventBus.post(resp);
    }
}
