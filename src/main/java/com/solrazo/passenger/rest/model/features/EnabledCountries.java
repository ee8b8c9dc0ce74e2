/*
 * Base for per-country feature config: a list of maps from a country key to raw JSON, which
 * subclasses parse into their own types only when a country is looked up.
 */
package com.solrazo.passenger.rest.model.features;

import com.google.gson.JsonElement;

import java.util.List;
import java.util.Map;

public class EnabledCountries {

    protected List<Map<String, JsonElement>> enabledCountries;

    public final List<Map<String, JsonElement>> getEnabledCountries() {
        return enabledCountries;
    }

    public final void setEnabledCountries(List<Map<String, JsonElement>> enabledCountries) {
        this.enabledCountries = enabledCountries;
    }
}
