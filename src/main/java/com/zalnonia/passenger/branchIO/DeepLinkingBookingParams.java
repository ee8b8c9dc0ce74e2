/*
 * Turns a deep-link URI's query parameters into booking details for a pick-up and a drop-off. Each
 * end is exposed as a PointOfInterest only when its coordinates pass LocationUtils.isValidLatLng.
 * Text parameters are copied as given and are null when absent. Numeric parameters are parsed, and
 * a parse failure leaves that field null instead of aborting construction. The object is
 * Parcelable so it can travel in an Intent or Bundle: writeToParcel and the Parcel constructor
 * must list the fields in the same order, and CREATOR rebuilds instances through
 * DeepLinkingBookingParamsCreator.
 */
package com.zalnonia.passenger.branchIO;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.solrazo.passenger.model.PointOfInterest;
import com.solrazo.passenger.preferences.LocationUtils;

public class DeepLinkingBookingParams implements Parcelable {

    private String pickUpKeywords;

    private String pickUpAddress;

    private Double pickUpLatitude;

    private Double pickUpLongitude;

    private String dropOffKeywords;

    private String dropOffAddress;

    private Double dropOffLatitude;

    private Double dropOffLongitude;

    private Boolean advanceBooking = false;

    private Long pickUpTime;

    private String taxiTypeId;

    private String remarks;

    private String promotionCode;

    public DeepLinkingBookingParams(Uri uri) {
        pickUpKeywords = uri.getQueryParameter("pickUpKeywords");
        pickUpAddress = uri.getQueryParameter("pickUpAddress");

        dropOffKeywords = uri.getQueryParameter("dropOffKeywords");
        dropOffAddress = uri.getQueryParameter("dropOffAddress");

        taxiTypeId = uri.getQueryParameter("taxiTypeId");
        promotionCode = uri.getQueryParameter("promotionCode");
        remarks = uri.getQueryParameter("remarks");
        // Only the exact lower-case string "true" gives true; "TRUE", "1" or a missing parameter
        // all give false.
        advanceBooking = "true".equals(uri.getQueryParameter("advance"));
        // Latitude and longitude share one try block. A missing parameter makes getQueryParameter
        // return null, and parseDouble throws on null or on non-numeric text. So a URI with
        // dropOffLatitude=1.3 but no dropOffLongitude leaves latitude at 1.3 and longitude null.
        try {
            dropOffLatitude = Double.parseDouble(uri.getQueryParameter("dropOffLatitude"));
            dropOffLongitude = Double.parseDouble(uri.getQueryParameter("dropOffLongitude"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Pick-up coordinates are parsed in their own try block, so a bad drop-off value does not
        // stop them from being read.
        try {
            pickUpLatitude = Double.parseDouble(uri.getQueryParameter("pickUpLatitude"));
            pickUpLongitude = Double.parseDouble(uri.getQueryParameter("pickUpLongitude"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // A missing or non-numeric pickUpTime leaves the field null.
            pickUpTime = Long.parseLong(uri.getQueryParameter("pickUpTime"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Both coordinates are boxed Doubles, so either may be null when its query parameter was
     * absent or malformed.
     */
    public boolean hasPickUpLocation() {
        return LocationUtils.isValidLatLng(pickUpLatitude, pickUpLongitude);
    }

    public boolean hasDropOffLocation() {
        return LocationUtils.isValidLatLng(dropOffLatitude, dropOffLongitude);
    }

    /**
     * Returns null unless the coordinates are valid. The keywords parameter becomes the point's
     * short address and the address parameter becomes its full address.
     */
    public PointOfInterest getPickUpPoint() {
        PointOfInterest pickUp = null;
        if (LocationUtils.isValidLatLng(pickUpLatitude, pickUpLongitude)) {
            pickUp = new PointOfInterest();
            pickUp.setAddress(pickUpKeywords);
            pickUp.setFullAddress(pickUpAddress);
            pickUp.setLatitude(pickUpLatitude);
            pickUp.setLongitude(pickUpLongitude);
        }
        return pickUp;
    }

    /**
     * Same mapping as getPickUpPoint, applied to the drop-off fields; returns null when those
     * coordinates are not valid.
     */
    public PointOfInterest getDropOffPoint() {
        PointOfInterest dropOff = null;
        if (LocationUtils.isValidLatLng(dropOffLatitude, dropOffLongitude)) {
            dropOff = new PointOfInterest();
            dropOff.setAddress(dropOffKeywords);
            dropOff.setFullAddress(dropOffAddress);
            dropOff.setLatitude(dropOffLatitude);
            dropOff.setLongitude(dropOffLongitude);
        }
        return dropOff;
    }

    public String getTaxiTypeId() {
        return taxiTypeId;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getPromotionCode() {
        return promotionCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue and readValue tag each entry with its type, so null Long, Double and Boolean
        // fields survive the round trip, which writeLong or writeDouble would not allow.
        dest.writeValue(this.pickUpTime);
        dest.writeString(this.pickUpKeywords);
        dest.writeString(this.pickUpAddress);
        dest.writeValue(this.pickUpLatitude);
        dest.writeValue(this.pickUpLongitude);
        dest.writeString(this.dropOffKeywords);
        dest.writeString(this.dropOffAddress);
        dest.writeValue(this.dropOffLatitude);
        dest.writeValue(this.dropOffLongitude);
        dest.writeValue(this.advanceBooking);
        dest.writeString(this.taxiTypeId);
        dest.writeString(this.remarks);
        dest.writeString(this.promotionCode);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Adding, removing or
     * reordering a field in one method without the other shifts every later value.
     */
    protected DeepLinkingBookingParams(Parcel in) {
        this.pickUpTime = (Long) in.readValue(Long.class.getClassLoader());
        this.pickUpKeywords = in.readString();
        this.pickUpAddress = in.readString();
        this.pickUpLatitude = (Double) in.readValue(Double.class.getClassLoader());
        this.pickUpLongitude = (Double) in.readValue(Double.class.getClassLoader());
        this.dropOffKeywords = in.readString();
        this.dropOffAddress = in.readString();
        this.dropOffLatitude = (Double) in.readValue(Double.class.getClassLoader());
        this.dropOffLongitude = (Double) in.readValue(Double.class.getClassLoader());
        this.advanceBooking = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.taxiTypeId = in.readString();
        this.remarks = in.readString();
        this.promotionCode = in.readString();
    }

    /**
     * Android looks up this field by the name CREATOR when unparcelling, so it must stay public,
     * static and named as it is.
     */
    public static final Creator<DeepLinkingBookingParams> CREATOR = new DeepLinkingBookingParamsCreator();
}
