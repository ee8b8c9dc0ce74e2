/*
 * Holds one latitude/longitude pair in degrees; AbstractMapFragment turns each into a marker
 * centred on it. A coordinate that is never set stays 0.0, because the fields are primitives.
 */
package com.solrazo.passenger.rest.model;

/**
 * One driver near the pick-up point, an element of the bare list GET bookings/nearbydrivers
 * returns. Callers cache and count these per taxi type; the position is what a map draws.
 */
public class NearbyTaxiDriver {

    private double latitude;
    private double longitude;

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
}
