package com.solrazo.passenger.rest;

import android.location.Location;

import com.solrazo.passenger.preferences.DeviceInfo;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.rest.model.DriverPictureUrlResponse;

import java.util.List;

/**
 * Passenger-side API calls. Only getDriverPictureUrl and registerGCMToken hand a result back to
 * the caller; every other method returns nothing.
 */
public interface GrabPassengerAPI {
    void activateProfile(String str, String str2, int country, String activationCode);

    void cancelBooking(String bookingId, List<Integer> responseIds, String comment);

    void completeBooking(String bookingId);

    void completeEditProfile(String activationCode);

    void createBooking(Booking booking, boolean isILikeItFast, String str);

    void editBookingTag(Booking booking);

    void editProfile(String str, String str2, int country, String str3, String str4, String str5);

    void getAnnouncement(Location location);

    void getAvailableTaxiType(double latitude, double longitude, String zone);

    void getBookingDetails(String bookingId);

    /**
     * The parameters are boxed, so either one may be passed as null, unlike the primitive
     * parameters elsewhere.
     */
    void getBookingHistory(Long lastPickupTime, Integer maxCount);

    void getCancelReason();

    /**
     * Unlike most members, this returns its response directly to the caller.
     */
    DriverPictureUrlResponse getDriverPictureUrl(String driverId);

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

    void rateDriver(String bookingId, int rating, String comment, List<String> responseIds);

    /**
     * The boolean result is the only value the caller gets back from registration.
     */
    boolean registerGCMToken();

    void registerProfile(String phoneNumber, String str2, int country, String str3, String email, String referralCode, String str6);

    void requestProfileActivationCall(String str, String str2, int country);

    void requestProfileActivationSms(String str, String str2, int country);

    void requestSupplyPooling(Booking booking);

    void sendPaxLocUpdate(String bookingId, Location location);

    void setApplicationVersion(String applicationVersion);

    void setDeviceToken(String deviceToken);

    void setTrackingPayload(DeviceInfo deviceInfo);

    void trackDriver(String bookingId);

    void unregisterGCMToken();

    void verifyPromoCode(String str, long pickupTime, String str2, String str3, double latitude, double longitude, String str4, String str5, double dropOffLatitude, double dropOffLongitude, boolean isAdvanced, String str6, double d5, String str7, String str8, String promoCode);

    void verifyReferralCode(String sessionId, String profileId, String referralCode);
}
