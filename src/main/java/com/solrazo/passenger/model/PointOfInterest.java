/*
 * Mutable place record, filled through its constructor or its setters, and turned into JSON and
 * back with the shared Gson from GsonHolder, singly or as a list. Equality and hashing use only
 * the address texts and the coordinates. uid, icon, type, distance and the other metadata never
 * affect whether two places match.
 */
package com.solrazo.passenger.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.solrazo.passenger.preferences.GsonHolder;
import com.solrazo.passenger.preferences.LocationUtils;

import java.util.List;

/**
 * A place: a search result (type 0), a recent place (1) or a favourite (2). Equal places (same
 * texts and coordinates) have the same hashCode, which AddressDao uses as the id of a place
 * without one.
 */
public class PointOfInterest {
    private String uid;
    private String address;
    private String city;
    private String fullAddress;
    private double latitude;
    private double longitude;
    private String icon;
    private int type;
    private int headingResourceId;
    /**
     * Boxed, so an unknown distance stays null; FoursquarePOI sets it only when it has a reference
     * position.
     */
    private Double distance;
    private String metaDataSrc;
    private String poiServiceUuid;

    public PointOfInterest() {
    }

    /**
     * Leaves icon, type, distance and the other extra fields at their defaults: null, or 0 for
     * type and headingResourceId.
     */
    public PointOfInterest(String uid, String address, String city, String fullAddress, double latitude, double longitude) {
        this.uid = uid;
        this.address = address;
        this.city = city;
        this.fullAddress = fullAddress;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getHeadingResourceId() {
        return headingResourceId;
    }

    public void setHeadingResourceId(int headingResourceId) {
        this.headingResourceId = headingResourceId;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public String getMetaDataSrc() {
        return metaDataSrc;
    }

    public void setMetaDataSrc(String metaDataSrc) {
        this.metaDataSrc = metaDataSrc;
    }

    public String getPoiServiceUuid() {
        return poiServiceUuid;
    }

    public void setPoiServiceUuid(String poiServiceUuid) {
        this.poiServiceUuid = poiServiceUuid;
    }

    /**
     * Null when the coordinates are not a valid location (0,0 counts as none).
     */
    public LatLng getLatLng() {
        return LocationUtils.isValidLatLng(latitude, longitude) ? new LatLng(latitude, longitude) : null;
    }

    /**
     * Never null: the coordinates as they are.
     */
    public LatLng getSafeLatLng() {
        return new LatLng(latitude, longitude);
    }

    public String toJsonString() {
        // Writes every field Gson sees, including distance and icon, not only the fields that
        // equals uses.
        return GsonHolder.getGson().toJson(this, PointOfInterest.class);
    }

    public static PointOfInterest fromJsonString(String jsonString) {
        return GsonHolder.getGson().fromJson(jsonString, PointOfInterest.class);
    }

    public static String toJsonArrayString(List<PointOfInterest> pois) {
        // The anonymous TypeToken subclass keeps the List<PointOfInterest> element type that
        // erasure would otherwise drop, so Gson writes and reads each element as a
        // PointOfInterest.
        return GsonHolder.getGson().toJson(pois, new TypeToken<List<PointOfInterest>>() {
        }.getType());
    }

    public static List<PointOfInterest> fromJsonArrayString(String jsonString) {
        return GsonHolder.getGson().fromJson(jsonString, new TypeToken<List<PointOfInterest>>() {
        }.getType());
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is also false for null, so equals(null) returns false without a separate
        // check.
        if (!(o instanceof PointOfInterest)) {
            return false;
        }
        PointOfInterest other = (PointOfInterest) o;
        // Uses Double.compare rather than ==, so NaN matches NaN and 0.0 differs from -0.0; this
        // keeps equals consistent with Double.hashCode below.
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0
                && same(address, other.address) && same(fullAddress, other.fullAddress) && same(city, other.city);
    }

    @Override
    public int hashCode() {
        // Folds the same five fields that equals compares, multiplying by 31 at each step, so
        // equal places always hash alike; a null text adds 0.
        int result = address != null ? address.hashCode() : 0;
        result = 31 * result + (fullAddress != null ? fullAddress.hashCode() : 0);
        result = 31 * result + (city != null ? city.hashCode() : 0);
        result = 31 * result + Double.valueOf(latitude).hashCode();
        return 31 * result + Double.valueOf(longitude).hashCode();
    }

    private static boolean same(String a, String b) {
        // Null-safe string equality: two nulls match, while a null and a text do not.
        return a == null ? b == null : a.equals(b);
    }
}
