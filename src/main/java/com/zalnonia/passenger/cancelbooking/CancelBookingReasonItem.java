/*
 * Wraps a CancelReasonEntity as a reason row of the cancellation list, bound by the adapter's view
 * type 1, and keeps the parcel format of ACancelBookingItem unchanged.
 */
package com.zalnonia.passenger.cancelbooking;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrazo.passenger.rest.model.cancelbooking.CancelReasonEntity;

public class CancelBookingReasonItem extends ACancelBookingItem {

    public CancelBookingReasonItem(CancelReasonEntity reason) {
        // The entity's response text becomes the row text; description and hint are null because
        // reason rows show only text and an icon.
        super(reason.getId(), reason.getIcon(), reason.getHighlightedIcon(), reason.getResponse(), null, null);
    }

    @Override
    int getViewType() {
        // Must stay 1, the type for which CancelBookingAdapter creates a ReasonViewHolder.
        return 1;
    }

    public CancelBookingReasonItem(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<CancelBookingReasonItem> CREATOR = new CancelBookingReasonItemCreator();

    @Override
    public int describeContents() {
        int describeContents = super.describeContents();
        return describeContents;
    }
}
