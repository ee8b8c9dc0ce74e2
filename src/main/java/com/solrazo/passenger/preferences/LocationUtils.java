package com.solrazo.passenger.preferences;

import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

public final class LocationUtils {

    /**
     * Use this function to generate latitude/longitude values for sending to backend
     */
    public static String formatLatLng(Double latitude, Double longitude) {
        // if latitude/longitude values are not valid, then just send the default `0,0`
        if (!isValidLatLng(latitude, longitude)) {
            return "0,0";
        }

        // Double concatenation can switch to exponent form for small values, so 0.0001 prints as
        // "1.0E-4".
        return "" + latitude + "," + longitude;
    }

    /**
     * Turn an Android Location into a GoogleMaps LatLng type
     */
    public static LatLng toLatLng(Location location) {
        // location must be non-null.
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Parse a `latitude,longitude` string. Returns {0, 0} when the string is missing or invalid.
     */
    public static double[] parseLatLng(String latLngString) {
        // default latitude/longitude values
        double[] latitudeLongitude = { 0.0, 0.0 };

        // a valid `latLngString` is in this format: `latitude,longitude`
        if (!TextUtils.isEmpty(latLngString)) {
            // Splits at the first comma only, so a second comma makes the longitude fail to parse
            // and leaves 0,0. Double.valueOf trims surrounding whitespace, so "1.3, 103.8" still
            // parses.
            int indexOfComma = latLngString.indexOf(',');
            if (indexOfComma != -1) {
                try {
                    Double latitude = Double.valueOf(latLngString.substring(0, indexOfComma));
                    Double longitude = Double.valueOf(latLngString.substring(indexOfComma + 1));

                    if (isValidLatLng(latitude, longitude)) {
                        latitudeLongitude[0] = latitude;
                        latitudeLongitude[1] = longitude;
                    }
                } catch (NumberFormatException e) {
                    // keep the default latitude/longitude of `0,0` to represent invalid
                }
            }
        }

        return latitudeLongitude;
    }

    public static boolean isValidLatLng(Double latitude, Double longitude) {
        // The NaN checks come first because every comparison with NaN is false, so the range tests
        // alone would accept it. The bounds are inclusive. Only a pair with both parts at zero is
        // rejected; 0,5 is valid.
        return latitude != null
                && longitude != null
                && !latitude.isNaN()
                && !longitude.isNaN()
                && !latitude.isInfinite()
                && !longitude.isInfinite()
                && !(latitude > 90)
                && !(latitude < -90)
                && !(longitude > 180)
                && !(longitude < -180)
                // 0,0 is treated as no location
                && (!DoubleUtils.isWithinEpsilon(latitude, 0, 1.1102230246251565e-16)
                || !DoubleUtils.isWithinEpsilon(longitude, 0, 1.1102230246251565e-16));
    }

    /**
     * Approximate Distance in KM between 2 coordinates
     */
    public static double approxDistanceKm(double latitudeA, double longitudeA, double latitudeB, double longitudeB) {
        double latitudeMapped = latitudeA - latitudeB;
        double longitudeMapped = longitudeA - longitudeB;

        // Same plane approximation as GeoUtils.distanceKm: a difference of 1 degree gives about
        // 111.19 km.
        return Math.sqrt(latitudeMapped * latitudeMapped + longitudeMapped * longitudeMapped) * 111.19492664455873;
    }

}
