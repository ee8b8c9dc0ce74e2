/*
 * Supplies the Parcelable.Creator for CancelBookingCommentItem, rebuilding items through its
 * Parcel constructor and allocating typed arrays when a list of items is unparcelled.
 */
package com.zalnonia.passenger.cancelbooking;

import android.os.Parcel;
import android.os.Parcelable;

final class CancelBookingCommentItemCreator implements Parcelable.Creator<CancelBookingCommentItem> {
    @Override
    public CancelBookingCommentItem createFromParcel(Parcel source) {
        return new CancelBookingCommentItem(source);
    }

    @Override
    public CancelBookingCommentItem[] newArray(int size) {
        return new CancelBookingCommentItem[size];
    }
}
