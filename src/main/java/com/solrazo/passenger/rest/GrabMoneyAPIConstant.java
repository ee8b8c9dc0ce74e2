/*
 * Holds the money service base URL, copied from build configuration at class load.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.BuildConfigValues;

public class GrabMoneyAPIConstant {
    public static String API_URL_BASE;

    static {
        API_URL_BASE = BuildConfigValues.grabMoneyApiUrlBase;
    }
}
