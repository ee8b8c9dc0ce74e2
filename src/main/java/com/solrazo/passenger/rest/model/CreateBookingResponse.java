/*
 * Booking-creation reply that counts as successful only with an accepted HTTP status and a booking
 * id, and reports a payment failure through the code.
 */
package com.solrazo.passenger.rest.model;

import android.text.TextUtils;

public class CreateBookingResponse extends DefaultResponse {

    private static final int CODE_PAYMENT_FAILED = 4006;

    private String bookingId;

    @Override
    public boolean isSuccess() {
        // TextUtils.isEmpty is true for null or zero length, so a 200 reply without a booking id
        // still returns false.
        return super.isSuccess() && !TextUtils.isEmpty(bookingId);
    }

    public final String getBookingId() {
        return bookingId;
    }

    public final void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public boolean isPaymentFailed() {
        // Compares the code as text, so only the exact string form of CODE_PAYMENT_FAILED matches.
        return String.valueOf(CODE_PAYMENT_FAILED).equals(getCode());
    }
}
