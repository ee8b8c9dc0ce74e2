/*
 * Builds HTTP header values for Retrofit requests. getAcceptLanguage gives a weighted
 * Accept-Language list from the device locale, buildUserAgent joins the flavor display name,
 * version name and Android release, and buildAuthorization prefixes a token. DefaultInterceptor
 * adds Accept-Language and User-Agent to each request. SessionInterceptor adds those and then the
 * session id read from UserPrefs2 at request time.
 */
package com.solrazo.passenger.preferences;

import android.os.Build;
import android.text.TextUtils;

import com.solrazo.passenger.BuildConfigValues;
import com.solrazo.passenger.prefs.UserPrefs2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.RequestInterceptor;

public class HeaderUtils {

    /**
     * A Character, appended to the Authorization string as the single ':' separator.
     */
    private static final Character separator = ':';
    /**
     * Fixed at class load from the OS release string, for example "(Android 9)".
     */
    private static final String osVersionTag = "(Android " + Build.VERSION.RELEASE + ")";

    /**
     * Return the Accept-Language header value for this device.
     */
    public static String getAcceptLanguage() {
        final Locale locale = Locale.getDefault();

        // Build an internal list so that we can ensure consistent order
        final List<String> languages = new ArrayList<String>();

        // Locale.getDefault() is not expected to be null; the check only keeps the list empty in
        // that case.
        if (locale != null) {
            final String lang = locale.getLanguage();
            final String country = locale.getCountry();
            if (!TextUtils.isEmpty(lang)) {
                final StringBuilder localeBuilder = new StringBuilder(lang);
                if (!TextUtils.isEmpty(country)) {
                    localeBuilder.append('-');
                    localeBuilder.append(country);
                }

                final String localeString = localeBuilder.toString();
                // Example: a default locale of fr_FR gives "fr-FR", which is added before "en-us"
                // and "en". A locale of en or en-US adds nothing here, and the block below
                // produces the same two entries.
                if (!"en-us".equalsIgnoreCase(localeString) && !"en".equalsIgnoreCase(localeString)) {
                    languages.add(localeString);

                    // en-us
                    languages.add("en-us");
                    // en
                    languages.add("en");
                }
            }
        }

        // Add en-us and en if list is empty
        if (languages.isEmpty()) {
            // en-us
            languages.add("en-us");
            // en
            languages.add("en");
        }

        // Set the generated header values
        double quality = 1.0;
        // Caps the list at five entries; the code above adds at most three.
        List<String> trimmedList = languages.subList(0, languages.size() > 5 ? 5 : languages.size());
        final StringBuilder headerBuilder = new StringBuilder();
        boolean firstTime = true;
        // Example trace for "fr-FR", "en-us", "en": "fr-FR;q=1.0, en-us;q=0.9, en;q=0.8".
        for (String lang : trimmedList) {

            if (!firstTime) {
                headerBuilder.append(", ");
            } else {
                firstTime = false;
            }

            headerBuilder.append(lang).append(";q=")
                    .append(String.format(Locale.US, "%.1f", quality));
            // Clamped at zero so a longer list would never print a negative weight.
            quality -= 0.1;
            if (quality < 0.0) {
                quality = 0.0;
            }
        }

        return headerBuilder.toString();
    }

    /**
     * A separator is added only when the part after it is present. Example: ("A", "B", "C") gives
     * "A/B C"; ("A", "", "C") gives "AC"; all three empty gives "".
     */
    public static final String buildUserAgent(final String appName, final String appVersion, final String osVersion) {
        final StringBuilder userAgentBuilder = new StringBuilder();
        boolean hasAppName = !TextUtils.isEmpty(appName);
        boolean hasAppVersion = !TextUtils.isEmpty(appVersion);
        boolean hasOsVersion = !TextUtils.isEmpty(osVersion);

        if (hasAppName) {
            userAgentBuilder.append(appName);
            if (hasAppVersion) {
                userAgentBuilder.append("/");
            }
        }
        if (hasAppVersion) {
            userAgentBuilder.append(appVersion);
            if (hasOsVersion) {
                userAgentBuilder.append(" ");
            }
        }
        if (hasOsVersion) {
            userAgentBuilder.append(osVersion);
        }

        return userAgentBuilder.toString();
    }

    /**
     * Returns an empty map when the token is empty, so callers can add the headers without a
     * check.
     */
    public static final Map<String,String> buildAuthHeaders(final String token) {
        Map<String, String> headerMap = new HashMap<String, String>();

        String authHeader = buildAuthorization(token);
        if(!TextUtils.isEmpty(authHeader)){
            headerMap.put("Authorization", authHeader);
        }

        return headerMap;
    }

    /**
     * Example: token "xyz" gives "GM 1:xyz"; a null or empty token gives "".
     */
    public static final String buildAuthorization(final String token) {
        if (TextUtils.isEmpty(token)) {
            return "";
        }
        return "GM 1" + separator + token;
    }

    /**
     * Return a default request interceptor.
     *
     */
    public static RequestInterceptor defaultInterceptor() {
        return new DefaultInterceptor();
    }

    /**
     * Return a request interceptor that also adds the session id header.
     *
     */
    public static RequestInterceptor sessionInterceptor() {
        return new SessionInterceptor();
    }

    /**
     * Runs the default headers first and then adds the session header, so requests from this
     * interceptor carry all three.
     */
    private static class SessionInterceptor extends DefaultInterceptor {
        @Override
        public void intercept(RequestFacade request) {
            super.intercept(request);
            // The session id is read on each request, so a sign-in or sign-out between requests
            // changes the header.
            request.addHeader("x-mts-ssid", UserPrefs2.getInstance().getSessionId());
        }
    }

    private static class DefaultInterceptor implements RequestInterceptor {

        private final String userAgent;

        /**
         * User-Agent is fixed when the interceptor is built, while Accept-Language is rebuilt on
         * each request, so a locale change takes effect at once.
         */
        public DefaultInterceptor() {
            final String displayName = FlavorLookup.getCurrentFlavor().getDisplayName();
            final String versionName = BuildConfigValues.versionName;
            userAgent = buildUserAgent(displayName, versionName, osVersionTag);
        }

        @Override
        public void intercept(RequestFacade request) {
            request.addHeader("Accept-Language", getAcceptLanguage());
            request.addHeader("User-Agent", userAgent);
        }
    }

}
