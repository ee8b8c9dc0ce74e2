/*
 * Gson fills the nested Location, Icon and Category classes from a venue. createPointOfInterest
 * then maps them into the app's PointOfInterest. It adds a rounded distance when the inherited
 * reference position refLat/refLng is set, and an icon URL from the first category.
 */
package com.solrazo.passenger.poi.model;

import android.text.TextUtils;

import com.solrazo.passenger.model.PointOfInterest;
import com.solrazo.passenger.preferences.LocationUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * One venue of a Foursquare venues/search reply, as Gson fills it.
 */
public class FoursquarePOI extends AbstractPointOfInterest {

    public static class Location {
        String address;
        String city;
        Double lat;
        Double lng;
        List<String> formattedAddress;
    }

    public static class Icon {
        String prefix;
        String suffix;
    }

    public static class Category {
        Icon icon;
    }

    private String id;
    private String name;
    private Location location;
    private List<Category> categories;

    /**
     * The venue name is the short address; the formatted address lines, joined with ", ", are the
     * full address (the street address when there are none). A missing position becomes 0,0.
     */
    @Override
    public PointOfInterest createPointOfInterest() {
        if (location == null) {
            // Replacing a missing location with an empty one lets the reads below see null fields
            // instead of throwing.
            location = new Location();
        }
        double lat = location.lat == null ? 0d : location.lat;
        double lng = location.lng == null ? 0d : location.lng;
        // An empty formattedAddress list is handled the same way as a missing one.
        String fullAddress = location.formattedAddress != null && !location.formattedAddress.isEmpty()
                ? TextUtils.join(", ", location.formattedAddress)
                : location.address;

        PointOfInterest pointOfInterest = new PointOfInterest(id, name, location.city, fullAddress, lat, lng);

        if (refLat != null && refLng != null) {
            double dist = LocationUtils.approxDistanceKm(refLat, refLng, lat, lng);
            BigDecimal bd = new BigDecimal(dist);
            // Rounds to one decimal, halves up: e.g. 2.46 km becomes 2.5 and 2.44 km becomes 2.4.
            bd = bd.setScale(1, RoundingMode.HALF_UP);
            pointOfInterest.setDistance(bd.doubleValue());
        }

        // Foursquare icon URLs are prefix + size + suffix.
        if (categories != null && !categories.isEmpty() && categories.get(0) != null
                && categories.get(0).icon != null && categories.get(0).icon.prefix != null) {
            Icon icon = categories.get(0).icon;
            // Only the first category counts, and a null suffix adds nothing: e.g. prefix "p/" and
            // suffix ".png" give "p/64.png".
            pointOfInterest.setIcon(icon.prefix + "64" + (icon.suffix == null ? "" : icon.suffix));
        }

        return pointOfInterest;
    }
}
