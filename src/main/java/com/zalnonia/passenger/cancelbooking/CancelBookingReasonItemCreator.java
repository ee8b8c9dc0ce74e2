/*
 * Supplies CancelBookingReasonItem.CREATOR, rebuilding items through the class's Parcel
 * constructor and allocating typed arrays when a list of items is unparcelled.
 */
package com.zalnonia.passenger.cancelbooking;

import android.os.Parcel;
import android.os.Parcelable;

final class CancelBookingReasonItemCreator implements Parcelable.Creator<CancelBookingReasonItem> {
    @Override
    public CancelBookingReasonItem createFromParcel(Parcel source) {
        return new CancelBookingReasonItem(source);
    }

    @Override
    public CancelBookingReasonItem[] newArray(int size) {
        return new CancelBookingReasonItem[size];
    }
}
