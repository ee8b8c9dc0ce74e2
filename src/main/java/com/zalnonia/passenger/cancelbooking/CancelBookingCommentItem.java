/*
 * A row holding only a hint, with id 0, rebuilt from a parcel by the shared base constructor.
 */
package com.zalnonia.passenger.cancelbooking;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The free-text comment row at the end of the cancel-booking list; only its hint is set (view
 * type 2).
 */
public class CancelBookingCommentItem extends ACancelBookingItem {

    public CancelBookingCommentItem(String hint) {
        super(0, null, null, null, null, hint);
    }

    public CancelBookingCommentItem(Parcel in) {
        super(in);
    }

    @Override
    int getViewType() {
        return 2;
    }

    /**
     * Parcelable requires this static field named CREATOR to rebuild the row.
     */
    public static final Parcelable.Creator<CancelBookingCommentItem> CREATOR = new CancelBookingCommentItemCreator();
}
