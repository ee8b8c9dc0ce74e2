/*
 * Holds a pooled-supply result: a list of TaxiType entries, a fare range, a supply type id and an
 * enabled flag. It is a Parcelable, so it can travel between Android components. Each query method
 * scans the list, skips null entries and returns either the first match or a combined yes/no.
 * Getters turn null wrapper fields into 0 or false, and parcelling writes those same defaults, so
 * after a round trip the fields are no longer null.
 */
package com.solrazo.passenger.rest.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solrazo.passenger.model.TaxiType;

import java.util.ArrayList;
import java.util.List;

public class SupplyPoolingResponse extends DefaultResponse implements Parcelable {

    private List<TaxiType>      pooledTypes;
    private Double              fareLowerBound;
    private Double              fareUpperBound;
    private String              supplyTaxiTypeId;
    private Boolean             enabled;

    public SupplyPoolingResponse() {
    }

    public List<TaxiType> getPooledTypes() {
        return pooledTypes;
    }

    /**
     * Truncates toward zero, so a bound of 12.9 reads as 12; the upper bound works the same way.
     */
    public int getFareLowerBound() {
        return fareLowerBound == null ? 0 : fareLowerBound.intValue();
    }

    public int getFareUpperBound() {
        return fareUpperBound == null ? 0 : fareUpperBound.intValue();
    }

    public String getSupplyTaxiTypeId() {
        return supplyTaxiTypeId;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean isEnabled() {
        // Returns a Boolean that is never null; writeToParcel relies on this to write 1 or 0.
        return enabled == null ?  false : enabled;
    }

    /**
     * Returns the first non-empty symbol among non-null entries, so for [null, a type with an
     * empty symbol, a type with a symbol] it is the third entry's symbol; the empty string when
     * none has one.
     */
    public String getCurrencySymbol() {
        if (pooledTypes != null && pooledTypes.size() > 0) {
            for (TaxiType taxiType : pooledTypes) {
                if (taxiType != null && !TextUtils.isEmpty(taxiType.getCurrencySymbol())) {
                    return taxiType.getCurrencySymbol();
                }
            }
        }
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back in the same
        // order; changing one side alone breaks unparcelling.
        dest.writeList(this.pooledTypes);
        // missing values are written as 0, which the getters report for null anyway
        dest.writeDouble(this.fareLowerBound == null ? 0d : this.fareLowerBound);
        dest.writeDouble(this.fareUpperBound == null ? 0d : this.fareUpperBound);
        dest.writeString(this.supplyTaxiTypeId);
        dest.writeByte((byte) (isEnabled() ? 1 : 0));
    }

    public SupplyPoolingResponse(Parcel in) {
        // Allocated before readList, so pooledTypes is never null after unparcelling, even when a
        // null list was written.
        this.pooledTypes = new ArrayList<>();
        in.readList(this.pooledTypes, TaxiType.class.getClassLoader());
        this.fareLowerBound = in.readDouble();
        this.fareUpperBound = in.readDouble();
        this.supplyTaxiTypeId = in.readString();
        this.enabled = in.readByte() != 0;
    }

    public TaxiType get1stTaxi() {
        return (pooledTypes == null || pooledTypes.isEmpty()) ? null : pooledTypes.get(0);
    }

    public TaxiType get2ndTaxi() {
        // Null when there are fewer than two entries; the entry returned can itself be null.
        return (pooledTypes == null || pooledTypes.isEmpty() || pooledTypes.size() == 1) ? null : pooledTypes.get(1);
    }

    public boolean shouldShowSurgeNotice() {
        if (pooledTypes != null && !pooledTypes.isEmpty()) {
            for (TaxiType pooledType : pooledTypes) {
                if (pooledType != null) {
                    if (pooledType.isShowSurgeNotice()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True only for a non-empty list whose every entry is non-null and accepts card payment; [a,
     * null] or an empty list gives false.
     */
    public boolean isTaxiTypesSupportedCard() {
        if (pooledTypes != null && !pooledTypes.isEmpty()) {
            for (TaxiType pooledType : pooledTypes) {
                if (pooledType != null) {
                    if (!pooledType.isCardPaymentAvailable()) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    public TaxiType getTaxi() {
        if (pooledTypes != null && !pooledTypes.isEmpty()) {
            for (TaxiType pooledType : pooledTypes) {
                if (pooledType != null) {
                    if (pooledType.isTaxi()) {
                        return pooledType;
                    }
                }
            }
        }

        return null;
    }

    public TaxiType getCar() {
        if (pooledTypes != null && !pooledTypes.isEmpty()) {
            for (TaxiType pooledType : pooledTypes) {
                if (pooledType != null) {
                    // Same scan as getTaxi, but matching on the other type check.
                    if (pooledType.isGrabCar()) {
                        return pooledType;
                    }
                }
            }
        }

        return null;
    }

    public String getGrabCarName() {
        TaxiType car = getCar();
        return car == null ? null : car.getName();
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<SupplyPoolingResponse> CREATOR =
            new Parcelable.Creator<SupplyPoolingResponse>() {
        @Override
        public SupplyPoolingResponse createFromParcel(Parcel in) {
            return new SupplyPoolingResponse(in);
        }

        @Override
        public SupplyPoolingResponse[] newArray(int size) {
            return new SupplyPoolingResponse[size];
        }
    };
}
