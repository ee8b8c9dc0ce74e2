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
    void activateProfile(String str, String str2, int i, String str3);

    void cancelBooking(String str, List<Integer> list, String str2);

    void completeBooking(String str);

    void completeEditProfile(String str);

    void createBooking(Booking booking, boolean z, String str);

    void editBookingTag(Booking booking);

    void editProfile(String str, String str2, int i, String str3, String str4, String str5);

    void getAnnouncement(Location location);

    void getAvailableTaxiType(double d, double d2, String str);

    void getBookingDetails(String str);

    /**
     * The parameters are boxed, so either one may be passed as null, unlike the primitive
     * parameters elsewhere.
     */
    void getBookingHistory(Long l, Integer num);

    void getCancelReason();

    /**
     * Unlike most members, this returns its response directly to the caller.
     */
    DriverPictureUrlResponse getDriverPictureUrl(String str);

    void getEstimatedFare(double d, double d2, double d3, double d4, double d5, long j, String str, String str2, String str3, String str4, String str5, boolean z, long j2);

    void getFeatureList();

    void getNearbyTaxiDriver(double d, double d2, TaxiType taxiType);

    void getPassengerCorporates();

    void getPassengerFeatures(Location location);

    void getPendingBooking();

    void getProfileActivationMethods(String str);

    void getRateDriverMcqList();

    void getReferralCode();

    void locateDriver(String str);

    void rateDriver(String str, int i, String str2, List<String> list);

    /**
     * The boolean result is the only value the caller gets back from registration.
     */
    boolean registerGCMToken();

    void registerProfile(String str, String str2, int i, String str3, String str4, String str5, String str6);

    void requestProfileActivationCall(String str, String str2, int i);

    void requestProfileActivationSms(String str, String str2, int i);

    void requestSupplyPooling(Booking booking);

    void sendPaxLocUpdate(String str, Location location);

    void setApplicationVersion(String str);

    void setDeviceToken(String str);

    void setTrackingPayload(DeviceInfo deviceInfo);

    void trackDriver(String str);

    void unregisterGCMToken();

    void verifyPromoCode(String str, long j, String str2, String str3, double d, double d2, String str4, String str5, double d3, double d4, boolean z, String str6, double d5, String str7, String str8, String str9);

    void verifyReferralCode(String str, String str2, String str3);
}
