/*
 * Holds per-country referral settings as raw JSON and turns one country's value into a
 * FeatureReferralCountry when asked; toString serializes the whole object back to JSON.
 */
package com.solrazo.passenger.rest.model.features;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonElement;
import com.solrazo.passenger.preferences.GsonHolder;

import java.util.ArrayList;
import java.util.Map;

public class FeatureReferral extends EnabledCountries {

    public FeatureReferral() {
        super();
    }

    public static final class FeatureReferralCountry {
        /**
         * Gson fills these public fields by name. Missing strings and lists stay null and
         * bannerRotationInterval stays 0, so readers must check them.
         */
        public ArrayList<String>        triggers;
        public String                   prfTips;
        public String                   prfDescription;
        public String                   prfInstructionSmall;
        public String                   prfInstructionBig;
        public String                   popUpDescription;
        public String                   popUpTitle;
        public String                   url;
        public String                   message;
        public String                   popUpInstruction;
        public int                      bannerRotationInterval;
        public ArrayList<String>        shareTo;
        public ArrayList<String>        bannerSource;
    }

    @Override
    public String toString() {
        // Output includes the unparsed enabledCountries maps, not the parsed per-country objects.
        return GsonHolder.getGson().toJson(this);
    }

    /**
     * Parses the value from the first map keyed by countryCode. A parse that throws JsonSyntaxException moves on to
     * the next map. Returns null for an empty code or when nothing matches.
     */
    public FeatureReferralCountry getCountryReferralCountry(String countryCode) {
        // TextUtils.isEmpty also covers a null code, so containsKey is never asked about null.
        if (!TextUtils.isEmpty(countryCode)
                && enabledCountries
                != null && enabledCountries.size() > 0) {
            for (Map<String, JsonElement> map : enabledCountries) {
                if (!map.containsKey(countryCode)) {
                    continue;
                }
                try {
                    // A later map with the same code is reached only if every earlier match threw
                    // while parsing.
                    return GsonHolder.getGson().fromJson(map.get(countryCode), FeatureReferralCountry.class);
                } catch (JsonSyntaxException e) {

                }
            }
        }
        return null;
    }
}
