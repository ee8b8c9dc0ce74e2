/*
 * Looks up an office address for a country and city from the per-country JSON values held in the
 * inherited enabledCountries list of maps. getCountry finds the first map keyed by the country
 * code and converts its value through the shared Gson into CountrySupportOfficeAddress, whose list
 * of city maps getAddress then searches by city key.
 */
package com.solrazo.passenger.rest.model.features;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.solrazo.passenger.preferences.GsonHolder;

import java.util.List;
import java.util.Map;

public class OfficeAddress extends EnabledCountries {

    /**
     * Null for a missing or empty list or an empty code. An entry that throws JsonSyntaxException on conversion is
     * skipped, so a later map with the same key can still match.
     */
    private CountrySupportOfficeAddress getCountry(String countryCode) {
        if (enabledCountries == null || enabledCountries.isEmpty() || TextUtils.isEmpty(countryCode)) {
            return null;
        }

        for (Map<String, JsonElement> map : this.enabledCountries) {
            if (map.containsKey(countryCode)) {
                try {
                    return GsonHolder.getGson().fromJson(map.get(countryCode), CountrySupportOfficeAddress.class);
                } catch (JsonSyntaxException e) {
                    // unparseable entry, keep looking
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the country can't be resolved or has no cities; otherwise the value of the
     * first city map holding currentCity. Example: cities [{A: "x"}, {B: "y"}] with currentCity
     * "B" gives "y", and "C" falls back to "x".
     */
    public String getAddress(String countryCode, String currentCity) {
        CountrySupportOfficeAddress country = getCountry(countryCode);
        if (country == null || country.getCityList() == null || country.getCityList().isEmpty()) {
            return null;
        }

        for (Map<String, String> city : country.getCityList()) {
            if (city.containsKey(currentCity)) {
                return city.get(currentCity);
            }
        }

        // The fallback takes the first entry in that map's own iteration order; an empty first map
        // makes next() throw NoSuchElementException.
        return country.getCityList().get(0).entrySet().iterator().next().getValue();
    }

    /**
     * Gson target for one country's value; getAddress matches its map keys against currentCity and
     * returns their values.
     */
    public static final class CountrySupportOfficeAddress {
        private List<Map<String, String>> cities;

        public List<Map<String, String>> getCityList() {
            return cities;
        }

        public void setCityList(List<Map<String, String>> cities) {
            this.cities = cities;
        }

        @Override
        public String toString() {
            return GsonHolder.getGson().toJson(this);
        }
    }
}
