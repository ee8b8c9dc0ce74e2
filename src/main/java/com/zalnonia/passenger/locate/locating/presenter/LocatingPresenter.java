/*
 * Contract for filling the locating screen from a booking and fare flag.
 */
package com.zalnonia.passenger.locate.locating.presenter;

import com.solrazo.passenger.model.Booking;

public interface LocatingPresenter {

    void bind(Booking booking, boolean isUnknownFare);

}
