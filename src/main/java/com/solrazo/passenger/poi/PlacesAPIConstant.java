package com.solrazo.passenger.poi;

import com.solrazo.passenger.BuildConfigValues;

import java.util.Locale;

public class PlacesAPIConstant {
    // Google API key
    static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";
    // Google Places API endpoint that is used to retrieve places
    static final String GOOGLE_PLACES_URL_BASE = BuildConfigValues.googlePlacesUrlBase;
    /**
     * Language code of Locale.ENGLISH, "en".
     */
    static final String GOOGLE_DEFAULT_LANGUAGE = Locale.ENGLISH.getLanguage();
    // Radius, in meters, for POI search in Google
    static final int GOOGLE_DEFAULT_RADIUS_M = 50000;
    static final String GOOGLE_SEARCH_RANK = "distance";
    // POI Type list
    static final String GOOGLE_POI_TYPES = "airport|amusement_park|aquarium|atm|bank|bar|book_store|bus_station|cafe|campground|car_dealer|car_rental|casino|cemetery|church|city_hall|convenience_store|courthouse|department_store|embassy|fire_station|food|funeral_home|gas_station|geocode|grocery_or_supermarket|gym|hindu_temple|hospital|insurance_agency|jewelry_store|library|local_government_office|lodging|mosque|movie_theater|museum|night_club|park|parking|pharmacy|place_of_worship|police|post_office|restaurant|rv_park|school|shopping_mall|stadium|subway_station|synagogue|taxi_stand|train_station|university|zoo";
    /**
     * Given in kilometres, unlike the other radii, which are in metres.
     */
    static final int SOLRAZO_DEFAULT_RADIUS_KM = 10;
    static final String FOURSQUARE_CLIENT_SECRET = "YOUR_FOURSQUARE_CLIENT_SECRET";
    static final String FOURSQUARE_CLIENT_ID = "YOUR_FOURSQUARE_CLIENT_ID";
    // Foursquare API endpoint that is used to retrieve places
    static final String FOURSQUARE_PLACES_URL_BASE = BuildConfigValues.foursquarePlacesUrlBase;
    // Radius, in meters, for POI search in Foursquare
    static final int FOURSQUARE_DEFAULT_RADIUS_M = 100000;
    static final String FOURSQUARE_API_VERSION_DATE = "20131020";
    static final String FOURSQUARE_INTENT_BROWSE = "browse";
    static final String FOURSQUARE_INTENT_GLOBAL = "global";
    static final int DEFAULT_LIMIT = 20;
    /**
     * Not final, so it can be reassigned at runtime. It starts from the build configuration value.
     */
    public static String SOLRAZO_PLACES_URL_BASE = BuildConfigValues.placesApiUrlBase;
    public static final String HEADER_WILDCARD = "x-mts-ssid";
}
