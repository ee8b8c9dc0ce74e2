/*
 * Bridges the cancel-reason dialog to the API: confirming sends a cancel request with the chosen
 * reason code and comment, and the activity's onCancelBooking subscriber handles the cancel
 * response.
 */
package com.zalnonia.passenger.hitch.locate;

import com.solrazo.passenger.rest.GrabHitchAPI;
import com.zalnonia.passenger.hitch.widget.HitchCancelReasonView;

/**
 * Listener class used on HitchPassengerLocatingActivity during showCancelDialog
 */
class CancelBookingListener implements HitchCancelReasonView.CancelReasonListener
{
    final HitchPassengerLocatingActivity activity;
    final String bookingCode;

    CancelBookingListener(HitchPassengerLocatingActivity activity, String bookingCode)
    {
        this.activity = activity;
        this.bookingCode = bookingCode;
    }

    @Override
    public void onCancel() { }

    @Override
    public void onConfirm(int code, String comment)
    {
        GrabHitchAPI.getInstance().cancelBooking(bookingCode, code, comment);
    }
}
