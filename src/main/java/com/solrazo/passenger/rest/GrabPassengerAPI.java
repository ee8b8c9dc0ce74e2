/*
 * Declares the passenger operations for profile registration and activation, bookings, drivers,
 * fares, promotions and device registration. All but two methods return void, so the call itself
 * gives the caller no result. getDriverPictureUrl returns a response object and registerGCMToken
 * returns a boolean. The profile methods share the same three leading parameters: phone number,
 * country ISO code and integer country.
 */
package com.solrazo.passenger.rest;

import android.location.Location;

import com.solrazo.passenger.preferences.DeviceInfo;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.rest.model.DriverPictureUrlResponse;

import java.util.List;

public interface GrabPassengerAPI {
    /**
     * Takes the same phone, ISO and country values as the activation request methods, plus the
     * activation code.
     */
    void activateProfile(String phoneNumber, String countryIso, int country, String activationCode);

    void cancelBooking(String bookingId, List<Integer> responseIds, String comment);

    void completeBooking(String bookingId);

    /**
     * Takes only the activation code; the phone details are not passed again here.
     */
    void completeEditProfile(String activationCode);

    void createBooking(Booking booking, boolean isILikeItFast, String corporateId);

    void editBookingTag(Booking booking);

    void editProfile(String phoneNumber, String countryIso, int country, String name, String email, String facebookAccessToken);

    void getAnnouncement(Location location);

    void getAvailableTaxiType(double latitude, double longitude, String zone);

    void getBookingDetails(String bookingId);

    /**
     * Both arguments are boxed, so callers can pass null for either the last pickup time or the
     * count.
     */
    void getBookingHistory(Long lastPickupTime, Integer maxCount);

    void getCancelReason();

    DriverPictureUrlResponse getDriverPictureUrl(String driverId);

    /**
     * Coordinates are passed as separate pickup and drop-off latitude and longitude values. The
     * distance is in kilometres, and keywords and addresses are given per end.
     */
    void getEstimatedFare(double distanceInKM, double pickupLatitude, double pickupLongitude, double dropOffLatitude, double dropOffLongitude, long pickupTime, String taxiTypeId, String pickUpKeywords, String pickupAddress, String dropOffKeywords, String dropOffAddress, boolean isAdvance, long fareEstimatedTime);

    void getFeatureList();

    void getNearbyTaxiDriver(double latitude, double longitude, TaxiType taxiType);

    void getPassengerCorporates();

    void getPassengerFeatures(Location location);

    void getPendingBooking();

    void getProfileActivationMethods(String registeredProfileId);

    void getRateDriverMcqList();

    void getReferralCode();

    void locateDriver(String bookingId);

    /**
     * Response ids here are strings, while cancelBooking takes its response ids as integers.
     */
    void rateDriver(String bookingId, int rating, String comment, List<String> responseIds);

    /**
     * The only void-free registration call: the boolean lets callers branch on the outcome at
     * once.
     */
    boolean registerGCMToken();

    void registerProfile(String phoneNumber, String countryIso, int country, String name, String email, String referralCode, String facebookAccessToken);

    void requestProfileActivationCall(String phoneNumber, String countryIso, int country);

    void requestProfileActivationSms(String phoneNumber, String countryIso, int country);

    void requestSupplyPooling(Booking booking);

    /**
     * Sends a single Location for one booking id; repeated updates need repeated calls.
     */
    void sendPaxLocUpdate(String bookingId, Location location);

    void setApplicationVersion(String applicationVersion);

    void setDeviceToken(String deviceToken);

    void setTrackingPayload(DeviceInfo deviceInfo);

    void trackDriver(String bookingId);

    void unregisterGCMToken();

    /**
     * Carries the whole trip as well as the code: tip, remarks, taxi type and payment type.
     */
    void verifyPromoCode(String phoneNumber, long pickupTime, String pickUpKeywords, String pickUpAddress, double latitude, double longitude, String dropOffKeywords, String dropOffAddress, double dropOffLatitude, double dropOffLongitude, boolean isAdvanced, String remarks, double tip, String taxiTypeId, String paymentTypeId, String promoCode);

    /**
     * Takes the session id explicitly, unlike the other methods here.
     */
    void verifyReferralCode(String sessionId, String profileId, String referralCode);
}
