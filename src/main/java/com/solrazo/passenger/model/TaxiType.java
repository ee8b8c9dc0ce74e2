/*
 * Holds one ride service type, which comes from JSON through the shared Gson instance or passes
 * between Android components as a Parcelable. It answers the questions the booking code asks of a
 * type: which payment methods it accepts, which map pin it uses, and what its fare bounds are.
 * Identity rests on id alone, so equals and hashCode treat two types with the same id as one entry
 * in lists and sets. The Parcel constructor must read fields in exactly the order writeToParcel
 * writes them. The bitmap is transient, so it travels in a Parcel but never in JSON.
 */
package com.solrazo.passenger.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.solrazo.passenger.preferences.GsonHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TaxiType implements Parcelable {

    public static final String TAG = TaxiType.class.getSimpleName();

    public static final String SERVICE_TYPE_BIKE = "BIKE";
    public static final String SERVICE_TYPE_CAR = "CAR";
    public static final String SERVICE_TYPE_SP = "TAXI+CAR";
    public static final String SERVICE_TYPE_TAXI = "TAXI";

    /**
     * Ids checked by isGrabCarPremium; each entry is trimmed and then compared exactly against id.
     */
    private static final String[] GRAB_CAR_PREMIUM_IDS = {"15", "19", "36", "38", "64", "80"};
    private static final String HELICOPTER_ID = "101";

    private String id;
    private String name;
    private String icon;
    private boolean advance = false;
    /**
     * Maps the JSON key "default", which is a Java keyword and so cannot be the field name.
     */
    @SerializedName(value = "default")
    private Boolean default_;
    private String currencySymbol;
    private String currencyCode;
    private String warningMessage;
    private Boolean tipAllowed;
    private Boolean optionalDropOff;
    private Integer priority;
    private Double lowerBound;
    private Double upperBound;
    private String serviceType;
    private String[] paymentMethods;
    private boolean delivery;
    private boolean showSurgeNotice;
    /**
     * Transient keeps Gson from serializing the bitmap, but writeToParcel still writes it into a
     * Parcel.
     */
    private transient Bitmap imageResource;

    public TaxiType() {
    }

    /**
     * Reads values in the exact order writeToParcel writes them, so a change to one must be
     * mirrored in the other, or later fields are read from the wrong bytes. Boxed fields use
     * readValue, so a null written by writeValue comes back as null.
     */
    protected TaxiType(Parcel in) {
        id = in.readString();
        name = in.readString();
        icon = in.readString();
        advance = in.readByte() != 0;
        default_ = (Boolean) in.readValue(Boolean.class.getClassLoader());
        currencySymbol = in.readString();
        currencyCode = in.readString();
        warningMessage = in.readString();
        tipAllowed = (Boolean) in.readValue(Boolean.class.getClassLoader());
        optionalDropOff = (Boolean) in.readValue(Boolean.class.getClassLoader());
        priority = (Integer) in.readValue(Integer.class.getClassLoader());
        lowerBound = (Double) in.readValue(Integer.class.getClassLoader());
        upperBound = (Double) in.readValue(Integer.class.getClassLoader());
        serviceType = in.readString();
        paymentMethods = in.createStringArray();
        delivery = in.readByte() != 0;
        showSurgeNotice = in.readByte() != 0;
        imageResource = in.readParcelable(Bitmap.class.getClassLoader());
    }

    /**
     * Builds a placeholder with the given id and empty or false values, so paymentMethods is not
     * null here; lowerBound and upperBound stay null, and their getters report that as 0.
     */
    public TaxiType(String id) {
        this.id = id;
        this.name = "";
        this.icon = "";
        this.advance = false;
        this.default_ = false;
        this.currencySymbol = "";
        this.currencyCode = "";
        this.warningMessage = "";
        this.tipAllowed = false;
        this.optionalDropOff = false;
        this.priority = 0;
        this.serviceType = "";
        this.paymentMethods = new String[0];
        this.delivery = false;
        this.imageResource = null;
    }

    /**
     * The lowercase "card" still satisfies isCardPaymentAvailable because isPaymentAvailable
     * ignores case; every other field keeps its field default.
     */
    public static TaxiType getCashlessOnlyTaxi() {
        TaxiType cashlessOnlyTaxi = new TaxiType();
        cashlessOnlyTaxi.setPaymentMethods(new String[]{"card"});
        return cashlessOnlyTaxi;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isAdvance() {
        return advance;
    }

    public void setAdvance(boolean advance) {
        this.advance = advance;
    }

    public Boolean isDefaultType() {
        return default_;
    }

    public void setDefaultType(boolean _default) {
        this.default_ = _default;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getWarningMessage() {
        return warningMessage;
    }

    public void setWarningMessage(String warningMessage) {
        this.warningMessage = warningMessage;
    }

    public Boolean isTipAllowed() {
        return tipAllowed;
    }

    public void setTipAllowed(Boolean tipAllowed) {
        this.tipAllowed = tipAllowed;
    }

    public Boolean isOptionalDropOff() {
        return optionalDropOff;
    }

    public void setOptionalDropOff(Boolean optionalDropOff) {
        this.optionalDropOff = optionalDropOff;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String[] getPaymentMethods() {
        // Returns a copy, so callers cannot change this object's array through it.
        String[] savedPaymentMethod = new String[paymentMethods.length];
        System.arraycopy(paymentMethods, 0, savedPaymentMethod, 0, paymentMethods.length);
        return savedPaymentMethod;
    }

    public void setPaymentMethods(String[] paymentMethods) {
        // Stores a copy of the caller's array, so later changes to that array do not reach this
        // object.
        this.paymentMethods = new String[paymentMethods.length];
        System.arraycopy(paymentMethods, 0, this.paymentMethods, 0, paymentMethods.length);
    }

    public boolean doDelivery() {
        return delivery;
    }

    public boolean isCashPaymentAvailable() {
        return isPaymentAvailable("CASH");
    }

    public boolean isCardPaymentAvailable() {
        return isPaymentAvailable("CARD");
    }

    /**
     * Scans paymentMethods for an entry equal to paymentMethod ignoring case and skips null
     * entries; a null array yields false. For example, {"cash", "Card"} with "CARD" returns true.
     */
    public boolean isPaymentAvailable(String paymentMethod) {
        boolean available = false;
        if (paymentMethods == null) {
            return available;
        }
        for (String pay : paymentMethods) {
            if (pay != null && pay.equalsIgnoreCase(paymentMethod)) {
                available = true;
                break;
            }
        }
        return available;
    }

    public void setLowerBound(Double lowerBound) {
        this.lowerBound = lowerBound;
    }

    public void setUpperBound(Double upperBound) {
        this.upperBound = upperBound;
    }

    public int getLowerBound() {
        // intValue truncates toward zero, so 12.7 gives 12 and -3.9 gives -3; a missing bound
        // reads as 0.
        return lowerBound != null ? lowerBound.intValue() : 0;
    }

    public int getUpperBound() {
        return upperBound != null ? upperBound.intValue() : 0;
    }

    public boolean isShowSurgeNotice() {
        return showSurgeNotice;
    }

    public String toJsonString() {
        // Uses the shared Gson, so the transient imageResource is left out of the output.
        return GsonHolder.getGson().toJson(this, TaxiType.class);
    }

    /**
     * Returns null instead of throwing when the text is not valid JSON for a TaxiType.
     */
    public static TaxiType fromJsonString(String jsonString) {
        TaxiType taxiType = null;
        try {
            taxiType = GsonHolder.getGson().fromJson(jsonString, TaxiType.class);
        } catch (JsonParseException e) {
            // malformed JSON yields null
        }
        return taxiType;
    }

    public static String toJsonArrayString(List<TaxiType> taxiTypes) {
        // TypeToken keeps the generic element type, so Gson handles each element as a TaxiType.
        Type collectionType = new TypeToken<List<TaxiType>>() {
        }.getType();

        return GsonHolder.getGson().toJson(taxiTypes, collectionType);
    }

    public static List<TaxiType> fromJsonArrayString(String jsonString) {
        List<TaxiType> taxiTypes;
        try {
            Type collectionType = new TypeToken<List<TaxiType>>() {
            }.getType();

            taxiTypes = GsonHolder.getGson().fromJson(jsonString, collectionType);
        } catch (JsonParseException e) {
            // Malformed input gives an empty list instead of an exception.
            taxiTypes = new ArrayList<>();
        }
        return taxiTypes;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes id only, which matches equals; a null id hashes as 31 (31 * 1 + 0).
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TaxiType other = (TaxiType) obj;
        // Two types are equal when their ids are equal or both null; name, bounds and every other
        // field are ignored.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Shows only the name, which is null for a type built with the no-argument constructor.
        return name;
    }

    public Bitmap getImageResource() {
        return imageResource;
    }

    public void setImageResource(Bitmap imageResource) {
        this.imageResource = imageResource;
    }

    /**
     * @return true if service type is CAR
     */
    public boolean isGrabCar() {
        return SERVICE_TYPE_CAR.equalsIgnoreCase(serviceType);
    }

    /**
     * @return true if service type is TAXI
     */
    public boolean isTaxi() {
        return SERVICE_TYPE_TAXI.equalsIgnoreCase(serviceType);
    }

    public boolean isGrabHitch() {
        boolean isGrabHitch = false;
        String nameUpperCase;

        if (!TextUtils.isEmpty(name)) {
            // A fixed locale keeps the upper-casing the same on every device, because some default
            // locales map letters differently. For example, "GrabHitch Plus" becomes "GRABHITCH
            // PLUS", which starts with the prefix, so the result is true.
            nameUpperCase = name.toUpperCase(Locale.US);
            isGrabHitch = ("GRABHITCH".equals(nameUpperCase)
                    || nameUpperCase.startsWith("GRABHITCH"));
        }

        return isGrabHitch;
    }

    public ServiceTypePinEnum getServiceTypePin() {
        ServiceTypePinEnum pin;

        // The order of checks settles overlaps. BIKE wins first, and premium ids beat the plain
        // CAR check, so id "15" with serviceType "CAR" yields CAR_PREMIUM. Id "101" yields
        // HELICOPTER only when the service type is neither BIKE nor CAR.
        if (isGrabBike()) {
            pin = ServiceTypePinEnum.BIKE;
        } else if (isGrabCarPremium()) {
            pin = ServiceTypePinEnum.CAR_PREMIUM;
        } else if (isGrabCar()) {
            pin = ServiceTypePinEnum.CAR;
        } else if (isHelicopter()) {
            pin = ServiceTypePinEnum.HELICOPTER;
        } else {
            pin = ServiceTypePinEnum.DEFAULT;
        }

        return pin;
    }

    /**
     * @return true if service type is BIKE
     */
    private boolean isGrabBike() {
        return SERVICE_TYPE_BIKE.equalsIgnoreCase(serviceType);
    }

    private boolean isHelicopter() {
        // Compares id against the fixed id ignoring case; a null id gives false.
        return HELICOPTER_ID.equalsIgnoreCase(id);
    }

    private boolean isGrabCarPremium() {
        boolean isGrabCarPremium = false;

        if (!TextUtils.isEmpty(id)) {
            for (String premiumId : GRAB_CAR_PREMIUM_IDS) {
                // The match is exact on id, so an id with surrounding spaces, such as " 15", is
                // not premium.
                if (premiumId.trim().equals(id)) {
                    isGrabCarPremium = true;
                    break;
                }
            }
        }

        return isGrabCarPremium;
    }

    @Override
    public int describeContents() {
        // Nothing written holds file descriptors, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(icon);
        // Each boolean becomes one byte, 1 or 0, and the constructor reads any nonzero byte as
        // true.
        dest.writeByte((byte) (advance ? 1 : 0));
        dest.writeValue(default_);
        dest.writeString(currencySymbol);
        dest.writeString(currencyCode);
        dest.writeString(warningMessage);
        dest.writeValue(tipAllowed);
        dest.writeValue(optionalDropOff);
        dest.writeValue(priority);
        dest.writeValue(lowerBound);
        dest.writeValue(upperBound);
        dest.writeString(serviceType);
        // A null array is written as a null marker, and createStringArray reads it back as null.
        dest.writeStringArray(paymentMethods);
        dest.writeByte((byte) (delivery ? 1 : 0));
        dest.writeByte((byte) (showSurgeNotice ? 1 : 0));
        // The bitmap goes into the Parcel even though JSON leaves it out; a null bitmap is written
        // as null.
        dest.writeParcelable(imageResource, 0);
    }

    /**
     * Android uses this creator to rebuild instances and arrays from a Parcel, and it calls the
     * Parcel constructor to do so.
     */
    public static final Parcelable.Creator<TaxiType> CREATOR = new Parcelable.Creator<TaxiType>() {
        @Override
        public TaxiType createFromParcel(Parcel source) {
            return new TaxiType(source);
        }

        @Override
        public TaxiType[] newArray(int size) {
            return new TaxiType[size];
        }
    };

    /**
     * Map pin kinds chosen by getServiceTypePin; DEFAULT covers every type that matches none of
     * its checks.
     */
    public enum ServiceTypePinEnum {
        DEFAULT,
        CAR_PREMIUM,
        BIKE,
        HELICOPTER,
        CAR
    }
}
