/*
 * Holds a URL, one header name-value pair and a string parameter map, set once by the constructor
 * into public final fields; unlike the other replies it has no status.
 */
package com.solrazo.passenger.rest.model;

import java.util.Map;

import org.apache.http.NameValuePair;

public class DriverPictureUrlResponse {

    public final String url;

    public final NameValuePair mHeader;

    public final Map<String, String> mParameters;

    public DriverPictureUrlResponse(String url, NameValuePair mHeader, Map<String, String> mParameters) {
        this.url = url;
        this.mHeader = mHeader;
        this.mParameters = mParameters;
    }
}
