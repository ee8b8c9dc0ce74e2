/*
 * Turns one Google Places result, filled field by field from the JSON reply, into the app's
 * PointOfInterest. createPointOfInterest copies the id, name, address and icon, and uses 0,0 when
 * the position is missing. When the inherited reference point refLat/refLng is set, it also adds
 * the distance to that point, rounded to one decimal.
 */
package com.solrazo.passenger.poi.model;

import android.text.TextUtils;

import com.solrazo.passenger.model.PointOfInterest;
import com.solrazo.passenger.preferences.LocationUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * One result of a Google Places nearbysearch or search reply, as Gson fills it.
 */
public class GooglePOI extends AbstractPointOfInterest {

    public static class Location {
        Double lat;
        Double lng;
    }

    public static class Geometry {
        Location location;
    }

    private String place_id;
    private String name;
    private String vicinity;
    private String formatted_address;
    private Geometry geometry;
    private String icon;

    /**
     * The place name is the short address; formatted_address (or vicinity when absent) is the full
     * address. Google gives no separate city. A missing position becomes 0,0.
     */
    @Override
    public PointOfInterest createPointOfInterest() {
        // Geometry or its location may be absent from a result; a fresh Location has both
        // coordinates null, so the next two lines yield 0,0.
        Location location = geometry != null && geometry.location != null ? geometry.location : new Location();
        double lat = location.lat == null ? 0d : location.lat;
        double lng = location.lng == null ? 0d : location.lng;
        String fullAddress = TextUtils.isEmpty(formatted_address) ? vicinity : formatted_address;

        PointOfInterest pointOfInterest = new PointOfInterest(place_id, name, null, fullAddress, lat, lng);

        if (refLat != null && refLng != null) {
            double dist = LocationUtils.approxDistanceKm(refLat, refLng, lat, lng);
            // BigDecimal with HALF_UP rounds to one decimal place, so 1.26 km becomes 1.3 and 1.24
            // km becomes 1.2. Without both reference coordinates no distance is set at all.
            BigDecimal bd = new BigDecimal(dist);
            bd = bd.setScale(1, RoundingMode.HALF_UP);
            pointOfInterest.setDistance(bd.doubleValue());
        }

        pointOfInterest.setIcon(icon);

        return pointOfInterest;
    }
}
