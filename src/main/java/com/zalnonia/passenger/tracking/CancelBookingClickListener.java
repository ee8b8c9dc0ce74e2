/*
 * Dialog button listener that, whichever button fired it, asks the shared PassengerAPI instance to
 * cancel a booking using the booking id, id list and reason captured when it was built.
 */
package com.zalnonia.passenger.tracking;

import android.content.DialogInterface;

import com.solrazo.passenger.rest.PassengerAPI;

import java.util.List;

/**
 * Dialog button listener which will cancel a booking
 */
final class CancelBookingClickListener implements DialogInterface.OnClickListener {
    final String bookingId, reason;
    final List bookingIds;

    CancelBookingClickListener(String bookingId, List bookingIds, String reason) {
        this.bookingId = bookingId;
        this.bookingIds = bookingIds;
        this.reason = reason;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PassengerAPI.getInstance().cancelBooking(bookingId, bookingIds, reason);
    }
}
