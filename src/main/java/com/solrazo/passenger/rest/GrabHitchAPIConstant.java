/*
 * Holds the hitch service base URL and a header name; the URL is read once from build
 * configuration at class load.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.BuildConfigValues;

public class GrabHitchAPIConstant {
    public static final String HEADER_WILDCARD = "x-mts-ssid";
    public static String API_URL_BASE;

    static {
        API_URL_BASE = BuildConfigValues.grabHitchApiUrlBase;
    }
}
