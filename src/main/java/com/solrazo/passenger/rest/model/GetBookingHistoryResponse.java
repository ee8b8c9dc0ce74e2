/*
 * Carries a booking list whose getter never returns null.
 */
package com.solrazo.passenger.rest.model;

import com.solrazo.passenger.model.Booking;

import java.util.ArrayList;
import java.util.List;

public class GetBookingHistoryResponse extends DefaultResponse {

    private List<Booking> bookingList;

    public final List<Booking> getBookingList() {
        // A missing list yields a new empty list on each call that is not stored, so items added
        // to it are lost.
        return bookingList == null ? new ArrayList<Booking>() : bookingList;
    }

    public final void setBookingList(List<Booking> bookingList) {
        this.bookingList = bookingList;
    }
}
