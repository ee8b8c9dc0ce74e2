/*
 * Response model for a route distance query: the reply body fills result, and the client adds the
 * name of the class that issued the request. Subscribers read the distance, travel time and source
 * details from getResult after checking that it is not null.
 */
package com.solrazo.passenger.poi.response;

/**
 * Reply of /services/poi/distance: {"result": {"distance", "time", "provider", "source",
 * "signature"}}. The calling class name is set on the client only, so subscribers can pick out
 * the replies to their own requests.
 */
public class SolraZoCalculateDistanceResponse extends DefaultSolraZoPOIResponse {

    /**
     * Fields are boxed, so a value missing from the reply reads as null rather than 0; there are
     * no setters, so values come only from parsing the reply.
     */
    public static class CalculatedDistance {
        /**
         * Route distance in kilometres.
         */
        private Double distance;
        /**
         * Travel time in seconds.
         */
        private Long time;
        private String provider;
        private String source;
        private String signature;

        public Double getDistance() {
            return distance;
        }

        public Long getTime() {
            return time;
        }

        public String getProvider() {
            return provider;
        }

        public String getSource() {
            return source;
        }

        public String getSignature() {
            return signature;
        }
    }

    private CalculatedDistance result;

    /**
     * Not part of the reply body; stays null until setCallingClassName is called.
     */
    private String callingClassName;

    /**
     * Null when the call failed or the points were invalid.
     */
    public CalculatedDistance getResult() {
        return result;
    }

    public String getCallingClassName() {
        return callingClassName;
    }

    public void setCallingClassName(String callingClassName) {
        this.callingClassName = callingClassName;
    }
}
