/*
 * Turns bundled per-country GeoJSON resources into Polygon lists. loadCountryData reads a
 * classpath resource named after the country code into one string and keeps it in a static map.
 * loadGeoJSON parses that string with the shared Gson instance, and polygonFromGeoJSON converts
 * each feature's rings into one Polygon. preload fills the map for every supported country and
 * unload clears it. The synchronized static methods guard the map with the class lock.
 */
package com.solrazo.geopip4j.utils;

import com.google.gson.JsonSyntaxException;
import com.solrazo.geopip4j.GeoPIP4J;
import com.solrazo.geopip4j.external.Point;
import com.solrazo.geopip4j.external.Polygon;
import com.solrazo.geopip4j.model.CountryEnum;
import com.solrazo.geopip4j.model.pojo.GeoJSON;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class GeoJSONUtils {
    private final static String GEOJSON_EXTENSION = ".geojson";

    /**
     * Cache file into memory
     */
    private static final Map<String, String> DISK_CACHE = new HashMap<>();

    public static synchronized void preload() {
        List<CountryEnum> supportedCountries = GeoPIP4J.getSupportedCountries();
        if (supportedCountries != null) {
            for (CountryEnum country : supportedCountries) {
                loadCountryData(country);
            }
        }
    }

    public static synchronized void unload() {
        DISK_CACHE.clear();
    }

    /**
     * Returns null for a null or UNKNOWN country or a missing resource, and an empty string for an
     * empty file. Otherwise it returns the cached or freshly read text.
     */
    private static synchronized String loadCountryData(CountryEnum country) {
        String fileContent = null;

        if ((country == null) || (country == CountryEnum.UNKNOWN)) {
            // Bad Country Enum
            return fileContent;
        }

        if (DISK_CACHE.containsKey(country.getCountryCode())) {
            return DISK_CACHE.get(country.getCountryCode());
        }

        Scanner scanner = null;
        try {
            String filename = country.getCountryCode() + GEOJSON_EXTENSION;
            // The leading slash resolves the name from the classpath root, e.g. MALAYSIA reads
            // /MY.geojson.
            InputStream inputStream = GeoJSONUtils.class.getResourceAsStream("/" + filename);
            if (inputStream == null) return fileContent;

            // InputStreamReader without a charset decodes with the platform default charset.
            scanner = new Scanner(new BufferedReader(new InputStreamReader(inputStream)));
            StringBuilder stringBuilder = new StringBuilder();
            while (scanner.hasNextLine()) {
                // nextLine strips line terminators, so the lines are concatenated with nothing
                // between them.
                stringBuilder.append(scanner.nextLine());
            }
            fileContent = stringBuilder.toString();

            if ((fileContent != null) && (fileContent.length() > 0)) {
                DISK_CACHE.put(country.getCountryCode(), fileContent);
            }
        } catch (IllegalArgumentException e) {
            // pass
        } finally {
            if (scanner != null) {
                // Closing the Scanner also closes the wrapped reader and the resource stream.
                scanner.close();
            }
        }

        return fileContent;
    }

    /**
     * Returns null when there is no data for the country. A JsonSyntaxException from parsing is printed to
     * standard error and also gives null.
     */
    public static final GeoJSON loadGeoJSON(CountryEnum country) {
        try {
            String geoJSONString = loadCountryData(country);
            if ((geoJSONString != null) && (geoJSONString.length() > 0)) {
                return GsonUtils.getInstance().fromJson(geoJSONString, GeoJSON.class);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Throws IllegalArgumentException for a null GeoJSON, for any ring with fewer than four
     * positions, or for any position with fewer than two values; polygons already built are
     * discarded. Features with no geometry or no rings are skipped, so a collection made only of
     * such features gives an empty list. Each remaining feature adds exactly one Polygon.
     */
    public static List<Polygon> polygonFromGeoJSON(GeoJSON geoJSON) throws IllegalArgumentException {
        if (geoJSON == null) {
            throw new IllegalArgumentException();
        }

        List<Polygon> polygonList = new ArrayList<>();

        if (geoJSON.features != null) {
            for (GeoJSON.Feature feature : geoJSON.features) {
                if (feature.geometry != null) {
                    GeoJSON.Geometry geometry = feature.geometry;
                    if ((geometry.coordinates != null) && (!geometry.coordinates.isEmpty())) {
                        // Get exterior ring from coordinates
                        GeoJSON.LinearRing exteriorRing = geometry.coordinates.get(0);
                        // Four is the smallest closed ring: three corners plus the first corner
                        // repeated at the end.
                        if ((exteriorRing == null) || (exteriorRing.size() < 4)) {
                            throw new IllegalArgumentException();
                        }

                        // Build polygon from exterior array
                        Polygon.Builder builder = Polygon.Builder();
                        for (Float[] latLngArray : exteriorRing) {
                            if ((latLngArray == null) || (latLngArray.length < 2)) {
                                throw new IllegalArgumentException();
                            }

                            // Swaps the GeoJSON longitude-first pair, so Point receives latitude
                            // first, as isLatLngInCountry expects.
                            builder.addVertex(new Point(latLngArray[1], latLngArray[0]));
                        }

                        // Interior ring if exist
                        int ringCount = geometry.coordinates.size();
                        // A single ring builds from the exterior only. With more rings, each later
                        // ring's vertices are added to the same builder after a close() call. For
                        // example, three rings give one Polygon made of the exterior and two
                        // further rings.
                        switch (ringCount) {
                            case 1:
                                polygonList.add(builder.build());
                                break;
                            default:
                                for (int i = 1; i < ringCount; i++) {
                                    // Build interior by adding hole to polygon
                                    builder.close();

                                    GeoJSON.LinearRing interiorRing = geometry.coordinates.get(i);
                                    if ((interiorRing == null) || (interiorRing.size() < 4)) {
                                        throw new IllegalArgumentException();
                                    }

                                    for (Float[] latLngArray : interiorRing) {
                                        if ((latLngArray == null) || (latLngArray.length < 2)) {
                                            throw new IllegalArgumentException();
                                        }

                                        builder.addVertex(new Point(latLngArray[1], latLngArray[0]));
                                    }
                                }

                                polygonList.add(builder.build());
                                break;
                        }
                    }
                }
            }
        }

        return polygonList;
    }

}
