/*
 * Holds passenger API constants: the base URL from build configuration, a fixed time format, and a
 * driver picture path template.
 */
package com.solrazo.passenger.rest;

import com.solrazo.passenger.BuildConfigValues;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PassengerAPIConstant {
    /**
     * Locale.US keeps digits and field text fixed whatever the device locale is, for example
     * "2020-01-05 09:07:03".
     */
    public static final SimpleDateFormat API_TIME_FORMATTER;
    public static final String API_DRIVER_ID_WILDCARD = "{driverId}";
    /**
     * Replacing the API_DRIVER_ID_WILDCARD token gives a per-driver path, for example driver 42
     * gives /api/passenger/v2/bookings/42/driverpicture.
     */
    public static final String API_DRIVER_PICTURE_PATH = "/api/passenger/v2/bookings/{driverId}/driverpicture";
    public static final String APP_SOURCE_TYPE = "android2";
    public static final String HEADER_WILDCARD = "x-mts-ssid";
    public static String API_URL_BASE;

    static {
        API_TIME_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        API_URL_BASE = BuildConfigValues.passengerApiUrlBase;
    }
}
