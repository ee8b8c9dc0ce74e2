/*
 * Adds one string, the pending booking id, to the DefaultResponse fields; the accessors are final,
 * so subclasses cannot change how it is read or set.
 */
package com.solrazo.passenger.rest.model;

/**
 * Result of GET bookings/pending: the id of the passenger's open booking, empty or null when there
 * is none.
 */
public class PendingBookingResponse extends DefaultResponse {

    private String bookingId;

    public final String getBookingId() {
        return bookingId;
    }

    public final void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }
}
