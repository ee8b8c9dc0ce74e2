/*
 * Looks up per-city polling frequencies for a country from feature config. getCountry parses the
 * raw JSON stored for a country into a list of city maps. getFrequency then picks the Frequency
 * for the city, falling back to the first listed entry when the city is absent.
 */
package com.solrazo.passenger.rest.model.features;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonElement;
import com.solrazo.passenger.preferences.GsonHolder;

import java.util.List;
import java.util.Map;

public class ETAAnimation extends EnabledCountries {

    private static final class CountrySupportETAAnimation {
        private List<Map<String, Frequency>> cities;

        public List<Map<String, Frequency>> getCityList() {
            return this.cities;
        }

        public void setCityList(List<Map<String, Frequency>> list) {
            this.cities = list;
        }

        public String toString() {
            return GsonHolder.getGson().toJson(this);
        }
    }

    public static final class Frequency {
        /**
         * Primitive fields stay 0 when the JSON omits them.
         */
        private long etaFrequency;
        private long trackDriverFrequency;

        public long getTrackDriverFrequency() {
            return this.trackDriverFrequency;
        }

        public long getEtaFrequency() {
            return this.etaFrequency;
        }

        public void setEtaFrequency(long etaFrequency) {
            this.etaFrequency = etaFrequency;
        }

        public void setTrackDriverFrequency(long driverFrequency) {
            this.trackDriverFrequency = driverFrequency;
        }
    }

    private CountrySupportETAAnimation getCountry(String countryName) {
        // An empty or null country name returns null without scanning.
        if (enabledCountries != null && (!enabledCountries.isEmpty()) && !TextUtils.isEmpty(countryName)) {
            for (Map<String, JsonElement> map : enabledCountries) {
                if (!map.containsKey(countryName)) {
                    continue;
                }
                try {
                    // The first map whose value parses wins; on a parse exception, a later map
                    // with the same key is tried.
                    return GsonHolder.getGson().fromJson(map.get(countryName), CountrySupportETAAnimation.class);
                } catch (JsonSyntaxException e) {
                }
            }
        }
        return null;
    }

    public Frequency getFrequency(String currentCountry, String currentCity) {
        CountrySupportETAAnimation currentCountryCity = getCountry(currentCountry);
        // Returning null when the list is missing or empty keeps the fallback below from indexing
        // an empty list.
        if (currentCountryCity == null || currentCountryCity.getCityList() == null || currentCountryCity.getCityList().isEmpty()) {
            return null;
        }
        for (Map<String, Frequency> city : currentCountryCity.getCityList()) {
            // For cities [{A: f1}, {B: f2}], city B gives f2, and an unknown city gives f1 through
            // the fallback.
            if (city.containsKey(currentCity)) {
                return city.get(currentCity);
            }
        }
        // city not listed: fall back to the first entry of the first city map
        return currentCountryCity.getCityList().get(0).entrySet().iterator().next().getValue();
    }
}
