/*
 * Measures how long named user flows take and turns each measurement into an AnalyticsData event.
 * Each start method records System.nanoTime() under the key "category:timingName". The matching
 * end method looks up that key, computes elapsed milliseconds, removes the key and builds both an
 * analytics timing hit and a JSON payload through AnalyticsTracker helpers. An end with no prior
 * start returns null, and a start repeated before its end overwrites the earlier time. The map is
 * the only shared state, guarded by synchronizing markStart and buildEvent on the tracker
 * instance.
 */
package com.solrazo.passenger.analytics;

import com.google.android.gms.analytics.HitBuilders;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class TimingTracker {

    /**
     * Holds one entry per running timing; an entry leaves only when buildEvent consumes it, so a
     * start with no end stays until the next start of the same key replaces it.
     */
    private Map<String, Long> startTimes = new HashMap<String, Long>();

    private synchronized void markStart(final String category, final String timingName) {
        // For example, ("TIMING_BOOKING", "LOAD_TAXI_TYPE") is stored under
        // "TIMING_BOOKING:LOAD_TAXI_TYPE"; the end call must build the same string, so both halves
        // of a pair must pass identical category and name.
        final String eventName = category + ":" + timingName;
        startTimes.put(eventName, System.nanoTime());
    }

    private synchronized AnalyticsData buildEvent(final String category, final String timingName,
                                                  final String... extras) {

        final String eventName = category + ":" + timingName;
        // elapsedMillis runs inside this synchronized method, so its two map reads cannot
        // interleave with another thread's start or end.
        final Long diffMillis = elapsedMillis(eventName);

        // diff is null when the specified start time is not available
        if (diffMillis == null) {
            return null;
        }

        // Removing the entry makes each start good for one event: a second end call returns null
        // instead of timing again from the old start.
        startTimes.remove(eventName);

        // GA hitbuilder
        final HitBuilders.TimingBuilder timingBuilder = new HitBuilders.TimingBuilder();
        timingBuilder.setCategory(category);
        timingBuilder.setVariable(timingName);

        // Extras become the hit's label only when at least one is given, so timings without extras
        // send no label.
        if (extras != null && extras.length > 0) {
            timingBuilder.setLabel(AnalyticsTracker.buildQuery(extras));
        }

        // The builder's value is the elapsed milliseconds.
        timingBuilder.setValue(diffMillis.longValue());

        final Map<String, String> gaData = timingBuilder.build();

        // The JSON form takes the same elapsed value and extras, so both payloads describe one
        // measurement.
        final JSONObject apsalarData = AnalyticsTracker.buildEventJson(diffMillis, extras);

        final AnalyticsData objData = new AnalyticsData(eventName, gaData, apsalarData);

        return objData;
    }

    private Long elapsedMillis(final String timingName) {

        // Returns null for a key with no stored start, and buildEvent passes that on as its own
        // null result.
        if (startTimes == null || startTimes.get(timingName) == null) {
            return null;
        }

        long now = System.nanoTime();
        long start = startTimes.get(timingName);

        // Truncates toward zero: a start at 1,000,000,000 ns and a now of 3,500,400,000 ns give
        // 2,500,400,000 ns, reported as 2500 ms; anything under one millisecond gives 0.
        Long diff = TimeUnit.NANOSECONDS.toMillis(now - start);

        return diff;
    }

    protected void startSplashAnnouncement() {
        markStart("TIMING_SPLASH", "ANNOUNCEMENT");
    }

    /**
     * The announcement text becomes the single extra, so it is sent as the hit's label.
     */
    protected AnalyticsData endSplashAnnouncement(String announcement) {
        return buildEvent("TIMING_SPLASH", "ANNOUNCEMENT",
                announcement);
    }

    protected void startSplashError() {
        markStart("TIMING_SPLASH", "ERROR");
    }

    protected AnalyticsData endSplashError(int errorCode) {
        // An error code of 404 is sent as the extra "404".
        return buildEvent("TIMING_SPLASH", "ERROR",
                String.valueOf(errorCode));
    }

    protected void startLoadTaxiType() {
        markStart("TIMING_BOOKING", "LOAD_TAXI_TYPE");
    }

    protected void startAllocationFail() {
        markStart("TIMING_ALLOCATION", "FAIL");
    }

    protected void startBookingDetailsConfirm() {
        markStart("TIMING_BOOKING_DETAILS", "CONFIRM");
    }

    protected AnalyticsData endBookingDetailsConfirm() {
        return buildEvent("TIMING_BOOKING_DETAILS", "CONFIRM");
    }

    /**
     * Public, unlike the other start and end methods, which are protected and so reachable only
     * from this package and from subclasses.
     */
    public void startBookingNext() {
        markStart("TIMING_BOOKING_NEXT", "NEXT");
    }

    protected AnalyticsData endBookingNext() {
        return buildEvent("TIMING_BOOKING_NEXT", "NEXT");
    }

    /**
     * Closes the same "TIMING_ALLOCATION:FAIL" key that startAllocationFail opens, so the two form
     * a pair.
     */
    protected AnalyticsData endSummaryAvg() {
        return buildEvent("TIMING_ALLOCATION", "FAIL");
    }

    protected void startPaxBookingTiming() {
        markStart("HITCH_PAX_BOOKING", "PAX_BOOKING_TIMING");
    }

    protected AnalyticsData endPaxBookingTiming(String gsId) {
        return buildEvent("HITCH_PAX_BOOKING", "PAX_BOOKING_TIMING", gsId);
    }

    protected void startAllocationSuccess() {
        markStart("TIMING_ALLOCATION", "SUCCESS");
    }

    protected AnalyticsData endAllocationSuccess() {
        return buildEvent("TIMING_ALLOCATION", "SUCCESS");
    }

    protected void startGrabPayWebpage() {
        markStart("TIMING_GRABPAY", "LOAD_WEBPAGE");
    }

    protected AnalyticsData endGrabPayWebpage() {
        return buildEvent("TIMING_GRABPAY", "LOAD_WEBPAGE");
    }

    protected void startRegistration() {
        markStart("TIMING_REGISTRATION", "REGISTRATION");
    }

    protected AnalyticsData endRegistration() {
        return buildEvent("TIMING_REGISTRATION", "REGISTRATION");
    }

    protected void startActivation() {
        markStart("TIMING_ACTIVATION", "ACTIVATION");
    }

    protected AnalyticsData endActivation() {
        return buildEvent("TIMING_ACTIVATION", "ACTIVATION");
    }

    protected void startRegistrationActivation() {
        markStart("TIMING_REGISTRATION_ACTIVATION",
                "FULL");
    }

    protected AnalyticsData endRegistrationActivation() {
        return buildEvent("TIMING_REGISTRATION_ACTIVATION",
                "FULL");
    }

    protected void startPoiPickupSelection() {
        markStart("TIMING_POI_PICKUP", "SELECTION");
    }

    /**
     * Extras go in the order type, ID, name, position; type 2, ID 17, name "Mall" and position 0
     * give the extras "2", "17", "Mall", "0".
     */
    protected AnalyticsData endPoiPickupSelection(int poiType, int poiId, String poiName, int position) {
        return buildEvent("TIMING_POI_PICKUP",
                "SELECTION", String.valueOf(poiType), String.valueOf(poiId),
                poiName, String.valueOf(position));
    }

    protected void startPoiDropoffSelection() {
        markStart("TIMING_POI_DROPOFF", "SELECTION");
    }

    /**
     * Uses the same extras as endPoiPickupSelection but its own category, so pickup and dropoff
     * timings can run at the same time.
     */
    protected AnalyticsData endPoiDropoffSelection(int poiType, int poiId, String poiName, int position) {
        return buildEvent("TIMING_POI_DROPOFF",
                "SELECTION", String.valueOf(poiType), String.valueOf(poiId),
                poiName, String.valueOf(position));
    }

    //Start hitch timings
    protected void startHitchSelectDriver() {
        markStart("HITCH_ACTIVATE_SIGN_UP", "SELECT_DRIVER");
    }

    protected AnalyticsData endHitchSelectDriver(String driverSelection) {
        return buildEvent("HITCH_ACTIVATE_SIGN_UP",
                "SELECT_DRIVER", driverSelection);
    }

    /**
     * SELECT_PAX and SELECT_DRIVER share a category but differ by name, so both timings can run at
     * once without overwriting each other.
     */
    protected void startHitchSelectPax() {
        markStart("HITCH_ACTIVATE_SIGN_UP", "SELECT_PAX");
    }

    protected AnalyticsData endHitchSelectPax(String paxSelection) {
        return buildEvent("HITCH_ACTIVATE_SIGN_UP",
                "SELECT_PAX", paxSelection);
    }

    protected void startHitchPickupTime() {
        markStart("HITCH_PAX_HOME_SCREEN",
                "SELECT_PICKUP_TIME");
    }

    protected AnalyticsData endHitchPickupTime() {
        return buildEvent("HITCH_PAX_HOME_SCREEN",
                "SELECT_PICKUP_TIME");
    }

    /**
     * Several timings share the HITCH_PAX_HOME_SCREEN category but differ by name, so each keeps
     * its own start time.
     */
    protected void startHitchPassengerScreen() {
        markStart("HITCH_PAX_HOME_SCREEN",
                "HITCH_ACTION_PASSENGER_SCREEN_TIME");
    }

    protected AnalyticsData endHitchPassengerScreen() {
        return buildEvent("HITCH_PAX_HOME_SCREEN",
                "HITCH_ACTION_PASSENGER_SCREEN_TIME");
    }

    protected void startPaxHomeScreenAvg() {
        markStart("HITCH_PAX_HOME_SCREEN",
                "PAX_HOME_SCREEN_AVG_TIMING");
    }

    protected AnalyticsData endPaxHomeScreenAvg(String category) {
        return buildEvent("HITCH_PAX_HOME_SCREEN",
                "PAX_HOME_SCREEN_AVG_TIMING", category);
    }

    protected void startDriverHomeScreenAvg() {
        markStart("HITCH_DRIVER_HOME_SCREEN",
                "DRIVER_HOME_SCREEN_AVG_TIMING");
    }

    protected AnalyticsData endDriverHomeScreenAvg() {
        return buildEvent("HITCH_DRIVER_HOME_SCREEN",
                "DRIVER_HOME_SCREEN_AVG_TIMING");
    }

    protected void startHitchPressCreate() {
        markStart("HITCH_DRIVER_HOME_SCREEN",
                "HITCH_ACTION_PRESS_CREATE_TIME");
    }

    protected AnalyticsData endHitchPressCreate() {
        return buildEvent("HITCH_DRIVER_HOME_SCREEN",
                "HITCH_ACTION_PRESS_CREATE_TIME");
    }

    protected void startCreateRouteSelectTime() {
        markStart("HITCH_CREATE_ROUTE_SCREEN",
                "SELECT_TIME");
    }

    protected AnalyticsData endCreateRouteSelectTime() {
        return buildEvent("HITCH_CREATE_ROUTE_SCREEN",
                "SELECT_TIME");
    }

    protected void startCreateRouteAvg() {
        markStart("HITCH_CREATE_ROUTE_SCREEN",
                "CREATE_ROUTE_SCREEN_AVG_TIMING");
    }

    protected AnalyticsData endCreateRouteAvg() {
        return buildEvent("HITCH_CREATE_ROUTE_SCREEN",
                "CREATE_ROUTE_SCREEN_AVG_TIMING");
    }

    protected void startCreateRouteTiming() {
        markStart("HITCH_CREATE_ROUTE_SCREEN",
                "CREATE_ROUTE_SCREEN_CREATE_ROUTE_TIMING");
    }

    /**
     * The int category is sent as text, so 3 becomes the extra "3".
     */
    protected AnalyticsData endCreateRouteTiming(int category) {
        return buildEvent("HITCH_CREATE_ROUTE_SCREEN",
                "CREATE_ROUTE_SCREEN_CREATE_ROUTE_TIMING", String.valueOf(category));
    }

    protected void startPaxDriverTrackingAvg(String paxDriver) {
        markStart("HITCH_PAX_DRIVER_TRACKING",
                "PAX_DRIVER_TRACKING_AVG_TIMING");
    }

    /**
     * bookingId and then driverId become the extras, in that order.
     */
    protected AnalyticsData endPaxDriverTrackingAvg(String bookingId, String driverId) {
        return buildEvent("HITCH_PAX_DRIVER_TRACKING",
                "PAX_DRIVER_TRACKING_AVG_TIMING", bookingId, driverId);
    }

    protected void startCancelBooking(String bookingId) {
        markStart("HITCH_PAX_DRIVER_TRACKING",
                "CANCEL_BOOKING_TIMING");
    }

    protected AnalyticsData endCancelBooking(String bookingId, String driverId) {
        return buildEvent("HITCH_PAX_DRIVER_TRACKING",
                "CANCEL_BOOKING_TIMING", bookingId, driverId);
    }

    protected void startPaxWaitingAvg() {
        markStart("HITCH_PAX_DRIVER_DETAILS",
                "PAX_WAITING_AVG_TIMING");
    }

    protected AnalyticsData endPaxWaitingAvg(String bookingId) {
        return buildEvent("HITCH_PAX_DRIVER_DETAILS",
                "PAX_WAITING_AVG_TIMING", bookingId);
    }

    protected void startPaxDriverDetailsAvg() {
        markStart("HITCH_PAX_WAITING",
                "PAX_DRIVER_DETAILS_AVG_TIMING");
    }

    protected AnalyticsData endPaxDriverDetailsAvg(String bookingId) {
        return buildEvent("HITCH_PAX_WAITING",
                "PAX_DRIVER_DETAILS_AVG_TIMING", bookingId);
    }

    protected void startBankingAvg() {
        markStart("HITCH_BANKING", "BANKING_AVG_TIMING");
    }

    protected AnalyticsData endBankingAvg() {
        return buildEvent("HITCH_BANKING",
                "BANKING_AVG_TIMING");
    }

    protected void startReviewAvg() {
        markStart("HITCH_REVIEW", "REVIEW_AVG_TIMING");
    }

    protected AnalyticsData endReviewAvg() {
        return buildEvent("HITCH_REVIEW",
                "REVIEW_AVG_TIMING");
    }

    protected void startSignupSuccess() {
        markStart("HITCH_DRIVER_SINGUP",
                "SIGNUP_SUCCESS_TIMING");
    }

    protected AnalyticsData endSignupSuccess() {
        return buildEvent("HITCH_DRIVER_SINGUP",
                "SIGNUP_SUCCESS_TIMING");
    }

    /**
     * Resets the start time of eight booking, registration, allocation and splash timings to now
     * without removing them, so their next end measures from this call. Any of the eight not yet
     * started gets an entry, so its end returns an event rather than null. Hitch, POI and other
     * timings keep their starts.
     */
    protected void flushAll() {
        startBookingDetailsConfirm();
        startBookingNext();
        startAllocationSuccess();
        startAllocationFail();
        startRegistration();
        startActivation();
        startSplashAnnouncement();
        startSplashError();
    }

}
