/*
 * Adds a booking code to the inherited status and messages; the code is null until set.
 */
package com.solrazo.passenger.rest.model.hitch;

public class HitchCreateBookingResponse extends DefaultHitchResponse {

    /**
     * Held as a String, so it cannot be compared directly with the int from getHttpStatus.
     */
    public static final String HTTP_MESSAGE_CODE_DUPLICATE_BOOKING = "401";

    private String bookingCode;

    public final String getBookingCode() {
        return bookingCode;
    }

    public final void setBookingCode(String bookingCode) {
        this.bookingCode = bookingCode;
    }
}
