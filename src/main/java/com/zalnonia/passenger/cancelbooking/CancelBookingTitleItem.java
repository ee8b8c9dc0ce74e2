/*
 * A heading row with id 0 and no icons or hint, rebuilt from a parcel by the shared base
 * constructor.
 */
package com.zalnonia.passenger.cancelbooking;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The heading row of the cancel-booking list: a title and a description (view type 0).
 */
public class CancelBookingTitleItem extends ACancelBookingItem {

    public CancelBookingTitleItem(String title, String description) {
        super(0, null, null, title, description, null);
    }

    public CancelBookingTitleItem(Parcel in) {
        super(in);
    }

    @Override
    int getViewType() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR field to rebuild the row.
     */
    public static final Parcelable.Creator<CancelBookingTitleItem> CREATOR = new CancelBookingTitleItemCreator();
}
