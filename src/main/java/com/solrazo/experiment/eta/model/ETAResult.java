/*
 * Immutable record of one distance calculation: the driver position at the moment of the request,
 * plus the provider, source, signature, distance and travel time read from a CalculatedDistance
 * response, stamped when create ran.
 */
package com.solrazo.experiment.eta.model;

import com.solrazo.passenger.poi.response.SolraZoCalculateDistanceResponse;

public class ETAResult {
    /**
     * Driver Latitude where ETA API is called
     */
    private final Double driverLat;

    /**
     * Driver Longitude where ETA API is called
     */
    private final Double driverLng;

    private final String provider;

    private final String source;

    private final String signature;

    private final Double distance;

    /**
     * Filled from the response's getTime() value, not from the creation timestamp kept in time.
     */
    private final Long eta;

    /**
     * Wall-clock milliseconds at the moment create built this result.
     */
    private final Long time;

    /**
     * A null distance argument throws NullPointerException at the first getter call.
     */
    public static ETAResult create(SolraZoCalculateDistanceResponse.CalculatedDistance distance,
                            Double driverLat, Double driverLng) {
        return new ETAResult(driverLat, driverLng, distance.getProvider(), distance.getSource(), distance.getSignature(),
                             distance.getDistance(), distance.getTime(), System.currentTimeMillis());
    }

    private ETAResult(Double driverLat, Double driverLng, String provider, String source, String signature, Double distance,
                      Long eta, Long time) {
        this.driverLat = driverLat;
        this.driverLng = driverLng;
        this.provider = provider;
        this.source = source;
        this.signature = signature;
        this.distance = distance;
        this.eta = eta;
        this.time = time;
    }
}
