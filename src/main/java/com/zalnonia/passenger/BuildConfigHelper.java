/*
 * Constants of the debug build; every API base URL shares the single server value computed when
 * the class is initialised.
 */
package com.zalnonia.passenger;

/**
 * The build's constants, read by reflection in BuildConfigValues. Every API base points at one
 * server, set by the system property "zalnonia.server" (by default the stand-in server on this
 * machine, stubs/com/zalnonia/stub/server).
 */
public final class BuildConfigHelper {
    /**
     * Read once at class initialisation. Setting the system property afterwards changes none of
     * the constants, and without the property the built-in default is used.
     */
    private static final String SERVER = System.getProperty("zalnonia.server", "http://127.0.0.1:18080");

    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.zalnonia.passenger";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "zalnonia";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String FACEBOOK_API_KEY = "";
    public static final String PASSENGER_API_URL_BASE = SERVER;
    public static final String GRABMONEY_API_URL_BASE = SERVER;
    public static final String PLACES_API_URL_BASE = SERVER;
    public static final String GOOGLE_PLACES_URL_BASE = SERVER;
    public static final String FOURSQUARE_PLACES_URL_BASE = SERVER;
    public static final String GRABATTENTION_API_URL_BASE = SERVER;
    public static final String GRABHITCH_API_URL_BASE = SERVER;
    public static final String WECHAT_APP_ID = "";
    public static final String GRABWALLET_API_URL_BASE = SERVER;
    public static final String STRIPE_PUBLISH_KEY = "";

    /**
     * No instances are made; only the static constants are used.
     */
    private BuildConfigHelper() {
    }
}
