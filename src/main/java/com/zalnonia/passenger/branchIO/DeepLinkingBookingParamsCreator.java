/*
 * Supplies the Parcelable.Creator behind DeepLinkingBookingParams.CREATOR, rebuilding instances
 * through the class's Parcel constructor and allocating typed arrays for bulk unparcelling.
 */
package com.zalnonia.passenger.branchIO;

import android.os.Parcel;
import android.os.Parcelable;

final class DeepLinkingBookingParamsCreator implements Parcelable.Creator<DeepLinkingBookingParams> {
    @Override
    public DeepLinkingBookingParams createFromParcel(Parcel source) {
        return new DeepLinkingBookingParams(source);
    }

    @Override
    public DeepLinkingBookingParams[] newArray(int size) {
        return new DeepLinkingBookingParams[size];
    }
}
