package com.solrazo.passenger.rest.model.features;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.solrazo.passenger.preferences.GsonHolder;

import java.util.List;
import java.util.Map;

public class SupportCall extends EnabledCountries {

    /**
     * get support call settings of defined country
     *
     * @param countryCode defined country code
     * @return the support call settings of defined country if correct, otherwise null
     */
    public CountrySupportCall getCountry(String countryCode) {
        if (enabledCountries == null || enabledCountries.size() <= 0 || TextUtils.isEmpty(countryCode)) {
            return null;
        }

        // The first map holding the code wins; one that throws JsonSyntaxException is skipped for later ones.
        for (Map<String, JsonElement> pair : this.enabledCountries) {
            if (pair.containsKey(countryCode)) {
                try {
                    return GsonHolder.getGson().fromJson(pair.get(countryCode), CountrySupportCall.class);
                } catch (JsonSyntaxException e) {
                    // unparseable entry, keep looking
                }
            }
        }
        return null;
    }

    /**
     * True as soon as any map holds the key, even if its entry would not convert, so this can be
     * true while getCountry returns null.
     */
    public boolean isEnabled(String countryCode) {
        if (enabledCountries == null || enabledCountries.size() <= 0 || TextUtils.isEmpty(countryCode)) {
            return false;
        }
        for (Map<String, JsonElement> pair : this.enabledCountries) {
            if (pair.containsKey(countryCode)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Call settings for one country: a flag value and city maps, with no setters, so only
     * conversion fills them.
     */
    public static final class CountrySupportCall {
        private String flag;
        private List<Map<String, String>> cities;

        public List<Map<String, String>> getCityList() {
            return cities;
        }

        public String getFlagUrl() {
            return flag;
        }

        @Override
        public String toString() {
            return GsonHolder.getGson().toJson(this);
        }
    }
}
