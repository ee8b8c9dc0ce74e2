/*
 * Records, for one booking, the assigned driver's id, name and taxi type, the passenger's
 * coordinates, and the passenger device's model and OS version. It is built only through create,
 * and only the passenger latitude and longitude have getters.
 */
package com.solrazo.experiment.eta.model;

import android.os.Build;

import com.google.android.gms.maps.model.LatLng;
import com.solrazo.passenger.model.Driver;

@SuppressWarnings("unused")
public class TrackingSummary {
    private static final String ANDROID_TAG = "Android";

    private final String bookingId;

    private final String driverId;

    private final String driverName;

    private final String driverTaxiTypeId;

    private final double paxLat;

    private final double paxLng;

    private final String paxPhoneModel;

    private final String paxPhoneOS;

    private final String paxPhoneOSVersion;

    public static TrackingSummary create(Driver driver, LatLng paxLatLng,String bookingId) {
        return new TrackingSummary(driver, paxLatLng,bookingId);
    }

    public double getPaxLat() {
        return paxLat;
    }


    public double getPaxLng() {
        return paxLng;
    }


    /**
     * Both driver and paxLatLng must be non-null. The latitude and longitude are copied out of
     * LatLng as primitive doubles.
     */
    private TrackingSummary(Driver driver,LatLng paxLatLng, String bookingId){
        this.bookingId = bookingId;
        driverId = driver.getId();
        driverName = driver.getName();
        driverTaxiTypeId = driver.getTaxiTypeId();
        this.paxLat = paxLatLng.latitude;
        this.paxLng = paxLatLng.longitude;
        // Device details are read from android.os.Build when the object is built. The OS name is
        // always the fixed Android tag.
        paxPhoneModel = android.os.Build.MODEL;
        paxPhoneOS = ANDROID_TAG;
        paxPhoneOSVersion = Build.VERSION.RELEASE;
    }


}
