/*
 * Parcelable.Creator for CancelBookingTitleItem that rebuilds items from a Parcel through its
 * Parcel constructor and allocates typed arrays for lists.
 */
package com.zalnonia.passenger.cancelbooking;

import android.os.Parcel;
import android.os.Parcelable;

final class CancelBookingTitleItemCreator implements Parcelable.Creator<CancelBookingTitleItem> {
    @Override
    public CancelBookingTitleItem createFromParcel(Parcel source) {
        return new CancelBookingTitleItem(source);
    }

    @Override
    public CancelBookingTitleItem[] newArray(int size) {
        return new CancelBookingTitleItem[size];
    }
}
