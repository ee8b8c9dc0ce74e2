/*
 * Models one place record as shaped by the response JSON, with nested address, coordinate and
 * metadata holders, and converts it into a PointOfInterest. createPointOfInterest fills a missing
 * address or coordinate pair with empty defaults, copies the fields across, and sets a distance
 * either from the supplied distance_between or, failing that, from the inherited reference
 * position. The inherited getPointOfInterest caches this result, so later changes to the record or
 * the reference position are not reflected.
 */
package com.solrazo.passenger.poi.model;

import android.text.TextUtils;

import com.solrazo.passenger.model.PointOfInterest;
import com.solrazo.passenger.preferences.LocationUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Actual stucture of the response JSON
 */
public class SolraZoPOI extends AbstractPointOfInterest {

    /**
     * Only source is read, through getMetaDataSource and toString.
     */
    public static class MetaData {
        String source;

        public MetaData(String source) {
            this.source = source;
        }
    }

    public static class Address {
        String name;
        String combined_address;
        String combined_city;

        public Address(String name, String combined_address, String combined_city) {
            this.name = name;
            this.combined_address = combined_address;
            this.combined_city = combined_city;
        }

        /**
         * createPointOfInterest uses this when address is missing, so the resulting
         * PointOfInterest gets null name, city and address.
         */
        public Address() {
            super();
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Address [");
            if (name != null) {
                builder.append("name=");
                builder.append(name);
                builder.append(", ");
            }
            if (combined_address != null) {
                builder.append("combined_address=");
                builder.append(combined_address);
                builder.append(", ");
            }
            if (combined_city != null) {
                builder.append("combined_city=");
                builder.append(combined_city);
            }
            builder.append("]");
            return builder.toString();
        }
    }

    public static class LatLong {
        Double latitude;
        Double longitude;

        public LatLong(Double latitude, Double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("LatLong [");
            if (latitude != null) {
                builder.append("latitude=");
                builder.append(latitude);
                builder.append(", ");
            }
            if (longitude != null) {
                builder.append("longitude=");
                builder.append(longitude);
            }
            builder.append("]");
            return builder.toString();
        }
    }

    private String id;
    private Address address;
    private LatLong latlng;
    private MetaData metadata;
    private Double distance_between;
    private String icon;

    /**
     * Leaves every field null; createPointOfInterest copes with a null address and latlng.
     */
    public SolraZoPOI() {
        super();
    }

    /**
     * metadata and icon stay null with this constructor, so the built PointOfInterest gets no
     * metadata source and a null icon.
     */
    public SolraZoPOI(String id, Address address, LatLong latlng, Double distance_between) {
        this.id = id;
        this.address = address;
        this.latlng = latlng;
        this.distance_between = distance_between;
    }

    /**
     * Returns null when there is no metadata object, and otherwise source as is, which may itself
     * be null or empty.
     */
    public String getMetaDataSource() {
        return metadata != null ? metadata.source : null;
    }

    @Override
    public PointOfInterest createPointOfInterest() {
        // Missing parts are replaced in place, so this record keeps the empty Address and a 0,0
        // LatLong afterwards, and a 0,0 point is still measured against the reference position.
        if (address == null) {
            address = new Address();
        }
        if (latlng == null) {
            latlng = new LatLong(0d, 0d);
        }
        PointOfInterest pointOfInterest = new PointOfInterest(id,
                address.name,
                address.combined_city,
                address.combined_address,
                latlng.latitude,
                latlng.longitude);

        // A null or empty source leaves setMetaDataSrc uncalled.
        String metaDataSrc = getMetaDataSource();
        if (!TextUtils.isEmpty(metaDataSrc)) {
            pointOfInterest.setMetaDataSrc(metaDataSrc);
        }

        // A distance sent with the record takes priority; otherwise both reference coordinates
        // must be set, or no distance is set at all.
        if (distance_between != null) {
            pointOfInterest.setDistance(distance_between);
        } else if (refLat != null && refLng != null) {
            double dist = LocationUtils.approxDistanceKm(refLat, refLng, latlng.latitude, latlng.longitude);
            // Rounds to one decimal place, half up, before storing: 3.46 km becomes 3.5 and 3.44
            // km becomes 3.4.
            BigDecimal bd = new BigDecimal(dist);
            bd = bd.setScale(1, RoundingMode.HALF_UP);
            pointOfInterest.setDistance(bd.doubleValue());
        }

        // Copied even when null.
        pointOfInterest.setIcon(icon);

        return pointOfInterest;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("SolraZoPOI [");
        if (id != null) {
            builder.append("id=");
            builder.append(id);
            builder.append(", ");
        }
        // metadata is printed only when its source is non-empty; icon is never printed.
        if (metadata != null && !TextUtils.isEmpty(metadata.source)) {
            builder.append("metaData=");
            builder.append(metadata.source);
            builder.append(", ");
        }
        if (address != null) {
            builder.append("address=");
            builder.append(address);
            builder.append(", ");
        }
        if (latlng != null) {
            builder.append("latlng=");
            builder.append(latlng);
            builder.append(", ");
        }
        if (distance_between != null) {
            builder.append("distance_between=");
            builder.append(distance_between);
        }
        builder.append("]");
        return builder.toString();
    }
}
