/*
 * Carries a single booking id next to the inherited HTTP status, message and application code.
 */
package com.solrazo.passenger.rest.model;

public class CompleteBookingResponse extends DefaultResponse {

    private String bookingId;

    public final String getBookingId() {
        return bookingId;
    }

    public final void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }
}
