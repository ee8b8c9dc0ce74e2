package com.solrazo.passenger.location;

import com.solrazo.geopip4j.GeoPIP4J;
import com.solrazo.geopip4j.model.CountryEnum;

import java.util.List;

/**
 *The CountryLookup class is responsible for working out the country which contains a given coordinate.
 */
public class CountryLookup {

    /**
     * Returns the code of the first supported country, in list order, whose area contains the
     * point. Returns an empty string when nothing matches or the list is null.
     */
    public static String countryCodeAt(double lat, double lon) {

        List<CountryEnum> supportedCountries = GeoPIP4J.getSupportedCountries();
        if (supportedCountries != null) {
            for (CountryEnum c: supportedCountries) {
                if (GeoPIP4J.isLatLngInCountry(lat, lon, c)) {
                    return c.getCountryCode();
                }
            }
        }
        return "";
    }
}
