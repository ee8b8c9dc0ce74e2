/*
 * Holds per-passenger feature flags, a city name, a country code and user group tags, which can be
 * written to and read back from a JSON string through the shared Gson from GsonHolder.
 * toJsonString and fromJsonString form a round trip, so every field, the inherited ones included,
 * travels through the string.
 */
package com.solrazo.passenger.rest.model;

import com.google.gson.JsonSyntaxException;
import com.solrazo.passenger.preferences.GsonHolder;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.model.TagType;

import java.util.List;

public class PassengerFeatureResponse extends DefaultResponse {

    /**
     * Gson maps JSON keys to field names, not accessor names, so the keys stay creditcard,
     * googlenow and supplypooling even though the accessors are spelled differently.
     */
    private boolean cashless;

    private boolean creditcard;

    private boolean googlenow;

    private boolean betaUser;

    private boolean supplypooling;

    private boolean concur;

    private String cityName;

    private String countryCode;

    /**
     * May be null when the JSON has no userGroups; the getter returns it unchanged.
     */
    private List<TagType> userGroups;

    public boolean isCashless() {
        return cashless;
    }

    public void setCashless(boolean cashless) {
        this.cashless = cashless;
    }

    public boolean isCreditCard() {
        return creditcard;
    }

    public void setCreditCard(boolean creditcard) {
        this.creditcard = creditcard;
    }

    public boolean getGooglenow() {
        return googlenow;
    }

    public void setGooglenow(boolean googlenow) {
        this.googlenow = googlenow;
    }

    public boolean isBetaUser() {
        return betaUser;
    }

    public void setBetaUser(boolean betaUser) {
        this.betaUser = betaUser;
    }

    public boolean isSupplyPooling() {
        return supplypooling;
    }

    public void setSupplyPooling(boolean supplypooling) {
        this.supplypooling = supplypooling;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String toJsonString() {
        // Passes the declared class, so the fields of this class and of DefaultResponse are
        // written.
        return GsonHolder.getGson().toJson(this, PassengerFeatureResponse.class);
    }

    /**
     * On a JsonSyntaxException the error is logged and null is returned. Callers must handle null.
     */
    public static PassengerFeatureResponse fromJsonString(String jsonString) {
        PassengerFeatureResponse row;
        try {
            // A null input makes Gson return null without throwing.
            row = GsonHolder.getGson().fromJson(jsonString, PassengerFeatureResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logException(e);
            row = null;
        }
        return row;
    }

    public boolean isConcur() {
        return concur;
    }

    public void setConcur(boolean concur) {
        this.concur = concur;
    }

    public List<TagType> getUserGroups() {
        return userGroups;
    }

    public void setUserGroups(List<TagType> userGroups) {
        this.userGroups = userGroups;
    }
}
