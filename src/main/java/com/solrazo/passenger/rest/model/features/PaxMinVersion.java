package com.solrazo.passenger.rest.model.features;

import android.text.TextUtils;

import com.google.a.v;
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

        // The first map holding the code wins, unless it throws ad; then later maps with the same
        // key are tried.
        for (Map<String, v> pair : this.enabledCountries) {
            if (pair.containsKey(countryCode)) {
                try {
                    return GsonHolder.getGson().a(pair.get(countryCode), VersionInfo.class);
                } catch (com.google.a.ad e) {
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
            return GsonHolder.getGson().a(this);
        }
    }
}
