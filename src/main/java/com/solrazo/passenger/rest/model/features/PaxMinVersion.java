package com.solrazo.passenger.rest.model.features;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.solrazo.passenger.preferences.GsonHolder;

import java.util.Map;

public class PaxMinVersion extends EnabledCountries {

    /**
     * get version info of defined country
     *
     * @param countryCode defined country code
     * @return the version info of defined country if correct, otherwise null
     */
    public VersionInfo getCountryMinimumVersion(final String countryCode) {
        if (TextUtils.isEmpty(countryCode) || enabledCountries == null || enabledCountries.size() <= 0) {
            return null;
        }

        // The first map holding the code wins, unless it throws JsonSyntaxException; then later maps with the same
        // key are tried.
        for (Map<String, JsonElement> pair : this.enabledCountries) {
            if (pair.containsKey(countryCode)) {
                try {
                    return GsonHolder.getGson().fromJson(pair.get(countryCode), VersionInfo.class);
                } catch (JsonSyntaxException e) {
                    // unparseable entry, keep looking
                }
            }
        }

        return null;
    }

    /**
     * Minimum version numbers for one country, one for production and one for beta.
     */
    public static final class VersionInfo {
        /**
         * There are no setters, so these stay 0 unless conversion fills them.
         */
        private int production;
        private int beta;

        public int getProduction() {
            return this.production;
        }

        public int getBeta() {
            return this.beta;
        }

        @Override
        public String toString() {
            return GsonHolder.getGson().toJson(this);
        }
    }
}
