/*
 * Read-only coordinates and eta as doubles. Because the fields are primitives with no setters, a
 * response built with new, as on the failure path, reads lat 0, lon 0 and eta 0.
 */
package com.solrazo.passenger.rest.model.hitch;

/**
 * Answer to GET /booking/{code}/tracking: the driver's last position and the ETA in seconds.
 */
public class HitchTrackingResponse extends DefaultHitchResponse {

    private double lat;

    private double lon;

    private double eta;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public double getEta() {
        return eta;
    }
}
