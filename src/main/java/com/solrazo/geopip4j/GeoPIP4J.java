/*
 * Answers whether a latitude and longitude fall inside a supported country. It loads that
 * country's GeoJSON through GeoJSONUtils, converts it to polygons, and tests the point against
 * each polygon in turn. preload fills the shared in-memory cache of file text for every supported
 * country, and unload empties it. Both are optional, because a lookup loads and caches a country's
 * file on first use. The supported countries are all CountryEnum values except UNKNOWN.
 */
package com.solrazo.geopip4j;

import com.solrazo.geopip4j.external.Point;
import com.solrazo.geopip4j.external.Polygon;
import com.solrazo.geopip4j.model.CountryEnum;
import com.solrazo.geopip4j.model.pojo.GeoJSON;
import com.solrazo.geopip4j.utils.GeoJSONUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GeoPIP4J {

    /**
     * Only the raw file text is cached, so every isLatLngInCountry call still parses the JSON and
     * rebuilds the polygons. Timings are printed to standard output.
     */
    public synchronized static void preload() {
        long startTime = System.currentTimeMillis();
        GeoJSONUtils.preload();
        long duration = System.currentTimeMillis() - startTime;
        System.out.println("Preloading Took: " + duration + " ms");
    }

    public synchronized static void unload() {
        long startTime = System.currentTimeMillis();
        GeoJSONUtils.unload();
        long duration = System.currentTimeMillis() - startTime;
        System.out.println("Unloading Took: " + duration + " ms");
    }

    /**
     * Returns null for a null or UNKNOWN country. It also returns null when the file is missing or
     * unparsable, because polygonFromGeoJSON then rejects the null GeoJSON. Malformed rings give
     * null too, since the IllegalArgumentException is swallowed here.
     */
    private static List<Polygon> loadCountryPolygon(CountryEnum country) {
        List<Polygon> countryPolygon = null;

        if ((country != null) && (country != CountryEnum.UNKNOWN)) {
            GeoJSON geoJSON = GeoJSONUtils.loadGeoJSON(country);

            try {
                countryPolygon = GeoJSONUtils.polygonFromGeoJSON(geoJSON);
            } catch (IllegalArgumentException e) {
                // Pass
            }
        }

        return countryPolygon;
    }

    /**
     * Given a latitude and longitude, check whether they are inside the given country's polygons.
     *
     * @param lat Latitude value
     * @param lng Longitude value
     * @param country country enum
     * @return whether the coordinate lies in the country
     */
    public static boolean  isLatLngInCountry(double lat, double lng, CountryEnum country) {
        boolean isLatLngInCountry = false;

        List<Polygon> countryPolygon = loadCountryPolygon(country);
        // A null or empty polygon list leaves the answer false, so an unsupported or unreadable
        // country reports every point as outside.
        if ((countryPolygon != null) && (!countryPolygon.isEmpty())) {
            // Narrowed to float. Point takes latitude first, the same order polygonFromGeoJSON
            // uses after swapping the GeoJSON longitude-first pairs.
            Point coordinate = new Point((float) lat, (float) lng);
            for (Polygon polygon : countryPolygon) {
                if (polygon.contains(coordinate)) {
                    isLatLngInCountry = true;
                    break;
                }
            }
        }

        return isLatLngInCountry;
    }

    public static List<CountryEnum> getSupportedCountries() {
        List<CountryEnum> supportedCountries = new ArrayList<>();

        CountryEnum[] countryEnumArray = CountryEnum.values();
        // values() never returns null, so this check always passes.
        if (countryEnumArray != null) {
            for (CountryEnum countryEnum : countryEnumArray) {
                if (countryEnum != CountryEnum.UNKNOWN) {
                    supportedCountries.add(countryEnum);
                }
            }
        }

        return supportedCountries;
    }

}
