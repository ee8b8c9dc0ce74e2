/*
 * Finds the support card types configured for one country in the inherited enabledCountries list
 * of maps. getCountrySupportCard converts the matching map's JSON value through the shared Gson
 * into CountrySupportCard, whose list of card type strings callers then read.
 */
package com.solrazo.passenger.rest.model.features;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.solrazo.passenger.preferences.GsonHolder;

import java.util.List;
import java.util.Map;

public class SupportCard extends EnabledCountries {

    /**
     * get support card settings of defined country
     *
     * @param countryCode defined country code
     * @return the support card settings of defined country if correct, otherwise null
     */
    public CountrySupportCard getCountrySupportCard(String countryCode) {
        // A null or empty code, or a missing or empty list, returns null before any map is read.
        if (countryCode == null || countryCode.isEmpty() || enabledCountries == null || enabledCountries.isEmpty()) {
            return null;
        }

        // The first map holding the code wins; one whose value throws JsonSyntaxException is
        // skipped, so a later map with the same key can still match.
        for (Map<String, JsonElement> pair : this.enabledCountries) {
            if (pair.containsKey(countryCode)) {
                try {
                    return GsonHolder.getGson().fromJson(pair.get(countryCode), CountrySupportCard.class);
                } catch (JsonSyntaxException e) {
                    // unparseable entry, keep looking
                }
            }
        }
        return null;
    }

    /**
     * toString serializes the object back to JSON with the same shared Gson that built it.
     */
    public static final class CountrySupportCard {
        private List<String> supportCardType;

        public void setSupportCardType(List<String> supportCardType) {
            this.supportCardType = supportCardType;
        }

        public List<String> getSupportCardType() {
            return supportCardType;
        }

        @Override
        public String toString() {
            return GsonHolder.getGson().toJson(this);
        }
    }
}
