package com.solrazo.passenger.rest.model.features;

import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonElement;
import com.solrazo.passenger.preferences.GsonHolder;

import java.util.Map;

/**
 * Social links for each country, looked up in the enabledCountries maps.
 */
public class AboutUrls extends EnabledCountries {
    /**
     * Parses the value from the first map that holds countryName as a key. If parsing throws JsonSyntaxException,
     * the next map is tried. Returns null when no map matches or parses.
     */
    public CountryAboutUrls getCountryAboutUrls(String countryName) {
        if (enabledCountries != null && enabledCountries.size() > 0) {
            for (Map<String, JsonElement> map : enabledCountries) {
                if (!map.containsKey(countryName)) {
                    continue;
                }
                try {
                    return GsonHolder.getGson().fromJson(map.get(countryName), CountryAboutUrls.class);
                } catch (JsonSyntaxException e) {

                }
            }
        }

        return null;
    }

    public static final class CountryAboutUrls {

        private String facebook;
        private String twitter;
        private String instagram;
        private String googleplus;

        public String getFacebookUrl() {
            return facebook;
        }

        public String getTwitterUrl() {
            return twitter;
        }

        public String getInstagramUrl() {
            return instagram;
        }

        public String getGooglePlusUrl() {
            return googleplus;
        }

        @Override
        public String toString() {
            return GsonHolder.getGson().toJson(this);
        }
    }
}
