/*
 * Wraps one Booking, which stays null until set, next to the inherited status and code.
 */
package com.solrazo.passenger.rest.model;

import com.solrazo.passenger.model.Booking;

public class GetBookingDetailsResponse extends DefaultResponse {

    private Booking booking;

    public final Booking getBooking() {
        return booking;
    }

    public final void setBooking(Booking booking) {
        this.booking = booking;
    }
}
