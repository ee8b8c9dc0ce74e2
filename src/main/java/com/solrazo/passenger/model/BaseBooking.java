/*
 * Holds a booking's pick-up and drop-off as flat fields (two strings and two coordinates each) so
 * it can be passed between Android components as a Parcelable. The getters rebuild a
 * PointOfInterest from those fields, and the setters flatten one into them, with zero coordinates
 * standing for an unset end. Writing to and reading from a Parcel must handle the eight fields in
 * the same order.
 */
package com.solrazo.passenger.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseBooking implements Parcelable {

    protected String pickUpKeywords;
    protected String pickUpAddress;
    protected double pickUpLatitude;
    protected double pickUpLongitude;

    protected String dropOffKeywords;
    protected String dropOffAddress;
    protected double dropOffLatitude;
    protected double dropOffLongitude;

    public BaseBooking() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A mismatch would shift
     * every later value, for example reading an address string where a coordinate belongs.
     */
    public BaseBooking(Parcel in) {
        pickUpKeywords = in.readString();
        pickUpAddress = in.readString();
        pickUpLatitude = in.readDouble();
        pickUpLongitude = in.readDouble();
        dropOffKeywords = in.readString();
        dropOffAddress = in.readString();
        dropOffLatitude = in.readDouble();
        dropOffLongitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pickUpKeywords);
        dest.writeString(pickUpAddress);
        dest.writeDouble(pickUpLatitude);
        dest.writeDouble(pickUpLongitude);
        dest.writeString(dropOffKeywords);
        dest.writeString(dropOffAddress);
        dest.writeDouble(dropOffLatitude);
        dest.writeDouble(dropOffLongitude);
    }

    /**
     * Android uses this to rebuild instances from a Parcel. It always yields a plain BaseBooking,
     * never a subclass.
     */
    public static final Parcelable.Creator<BaseBooking> CREATOR = new Parcelable.Creator<BaseBooking>() {
        public BaseBooking createFromParcel(Parcel in) {
            return new BaseBooking(in);
        }

        public BaseBooking[] newArray(int size) {
            return new BaseBooking[size];
        }
    };

    public PointOfInterest getPickUp() {
        // A zero coordinate means no pick-up location is set
        if (pickUpLatitude == 0 || pickUpLongitude == 0) {
            return null;
        }

        // Only the four stored values come back. The first and third text arguments are always
        // empty, so any other details of the point given to setPickUp are not kept.
        return new PointOfInterest("", pickUpKeywords, "", pickUpAddress, pickUpLatitude, pickUpLongitude);
    }

    public void setPickUp(PointOfInterest poi) {
        if (poi != null) {
            // The point's short address is stored as the keywords and its full address as the
            // address; getPickUp passes them back as the second and fourth constructor arguments.
            pickUpKeywords = poi.getAddress();
            pickUpAddress = poi.getFullAddress();
            pickUpLatitude = poi.getLatitude();
            pickUpLongitude = poi.getLongitude();
        } else {
            // Zeroing the coordinates makes getPickUp return null afterwards.
            pickUpKeywords = null;
            pickUpAddress = null;
            pickUpLatitude = 0;
            pickUpLongitude = 0;
        }
    }

    public PointOfInterest getDropOff() {
        // A zero coordinate means no drop-off location is set
        if (dropOffLatitude == 0 || dropOffLongitude == 0) {
            return null;
        }

        return new PointOfInterest("", dropOffKeywords, "", dropOffAddress, dropOffLatitude, dropOffLongitude);
    }

    public void setDropOff(PointOfInterest poi) {
        if (poi != null) {
            dropOffKeywords = poi.getAddress();
            dropOffAddress = poi.getFullAddress();
            dropOffLatitude = poi.getLatitude();
            dropOffLongitude = poi.getLongitude();
        } else {
            dropOffKeywords = null;
            dropOffAddress = null;
            dropOffLatitude = 0;
            dropOffLongitude = 0;
        }
    }

}
