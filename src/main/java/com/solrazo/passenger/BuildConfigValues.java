/*
 * Exposes build settings as static constants: identifiers, version, service base URLs and keys,
 * all read by reflection from the class named in readField when this class first loads. Each field
 * calls readField separately, in declaration order. A missing class therefore prints one stack
 * trace per field and leaves each String null. isDebug and getVersionCode turn missing or wrongly
 * typed values into false and Integer.MIN_VALUE.
 */
package com.solrazo.passenger;

import java.lang.reflect.Field;

public final class BuildConfigValues {
    public static final boolean debug = isDebug();
    /**
     * The String cast sits outside readField's try, so a field that exists but holds a non-String
     * value fails this class's initialization.
     */
    public static final String applicationId = (String) readField("APPLICATION_ID");
    public static final String buildType = (String) readField("BUILD_TYPE");
    public static final String flavor = (String) readField("FLAVOR");
    public static final int versionCode = getVersionCode();
    public static final String versionName = (String) readField("VERSION_NAME");
    public static final String facebookApiKey = (String) readField("FACEBOOK_API_KEY");
    public static final String passengerApiUrlBase = (String) readField("PASSENGER_API_URL_BASE");
    public static final String grabMoneyApiUrlBase = (String) readField("GRABMONEY_API_URL_BASE");
    public static final String placesApiUrlBase = (String) readField("PLACES_API_URL_BASE");
    public static final String googlePlacesUrlBase = (String) readField("GOOGLE_PLACES_URL_BASE");
    public static final String foursquarePlacesUrlBase = (String) readField("FOURSQUARE_PLACES_URL_BASE");
    public static final String grabAttentionApiUrlBase = (String) readField("GRABATTENTION_API_URL_BASE");
    public static final String grabHitchApiUrlBase = (String) readField("GRABHITCH_API_URL_BASE");
    public static final String wechatAppId = (String) readField("WECHAT_APP_ID");
    public static final String grabWalletApiUrlBase = (String) readField("GRABWALLET_API_URL_BASE");
    public static final String stripePublishKey = (String) readField("STRIPE_PUBLISH_KEY");

    private static boolean isDebug() {
        Object value = readField("DEBUG");
        // Anything but a Boolean, null included, yields false, so a missing setting reads as a
        // non-debug build.
        return value != null && value instanceof Boolean ? (Boolean) value : false;
    }

    private static int getVersionCode() {
        Object value = readField("VERSION_CODE");
        // Integer.MIN_VALUE marks a missing or non-Integer code, so callers that print it show
        // -2147483648.
        return value != null && value instanceof Integer ? (Integer) value : Integer.MIN_VALUE;
    }

    // Reads a static field of the build config class by reflection; null when unavailable
    private static Object readField(String fieldName) {
        Object value = null;

        try {
            // The class is looked up again on every call; nothing is cached between fields.
            Class buildConfig = Class.forName("com.zalnonia.passenger.BuildConfigHelper");
            Field field = buildConfig.getDeclaredField(fieldName);
            // setAccessible lets a non-public field be read, and get(null) works because the
            // fields read here are static.
            field.setAccessible(true);
            value = field.get((Object) null);
        } catch (Exception e) {
            // Any failure, such as an absent class or field or refused access, is printed and
            // swallowed, and null is returned.
            e.printStackTrace();
        }
        return value;
    }
}
