package com.solrazo.passenger.preferences;

import com.google.android.gms.maps.model.LatLng;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class GeoUtils {

    public static BigDecimal toOneDecimal(final Double value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        try {
            final BigDecimal decimal = BigDecimal.valueOf(value.doubleValue());
            // HALF_DOWN sends a tie toward zero: 2.25 gives 2.2 and 2.26 gives 2.3. NaN and
            // infinities make valueOf throw, so they become zero like null.
            return decimal.setScale(1, RoundingMode.HALF_DOWN);
        } catch (NumberFormatException ignore) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Calculate the approximate distance in KM between 2 coordinates using euclidean distance
     */
    public static double distanceKm(LatLng point1, LatLng point2) {
        double a = point1.latitude - point2.latitude;
        double b = point1.longitude - point2.longitude;

        // Degree differences are treated as plane coordinates. Differences of 0.03 and 0.04 give
        // 0.05, about 5.56 km.
        return Math.sqrt(a * a + b * b) * 111.19492664455873;
    }
    /**
     * Calculate the approximate distance in meters between 2 coordinates using euclidean distance
     */
    public static double distanceMeters(LatLng point1, LatLng point2) {
        return distanceKm(point1, point2) * 1000;
    }

}
