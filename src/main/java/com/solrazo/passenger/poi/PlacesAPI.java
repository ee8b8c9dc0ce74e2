/*
 * Wraps three REST place backends behind one eagerly built singleton: the service at
 * SOLRAZO_PLACES_URL_BASE, Google Places and Foursquare. Results are never returned; each lookup
 * posts an event on EventBus. Each lookup method checks its input and posts an empty event at once
 * when the input is bad. Otherwise it makes an asynchronous Retrofit call whose success and
 * failure callbacks both fill in and post a response object. The shared ADDITIONAL_QUERY map goes
 * out with the reverse-geocode, nearby, search and selection-logging calls to the SolraZo service,
 * so setApsalarSessionId and setAdditionalParamsPOI must run first for those requests to carry
 * their fields. Place lists are stamped with the request's reference coordinate through
 * addReferrenceLatLng before they are posted.
 */
package com.solrazo.passenger.poi;

import android.text.TextUtils;

import com.apsalar.sdk.Apsalar;
import com.google.android.gms.maps.model.LatLng;
import com.solrazo.passenger.PassengerApplication2;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.prefs.UserPrefs2;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.preferences.HeaderUtils;
import com.solrazo.passenger.preferences.LocationUtils;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.poi.model.AbstractPointOfInterest;
import com.solrazo.passenger.poi.model.FoursquarePOI;
import com.solrazo.passenger.poi.model.GooglePOI;
import com.solrazo.passenger.poi.model.SolraZoPOI;
import com.solrazo.passenger.poi.model.PlacesAPIRequest;
import com.solrazo.passenger.poi.model.eventbus.PlacesFrequentlyResponse;
import com.solrazo.passenger.poi.model.eventbus.PlacesGetNearbyResponse;
import com.solrazo.passenger.poi.model.eventbus.PlacesReverseGeocodeResponse;
import com.solrazo.passenger.poi.model.eventbus.PlacesSearchResponse;
import com.solrazo.passenger.poi.response.FoursquarePlacesResponse;
import com.solrazo.passenger.poi.response.GooglePlacesResponse;
import com.solrazo.passenger.poi.response.SolraZoCalculateDistanceResponse;
import com.solrazo.passenger.poi.response.SolraZoPredictResponse;
import com.solrazo.passenger.poi.response.SolraZoReverseGeocodeResponse;
import com.solrazo.passenger.poi.response.SolraZoSearchResponse;
import com.solrazo.passenger.poi.service.IFoursquarePlacesAPI;
import com.solrazo.passenger.poi.service.IGooglePlacesAPI;
import com.solrazo.passenger.poi.service.ISolraZoPlacesAPI;
import com.newrelic.agent.android.instrumentation.retrofit.RetrofitInstrumentation;
import com.squareup.okhttp.OkHttpClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

/**
 * PlacesAPI class to make SolraZo, Google Places and Foursquare place API calls
 */
public class PlacesAPI {

    /**
     * Used only as the log tag in getRetrofitErrorStatusCode.
     */
    private static final String TAG = PlacesAPI.class.getSimpleName();

    // Query parameter used when calling SolraZo Places Restful APIs.
    private Map<String, String> ADDITIONAL_QUERY = new HashMap<String, String>();

    // Singleton instance of PlacesAPI class
    private static final PlacesAPI INSTANCE = new PlacesAPI();

    // SolraZo
    private final RestAdapter mRestAdapter;
    /**
     * Not final, unlike the Google and Foursquare services, because resetEndpointDebug replaces it
     * after construction.
     */
    private ISolraZoPlacesAPI mSolraZoPlacesService;

    // Google
    private final RestAdapter mGoogleRestAdapter;
    /**
     * Built once in the constructor and never replaced.
     */
    private final IGooglePlacesAPI mGooglePlacesService;

    // Foursquare
    private final RestAdapter mFoursquareRestAdapter;
    /**
     * Built once in the constructor and never replaced.
     */
    private final IFoursquarePlacesAPI mFoursquarePlacesService;

    /**
     * Runs once, when the class is first loaded, because INSTANCE is created eagerly.
     * PassengerApplication2 must already be set up by then, since each adapter takes its HTTP
     * client from it.
     */
    private PlacesAPI() {
        // SolraZo calls use the session interceptor, Foursquare the default one, and Google none.
        mRestAdapter = getRestAdapterWithInterceptorForPOI(PlacesAPIConstant.SOLRAZO_PLACES_URL_BASE);
        // create returns a proxy that implements the interface, so each interface method call
        // becomes an HTTP request on this adapter's endpoint with the session headers applied.
        mSolraZoPlacesService = mRestAdapter.create(ISolraZoPlacesAPI.class);
        mGoogleRestAdapter = getRestAdapter(PlacesAPIConstant.GOOGLE_PLACES_URL_BASE);
        mGooglePlacesService = mGoogleRestAdapter.create(IGooglePlacesAPI.class);
        mFoursquareRestAdapter = getRestAdapterWithInterceptor(PlacesAPIConstant.FOURSQUARE_PLACES_URL_BASE);
        mFoursquarePlacesService = mFoursquareRestAdapter.create(IFoursquarePlacesAPI.class);

    }

    /**
     * INSTANCE is built during class initialization, so the first call here is what runs the
     * constructor and the client setup behind it.
     */
    public static final synchronized PlacesAPI getInstance() {
        return INSTANCE;
    }

    private static RestAdapter.Builder createRestAdapterBuilder(String endPointUrl) {
        // Runs inside the constructor, so an empty base URL constant makes class initialization of
        // PlacesAPI fail and getInstance unusable.
        if (TextUtils.isEmpty(endPointUrl))
            throw new IllegalStateException("Endpoint should not be empty");

        // Full request and response logging only while appEnabled is set; otherwise Retrofit logs
        // nothing.
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(endPointUrl)
                .setLogLevel(PassengerApplication2.appEnabled ?
                        RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE);

        // Every adapter takes whatever client the application object returns, so timeouts or
        // interceptors configured on that client also apply to all place calls.
        OkHttpClient okHttpClient = PassengerApplication2.getInstance().getHttpClient();
        // Sets the OkClient on the builder through the instrumentation helper and hands back a
        // builder that the three factory methods below finish off.
        return RetrofitInstrumentation.setClient(builder, new OkClient(okHttpClient));
    }

    private static RestAdapter getRestAdapter(String endPointUrl) {
        // No request interceptor, so no extra headers are added; used for Google, whose key is
        // passed as a method argument instead.
        return createRestAdapterBuilder(endPointUrl).build();
    }

    private static RestAdapter getRestAdapterWithInterceptor(String endPointUrl) {
        // Adds the headers from HeaderUtils.defaultInterceptor to every request on this adapter.
        return createRestAdapterBuilder(endPointUrl)
                .setRequestInterceptor(HeaderUtils.defaultInterceptor())
                .build();
    }

    private static RestAdapter getRestAdapterWithInterceptorForPOI(String endPointUrl) {
        // Adds the headers from HeaderUtils.sessionInterceptor; the constructor uses this variant
        // only for the SolraZo service.
        return createRestAdapterBuilder(endPointUrl)
                .setRequestInterceptor(HeaderUtils.sessionInterceptor())
                .build();
    }

    /**
     * Entries in this map are never removed, and the same map is passed to every SolraZo call, so
     * a value set here rides on all later requests until it is overwritten.
     */
    public void setApsalarSessionId() {
        // The session id is read once, at call time; if the session changes later, this entry
        // keeps the old id until the method is called again.
        ADDITIONAL_QUERY.put("sessionID", Apsalar.getSessionId());
    }

    /**
     * Only stores values; they take effect on the next SolraZo call that sends ADDITIONAL_QUERY.
     */
    public void setAdditionalParamsPOI(String uid, String searchType) {
        // The uid is hashed with md5Hex before it goes into the map, so paxUID carries the hash
        // and not the value given here.
        ADDITIONAL_QUERY.put("paxUID", AnalyticsTracker.md5Hex(uid));
        // Besides riding on SolraZo calls, searchType is read back from the map by
        // getMostFrequentlyUsed.
        ADDITIONAL_QUERY.put("searchType", searchType);
    }

    /**
     * Call when you need to reset the endPoint url of SolraZo's Place API.
     * The purpose is to switch between different endpoint url during development or debug only.
     */
    public static final void resetEndpointDebug() {
        // Only has an effect while appEnabled is set. Only the SolraZo service is replaced; the
        // Google and Foursquare services keep their adapters.
        if (PassengerApplication2.appEnabled) {
            // Builds the adapter with the default interceptor, not the session one the constructor
            // uses for this endpoint.
            RestAdapter adapter = getRestAdapterWithInterceptor(PlacesAPIConstant.SOLRAZO_PLACES_URL_BASE);
            // Replaces the field on the shared instance; a call already issued keeps running on
            // the proxy it was made with.
            INSTANCE.mSolraZoPlacesService = adapter.create(ISolraZoPlacesAPI.class);
        }
    }

    /**
     * Posts exactly one SolraZoCalculateDistanceResponse per call, tagged with callingClassName
     * so subscribers can pick out their own reply. The one exception is the early return below.
     */
    public void calculateDistance(final double pickupLat, final double pickupLon, final double dropoffLat, final double dropoffLon, final long timestamp, final RouteOptimizer optimizer, final String distanceUnit, final String distanceScale, final String callingClassName) {
        // Nothing is posted here: without a name, subscribers could not tell whose reply it is.
        if (callingClassName == null || callingClassName.isEmpty())
            return;

        // Both ends are checked before any network work; a single bad pair is enough to skip the
        // request.
        boolean isPickupOk = LocationUtils.isValidLatLng(pickupLat, pickupLon);
        boolean isDropoffOk = LocationUtils.isValidLatLng(dropoffLat, dropoffLon);

        // Bad coordinates still produce one event, an empty response carrying only the calling
        // name, so a waiting subscriber is not left hanging.
        if (!isPickupOk || !isDropoffOk) {
            SolraZoCalculateDistanceResponse errorResponse = new SolraZoCalculateDistanceResponse();
            errorResponse.setCallingClassName(callingClassName);
            EventBus.post(errorResponse);
        } else {
            // Optimizer
            String optimizerName = null;
            // A null optimizer is sent as a null optimizer name; otherwise its serverValue is
            // sent.
            if (optimizer != null)
                optimizerName = optimizer.serverValue;

            // Each coordinate pair is sent as one string built by formatLatLng; unit, scale and
            // timestamp are passed through unchanged.
            mSolraZoPlacesService.calculateDistance(
                    LocationUtils.formatLatLng(pickupLat, pickupLon),
                    LocationUtils.formatLatLng(dropoffLat, dropoffLon),
                    timestamp,
                    optimizerName,
                    distanceUnit,
                    distanceScale,
                    new Callback<SolraZoCalculateDistanceResponse>() {
                        // Runs asynchronously on the callback thread Retrofit uses, not in the
                        // calling method.
                        @Override
                        public void success(SolraZoCalculateDistanceResponse result, Response response) {
                            // OK!
                            if (result == null)
                                result = new SolraZoCalculateDistanceResponse();
                            // A null body has already been swapped for an empty response, so this
                            // tag is always set and exactly one event reaches subscribers.
                            result.setCallingClassName(callingClassName);
                            EventBus.post(result);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Failed!
                            SolraZoCalculateDistanceResponse errorResponse = new SolraZoCalculateDistanceResponse();
                            errorResponse.setCallingClassName(callingClassName);
                            EventBus.post(errorResponse);
                        }
                    });
        }
    }

    /**
     * Resolves one coordinate to a single point of interest through the chosen backend and posts
     * one PlacesReverseGeocodeResponse per call, with the point left unset when input is bad, the
     * call fails or nothing is found.
     */
    public void reverseGeocode(final PlacesAPIType apiType, final PlacesAPIRequest request) {
        // One event object is created up front and captured by every callback below; each path
        // sets the type, maybe a point, then posts it once.
        final PlacesReverseGeocodeResponse responseBus = new PlacesReverseGeocodeResponse();
        responseBus.setRequest(request);

        // The request is attached to the event before this check, so even a rejected call reports
        // which request it answers.
        if (apiType == null || request == null
                || !LocationUtils.isValidLatLng(request.getRefLatitude(), request.getRefLongitude())) {
            // On this path the type may be null, since a null apiType is one of the rejected
            // cases.
            responseBus.setType(apiType);
            EventBus.post(responseBus);
        } else {
            // Falls back to GOOGLE_DEFAULT_LANGUAGE when the request has none; only the Google
            // branch sends it.
            String language = TextUtils.isEmpty(request.getLanguage()) ?
                    PlacesAPIConstant.GOOGLE_DEFAULT_LANGUAGE :
                    request.getLanguage();

            // Copied to final locals so the anonymous callbacks can use them to stamp results.
            final double latRef = request.getRefLatitude();
            final double lngRef = request.getRefLongitude();

            switch (apiType) {

                case FOURSQUARE:
                    // The String.valueOf(1) argument sits where getNearBy passes its result limit,
                    // so a single venue is requested.
                    mFoursquarePlacesService.reverseGeocode("FOURSQUARE_CLIENT_ID_PLACEHOLDER",
                            "FOURSQUARE_CLIENT_SECRET_PLACEHOLDER",
                            "20131020",
                            LocationUtils.formatLatLng(latRef, lngRef),
                            String.valueOf(1),
                            new Callback<FoursquarePlacesResponse>() {
                                @Override
                                public void success(FoursquarePlacesResponse response, Response response2) {
                                    // The type is set from the branch taken, not from apiType, so
                                    // subscribers see which backend answered.
                                    responseBus.setType(PlacesAPIType.FOURSQUARE);

                                    if (response != null) {
                                        // A missing envelope, missing venue list or empty list all
                                        // fall through to posting with no point.
                                        if (response.getResponse() != null && response.getResponse().getVenues() != null && !response.getResponse().getVenues().isEmpty()) {
                                            // Only the first venue is used; the cast assumes the
                                            // parsed venues are FoursquarePOI instances.
                                            FoursquarePOI foursquarePOI = (FoursquarePOI) response.getResponse().getVenues().get(0);
                                            // Stamps the reference coordinate onto the venue
                                            // before it is converted, so the posted point keeps
                                            // the position it was looked up from.
                                            foursquarePOI.addReferrenceLatLng(latRef, lngRef);
                                            responseBus.setPointOfInterest(foursquarePOI.getPointOfInterest());
                                        }
                                    }
                                    EventBus.post(responseBus);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // Failure details are dropped; the event goes out with only
                                    // its type and request set.
                                    responseBus.setType(PlacesAPIType.FOURSQUARE);
                                    EventBus.post(responseBus);
                                }
                            });
                    break;

                case GOOGLE:
                    // Sends a fixed pipe-separated list of place types and the literal "distance";
                    // only the first result is kept.
                    mGooglePlacesService.reverseGeocode(LocationUtils.formatLatLng(latRef, lngRef),
                            "airport|amusement_park|aquarium|atm|bank|bar|book_store|bus_station|cafe|campground|car_dealer|car_rental|casino|cemetery|church|city_hall|convenience_store|courthouse|department_store|embassy|fire_station|food|funeral_home|gas_station|geocode|grocery_or_supermarket|gym|hindu_temple|hospital|insurance_agency|jewelry_store|library|local_government_office|lodging|mosque|movie_theater|museum|night_club|park|parking|pharmacy|place_of_worship|police|post_office|restaurant|rv_park|school|shopping_mall|stadium|subway_station|synagogue|taxi_stand|train_station|university|zoo",
                            "distance",
                            "GOOGLE_API_KEY_PLACEHOLDER",
                            language,
                            new Callback<GooglePlacesResponse>() {
                                @Override
                                public void success(GooglePlacesResponse response, Response response2) {
                                    responseBus.setType(PlacesAPIType.GOOGLE);

                                    if (response != null) {
                                        if (response.getResults() != null && !response.getResults().isEmpty()) {
                                            // Takes the first result, cast to GooglePOI; later
                                            // results are discarded.
                                            GooglePOI googlePOI = (GooglePOI) response.getResults().get(0);
                                            googlePOI.addReferrenceLatLng(latRef, lngRef);
                                            responseBus.setPointOfInterest(googlePOI.getPointOfInterest());
                                        }
                                    }
                                    EventBus.post(responseBus);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // Failure details are dropped; the event carries only its type
                                    // and request.
                                    responseBus.setType(PlacesAPIType.GOOGLE);
                                    EventBus.post(responseBus);
                                }
                            });
                    break;

                case SOLRAZO:
                // Any type other than FOURSQUARE or GOOGLE goes to the SolraZo service.
                default:

                    // The shared ADDITIONAL_QUERY map is sent with this call, so its session, user
                    // and searchType entries ride along if they were set.
                    mSolraZoPlacesService.reverseGeocode(LocationUtils.formatLatLng(latRef, lngRef),
                            ADDITIONAL_QUERY,
                            new Callback<SolraZoReverseGeocodeResponse>() {
                                @Override
                                public void success(SolraZoReverseGeocodeResponse response, Response response2) {
                                    responseBus.setType(PlacesAPIType.SOLRAZO);

                                    // A null body and a body with no result are treated alike: no
                                    // point is set.
                                    SolraZoPOI solraZoPOI = response != null ? response.getResult() : null;
                                    if (solraZoPOI != null) {
                                        solraZoPOI.addReferrenceLatLng(latRef, lngRef);
                                        responseBus.setPointOfInterest(solraZoPOI.getPointOfInterest());
                                        // The uuid is copied only when a point came back, so an
                                        // empty answer posts no uuid.
                                        responseBus.setUuid(response.getUuid());
                                    }
                                    EventBus.post(responseBus);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // Failure details are dropped; the event carries only its type
                                    // and request.
                                    responseBus.setType(PlacesAPIType.SOLRAZO);
                                    EventBus.post(responseBus);
                                }
                            });
                    break;
            }
        }
    }

    /**
     * Lists places around the request's coordinate from the chosen backend and posts one
     * PlacesGetNearbyResponse per call, with the list left unset on bad input, failure or a
     * missing list.
     */
    public void getNearbyPlaces(final PlacesAPIType apiType, final PlacesAPIRequest request) {
        // Shared by all callbacks below, as in reverseGeocode; each path posts it exactly once.
        final PlacesGetNearbyResponse responseBus = new PlacesGetNearbyResponse();
        responseBus.setRequest(request);

        if (apiType == null || request == null
                || !LocationUtils.isValidLatLng(request.getRefLatitude(), request.getRefLongitude())) {
            responseBus.setType(apiType);
            EventBus.post(responseBus);
        } else {
            // A zero or negative limit becomes 20: a resultLimit of 0 or -5 sends 20, while 8
            // sends 8.
            final int limit = request.getResultLimit() <= 0 ? 20 : request.getResultLimit();

            String language = TextUtils.isEmpty(request.getLanguage()) ?
                    PlacesAPIConstant.GOOGLE_DEFAULT_LANGUAGE :
                    request.getLanguage();

            final double latRef = request.getRefLatitude();
            final double lngRef = request.getRefLongitude();

            switch (apiType) {

                case FOURSQUARE:
                    // The limit is sent as a string here; the Google branch does not send it at
                    // all.
                    mFoursquarePlacesService.getNearBy("FOURSQUARE_CLIENT_ID_PLACEHOLDER",
                            "FOURSQUARE_CLIENT_SECRET_PLACEHOLDER",
                            "20131020",
                            LocationUtils.formatLatLng(latRef, lngRef),
                            String.valueOf(limit),
                            new Callback<FoursquarePlacesResponse>() {
                                @Override
                                public void success(FoursquarePlacesResponse response, Response response2) {
                                    responseBus.setType(PlacesAPIType.FOURSQUARE);

                                    if (response != null) {
                                        // An empty venue list is still set on the event, unlike
                                        // reverseGeocode, so subscribers can tell "none found"
                                        // from a failure.
                                        if (response.getResponse() != null && response.getResponse().getVenues() != null)
                                            responseBus.setPointOfInterestList(addReferrenceLatLng(response.getResponse().getVenues(), latRef, lngRef));
                                    }
                                    EventBus.post(responseBus);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // Failure details are dropped; no list is set.
                                    responseBus.setType(PlacesAPIType.FOURSQUARE);
                                    EventBus.post(responseBus);
                                }
                            });
                    break;

                case GOOGLE:
                    // Fixed radius of 500 and the same type list as reverseGeocode; the result
                    // limit is not passed.
                    mGooglePlacesService.getNearBy(LocationUtils.formatLatLng(latRef, lngRef),
                            500,
                            "airport|amusement_park|aquarium|atm|bank|bar|book_store|bus_station|cafe|campground|car_dealer|car_rental|casino|cemetery|church|city_hall|convenience_store|courthouse|department_store|embassy|fire_station|food|funeral_home|gas_station|geocode|grocery_or_supermarket|gym|hindu_temple|hospital|insurance_agency|jewelry_store|library|local_government_office|lodging|mosque|movie_theater|museum|night_club|park|parking|pharmacy|place_of_worship|police|post_office|restaurant|rv_park|school|shopping_mall|stadium|subway_station|synagogue|taxi_stand|train_station|university|zoo",
                            "GOOGLE_API_KEY_PLACEHOLDER",
                            language,
                            new Callback<GooglePlacesResponse>() {
                                @Override
                                public void success(GooglePlacesResponse response, Response response2) {
                                    responseBus.setType(PlacesAPIType.GOOGLE);

                                    if (response != null) {
                                        // The whole result list is stamped in place and set, even
                                        // when empty.
                                        if (response.getResults() != null)
                                            responseBus.setPointOfInterestList(addReferrenceLatLng(response.getResults(), latRef, lngRef));
                                    }
                                    EventBus.post(responseBus);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // Failure details are dropped; no list is set.
                                    responseBus.setType(PlacesAPIType.GOOGLE);
                                    EventBus.post(responseBus);
                                }
                            });
                    break;

                case SOLRAZO:
                default:

                    // Sends the literal 10 alongside the limit and the shared query map.
                    mSolraZoPlacesService.getNearbyPoi(LocationUtils.formatLatLng(latRef, lngRef),
                            10,
                            limit,
                            ADDITIONAL_QUERY,
                            new Callback<SolraZoSearchResponse>() {
                                @Override
                                public void success(SolraZoSearchResponse response, Response response2) {
                                    responseBus.setType(PlacesAPIType.SOLRAZO);

                                    if (response != null) {
                                        if (response.getResult() != null) {
                                            // The uuid is copied only when a result list exists.
                                            responseBus.setPointOfInterestList(addReferrenceLatLng(response.getResult(), latRef, lngRef));
                                            responseBus.setUuid(response.getUuid());
                                        }
                                    }
                                    EventBus.post(responseBus);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // Failure details are dropped; no list is set.
                                    responseBus.setType(PlacesAPIType.SOLRAZO);
                                    EventBus.post(responseBus);
                                }
                            });
                    break;
            }
        }
    }

    /**
     * searchFor picks the SolraZo endpoint: 1 is pick-up, 2 is drop-off. It is ignored for
     * Foursquare and Google.
     */
    public void searchPlaces(final PlacesAPIType apiType, final PlacesAPIRequest request, final int searchFor) {
        // Also rejects an empty keyword, on top of the checks the other lookups make.
        final PlacesSearchResponse responseBus = new PlacesSearchResponse();
        responseBus.setRequest(request);

        if (apiType == null || request == null
                || !LocationUtils.isValidLatLng(request.getRefLatitude(), request.getRefLongitude())
                || TextUtils.isEmpty(request.getKeyword())) {
            // Rejected input still produces one event so callers waiting on it get an answer.
            responseBus.setType(apiType);
            EventBus.post(responseBus);
        } else {
            // A zero or negative limit becomes 20; only the SolraZo branch sends it.
            final int limit = request.getResultLimit() <= 0 ? 20 : request.getResultLimit();

            String language = TextUtils.isEmpty(request.getLanguage()) ?
                    PlacesAPIConstant.GOOGLE_DEFAULT_LANGUAGE :
                    request.getLanguage();

            final double latRef = request.getRefLatitude();
            final double lngRef = request.getRefLongitude();

            switch (apiType) {
                case FOURSQUARE:
                    // 100km
                    int radius = 100000;

                    String ll = null;
                    String intent = "global";
                    if (LocationUtils.isValidLatLng(latRef, lngRef)) {
                        ll = LocationUtils.formatLatLng(latRef, lngRef);
                        intent = "browse";
                    }

                    String keyword = request.getKeyword();

                    // The keyword is wrapped in literal double quotes: a keyword of cafe is sent
                    // as "cafe" with the quotes included.
                    mFoursquarePlacesService.search("FOURSQUARE_CLIENT_ID_PLACEHOLDER",
                            "FOURSQUARE_CLIENT_SECRET_PLACEHOLDER",
                            "20131020",
                            ll,
                            intent,
                            radius,
                            "\"" + keyword + "\"",
                            new Callback<FoursquarePlacesResponse>() {
                                @Override
                                public void success(FoursquarePlacesResponse response, Response response2) {
                                    // Venues, even an empty list, are stamped with the reference
                                    // coordinate before being set.
                                    responseBus.setType(PlacesAPIType.FOURSQUARE);

                                    if (response != null) {
                                        if (response.getResponse() != null && response.getResponse().getVenues() != null)
                                            responseBus.setPointOfInterestList(addReferrenceLatLng(response.getResponse().getVenues(), latRef, lngRef));
                                    }
                                    EventBus.post(responseBus);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // Failure details are dropped; no list is set.
                                    responseBus.setType(PlacesAPIType.FOURSQUARE);
                                    EventBus.post(responseBus);
                                }
                            });
                    break;

                case GOOGLE:
                    // 50km
                    int searchRadius = 50000;

                    String searchKeyword = request.getKeyword();

                    // Sends a 50000 radius, the shared type list and the keyword wrapped in double
                    // quotes, as in the Foursquare branch.
                    mGooglePlacesService.search(LocationUtils.formatLatLng(latRef, lngRef),
                            searchRadius,
                            "airport|amusement_park|aquarium|atm|bank|bar|book_store|bus_station|cafe|campground|car_dealer|car_rental|casino|cemetery|church|city_hall|convenience_store|courthouse|department_store|embassy|fire_station|food|funeral_home|gas_station|geocode|grocery_or_supermarket|gym|hindu_temple|hospital|insurance_agency|jewelry_store|library|local_government_office|lodging|mosque|movie_theater|museum|night_club|park|parking|pharmacy|place_of_worship|police|post_office|restaurant|rv_park|school|shopping_mall|stadium|subway_station|synagogue|taxi_stand|train_station|university|zoo",
                            "\"" + searchKeyword + "\"",
                            "GOOGLE_API_KEY_PLACEHOLDER",
                            language,
                            new Callback<GooglePlacesResponse>() {
                                @Override
                                public void success(GooglePlacesResponse response, Response response2) {
                                    responseBus.setType(PlacesAPIType.GOOGLE);

                                    if (response != null) {
                                        if (response.getResults() != null)
                                            responseBus.setPointOfInterestList(addReferrenceLatLng(response.getResults(), latRef, lngRef));
                                    }
                                    // Posted whether or not results were set, so one event goes
                                    // out per success.
                                    EventBus.post(responseBus);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // Failure details are dropped; no list is set.
                                    responseBus.setType(PlacesAPIType.GOOGLE);
                                    EventBus.post(responseBus);
                                }
                            });
                    break;

                case SOLRAZO:
                default:

                    // Maps the request's sort code: 1 sends "distance", 2 sends "both", and any
                    // other value leaves it null.
                    String sortBy = null;
                    switch (request.getSortBy()) {
                        case 1:
                            sortBy = "distance";
                            break;

                        case 2:
                            sortBy = "both";
                            break;
                    }

                    // One callback serves both endpoints below, so pick-up and drop-off results
                    // are handled the same way.
                    Callback<SolraZoSearchResponse> callback = new Callback<SolraZoSearchResponse>() {
                        @Override
                        public void success(SolraZoSearchResponse response, Response response2) {
                            responseBus.setType(PlacesAPIType.SOLRAZO);

                            if (response != null) {
                                if (response.getResult() != null) {
                                    // The list is stamped with the reference coordinate in place
                                    // before it is set on the event.
                                    responseBus.setPointOfInterestList(addReferrenceLatLng(response.getResult(), latRef, lngRef));
                                    responseBus.setUuid(response.getUuid());
                                }
                            }
                            EventBus.post(responseBus);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            responseBus.setType(PlacesAPIType.SOLRAZO);
                            EventBus.post(responseBus);
                        }
                    };

                    // For any searchFor other than 1 or 2, no request is sent and no event is
                    // posted.
                    switch (searchFor) {
                        // pick-up
                        case 1:
                            // The keyword goes unquoted here, unlike the Foursquare and Google
                            // branches.
                            mSolraZoPlacesService.searchPickUp(LocationUtils.formatLatLng(latRef, lngRef),
                                    request.getKeyword(),
                                    limit,
                                    sortBy,
                                    ADDITIONAL_QUERY,
                                    callback);
                            break;

                        // drop-off
                        case 2:
                            // Same arguments as the pick-up call; only the endpoint differs.
                            mSolraZoPlacesService.searchDropOff(LocationUtils.formatLatLng(latRef, lngRef),
                                    request.getKeyword(),
                                    limit,
                                    sortBy,
                                    ADDITIONAL_QUERY,
                                    callback);
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Returns without a request when uid, displayedOn or poiInfo is empty; selectedRank is sent as
     * given.
     */
    public void sendPoiSelectionForDataLogging(String uid, String displayedOn, String poiInfo, int selectedRank) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(displayedOn) || TextUtils.isEmpty(poiInfo))
            return;

        // The uid is sent as given, while ADDITIONAL_QUERY may also carry the hashed paxUID from
        // setAdditionalParamsPOI.
        mSolraZoPlacesService.sendPoiSelectionForDataLogging(uid,
                displayedOn,
                poiInfo,
                selectedRank,
                ADDITIONAL_QUERY,
                new Callback<Object>() {

                    // The outcome is ignored: nothing is posted on success or failure.
                    @Override
                    public void success(Object object, Response response) {

                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
    }

    /**
     * Changes each point in place and returns the same list object; a null list returns null and
     * an empty list comes back empty. The lock is the class object, so concurrent callbacks stamp
     * their lists one at a time.
     */
    protected static final synchronized List<? extends AbstractPointOfInterest> addReferrenceLatLng(final List<? extends AbstractPointOfInterest> pois, final double latRef, final double lngRef) {
        if (pois == null)
            return null;

        for (AbstractPointOfInterest poi : pois)
            poi.addReferrenceLatLng(latRef, lngRef);

        return pois;
    }

    /**
     * Returns the HTTP status as text, such as "404". When getStatus cannot be read, for example
     * when there is no response, the exception is logged and "?" is returned.
     */
    private String getRetrofitErrorStatusCode(RetrofitError error) {
        String statusCode;

        try {
            statusCode = String.valueOf(error.getResponse().getStatus());
        } catch (Exception e) {
            Logger.error(TAG, "Exception in get the value. Message: " + e.getMessage());
            statusCode = "?";
        }

        return statusCode;
    }

    /**
     * Posts one PlacesFrequentlyResponse per call: an unauthorized event when there is no session
     * id, otherwise the outcome of the request.
     */
    public void getMostFrequentlyUsed(LatLng latLng, int count) {
        // The session id from UserPrefs2 is what goes out as the paxUid argument.
        String paxUid = UserPrefs2.getInstance().getSessionId();
        if (TextUtils.isEmpty(paxUid)) {
            PlacesFrequentlyResponse errorResponse = new PlacesFrequentlyResponse();
            errorResponse.setUnauthorized();

            EventBus.post(errorResponse);
            return;
        }

        // Uses plain double-to-string concatenation rather than formatLatLng: 1.5, 103.8 gives
        // "1.5,103.8", and a null latLng sends an empty string.
        String ll = latLng != null ? latLng.latitude + "," + latLng.longitude : "";
        // Null if setAdditionalParamsPOI has not run yet.
        String searchType = ADDITIONAL_QUERY.get("searchType");
        mSolraZoPlacesService.getMostFrequentlyUsed(ll, paxUid, searchType, null, count, new Callback<PlacesFrequentlyResponse>() {
            @Override
            public void success(PlacesFrequentlyResponse placesFrequentlyResponse, Response response) {
                // A null body becomes an empty response so a subscriber still receives one event.
                if (placesFrequentlyResponse == null)
                    placesFrequentlyResponse = new PlacesFrequentlyResponse();

                // The raw Retrofit Response is attached so subscribers can inspect it.
                placesFrequentlyResponse.setResponse(response);
                EventBus.post(placesFrequentlyResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                PlacesFrequentlyResponse errorResponse = new PlacesFrequentlyResponse();
                // The RetrofitError is attached, so subscribers can tell this failure from an
                // empty success.
                errorResponse.setResponse(error);
                EventBus.post(errorResponse);
            }
        });
    }

    /**
     * Same contract as getMostFrequentlyUsed: no session id means an unauthorized event and no
     * request. Otherwise exactly one SolraZoPredictResponse is posted.
     */
    public void predict(String input, float distance) {
        // Same check as getMostFrequentlyUsed: an empty session id means no request.
        String paxUid = UserPrefs2.getInstance().getSessionId();
        if (TextUtils.isEmpty(paxUid)) {
            SolraZoPredictResponse errorResponse = new SolraZoPredictResponse();
            errorResponse.setUnauthorized();

            EventBus.post(errorResponse);
            return;
        }

        // The input and distance go out as given, with null in the third position.
        mSolraZoPlacesService.predict(input, paxUid, null, distance, new Callback<SolraZoPredictResponse>() {
            @Override
            public void success(SolraZoPredictResponse solraZoPredictResponse, Response response) {
                if (solraZoPredictResponse == null)
                    solraZoPredictResponse = new SolraZoPredictResponse();

                // A null body has just been replaced, so the Response is always attached and one
                // event is posted.
                solraZoPredictResponse.setResponse(response);
                EventBus.post(solraZoPredictResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                SolraZoPredictResponse errorResponse = new SolraZoPredictResponse();
                // The error is kept on the event, unlike the place lookups above, which drop it.
                errorResponse.setResponse(error);
                EventBus.post(errorResponse);
            }
        });
    }
}
