package com.solrazo.passenger.poi;

/**
 * Enum whose values are to be passed to the API endpoint
 */
public enum RouteOptimizer {
    /**
     * DEFAULT sends an empty string as its server value.
     */
    DEFAULT(""), FASTEST_TRIP("fastestTrip"), CHEAPEST_FARE("cheapestFare"), SHORTEST_DISTANCE("shortestDistance");

    // String to be used as server value
    public final String serverValue;

    RouteOptimizer(String serverValue) {
        this.serverValue = serverValue;
    }

}
