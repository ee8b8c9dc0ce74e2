/*
 * Holds the wallet service base URL from build configuration, and builds the card callback URL
 * from it.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.BuildConfigValues;

public class GrabWalletAPIConstant {
    public static final String USER_TYPE = "GTPaxFunding";
    public static String API_URL_BASE;

    /**
     * Reads API_URL_BASE on each call; a null base makes the StringBuilder constructor throw.
     */
    public static String getAddCardCallbackIssuer() {
        return new StringBuilder(API_URL_BASE).append("/v1/thirdparty/issuer/adyen/callback/").toString();
    }

    static {
        API_URL_BASE = BuildConfigValues.grabWalletApiUrlBase;
    }
}
