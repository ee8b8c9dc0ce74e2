/*
 * Driver data with nullable boxed numbers and an enum state. It travels between components as a
 * Parcelable and is sorted on its state value by DriverComparable. Only taxiTypeId can change
 * after creation, and getLatLng joins the two coordinates for the map.
 */
package com.solrazo.passenger.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.Comparator;

/**
 * A driver as the passenger API sends it when locating and tracking a booking.
 */
public class Driver implements Parcelable {
    private String id;
    private String name;
    private String taxiTypeId;
    /**
     * Boxed, so a missing value stays null instead of reading as 0; getLatLng relies on that.
     */
    private Double latitude;
    private Double longitude;
    private Double accuracy;
    private Double bearing;
    private DriverStateEnum state;
    private String fleetName;
    private String personalPhoneNumber;
    private String virtualPhoneNumber;
    private String vehiclePlateNumber;
    private String vehicleModel;
    private String[] cashlessPaymentMethod;
    private Float rating;

    public Driver() {
    }

    protected Driver(Parcel in) {
        id = in.readString();
        name = in.readString();
        taxiTypeId = in.readString();
        // readValue restores the boxed value, null included, matching writeValue on the write
        // side.
        latitude = (Double) in.readValue(Double.class.getClassLoader());
        longitude = (Double) in.readValue(Double.class.getClassLoader());
        accuracy = (Double) in.readValue(Double.class.getClassLoader());
        bearing = (Double) in.readValue(Double.class.getClassLoader());
        String stateName = in.readString();
        // The state travels as its constant name. A null name comes back as a null state, and a
        // name that is not a DriverStateEnum constant makes valueOf throw
        // IllegalArgumentException.
        state = stateName == null ? null : DriverStateEnum.valueOf(stateName);
        fleetName = in.readString();
        personalPhoneNumber = in.readString();
        virtualPhoneNumber = in.readString();
        vehiclePlateNumber = in.readString();
        vehicleModel = in.readString();
        // Pairs with writeStringArray, which also carries a null array as null.
        cashlessPaymentMethod = in.createStringArray();
        rating = (Float) in.readValue(Float.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The field order here must match the Parcel constructor exactly, because Parcel data
        // carries no field names; a new field goes at the same position in both.
        out.writeString(id);
        out.writeString(name);
        out.writeString(taxiTypeId);
        out.writeValue(latitude);
        out.writeValue(longitude);
        out.writeValue(accuracy);
        out.writeValue(bearing);
        out.writeString(state == null ? null : state.name());
        out.writeString(fleetName);
        out.writeString(personalPhoneNumber);
        out.writeString(virtualPhoneNumber);
        out.writeString(vehiclePlateNumber);
        out.writeString(vehicleModel);
        out.writeStringArray(cashlessPaymentMethod);
        out.writeValue(rating);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Driver> CREATOR = new Creator<Driver>() {
        @Override
        public Driver createFromParcel(Parcel in) {
            return new Driver(in);
        }

        @Override
        public Driver[] newArray(int size) {
            return new Driver[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTaxiTypeId() {
        return taxiTypeId;
    }

    /**
     * The only setter, so the taxi type of a driver can be replaced after it is received.
     */
    public void setTaxiTypeId(String taxiTypeId) {
        this.taxiTypeId = taxiTypeId;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getAccuracy() {
        return accuracy;
    }

    public Double getBearing() {
        return bearing;
    }

    public DriverStateEnum getState() {
        return state;
    }

    public String getFleetName() {
        return fleetName;
    }

    public String getPersonalPhoneNumber() {
        return personalPhoneNumber;
    }

    public String getVirtualPhoneNumber() {
        return virtualPhoneNumber;
    }

    public String getVehiclePlateNumber() {
        return vehiclePlateNumber;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public String[] getCashlessPaymentMethod() {
        return cashlessPaymentMethod;
    }

    public Float getRating() {
        return rating;
    }

    /**
     * Null while the position is unknown.
     */
    public LatLng getLatLng() {
        // Both coordinates must be present; one null is enough to return null.
        return latitude == null || longitude == null ? null : new LatLng(latitude, longitude);
    }

    /**
     * Orders drivers by the value of their state (COMPLETED, PICKING_UP, DROPPING_OFF, ... BID, ...),
     * drivers without a state last.
     */
    public static class DriverComparable implements Comparator<Driver> {
        @Override
        public int compare(Driver lhs, Driver rhs) {
            // A missing state ranks as Integer.MAX_VALUE, after every real state value.
            int left = lhs.getState() == null ? Integer.MAX_VALUE : lhs.getState().getValue();
            int right = rhs.getState() == null ? Integer.MAX_VALUE : rhs.getState().getValue();
            // Compares instead of subtracting, because left - right with MAX_VALUE on one side can
            // overflow and flip the sign. E.g. state value 2 against no state gives -1, so the
            // driver with a state sorts first.
            return left < right ? -1 : (left == right ? 0 : 1);
        }
    }
}
