/*
 * Polls the booking status on the main-thread message queue: scheduleStatusUpdate posts message 1
 * three seconds ahead, and handling that message calls getBooking for the stored booking code. The
 * locating activity creates a handler on resume and reschedules after each booking response, so
 * polling repeats until stopUpdates clears the pending message.
 */
package com.zalnonia.passenger.hitch.locate;

import android.os.Handler;
import android.os.Message;

import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.rest.GrabHitchAPI;

/**
 * Handler for booking status update. {@link HitchPassengerLocatingActivity}
 */
public class BookingStatusHandler extends Handler
{
    private static final String TAG = BookingStatusHandler.class.getSimpleName();

    private final String bookingCode;

    public BookingStatusHandler(String bookingCode)
    {
        this.bookingCode = bookingCode;
    }

    @Override
    public void handleMessage(Message msg)
    {
        Logger.debug(TAG, "Requesting update of booking status");
        switch (msg.what)
        {
            case 1:
                Logger.debug(TAG, "Starting new update of booking status");
                GrabHitchAPI.getInstance().getBooking(bookingCode);
                break;
        }
    }

    protected void scheduleStatusUpdate()
    {
        final int delay = 3000;
        // Dropping any pending message first keeps at most one poll queued, since both onResume
        // and each booking response call this.
        removeMessages(1);
        sendEmptyMessageDelayed(1, delay);
        Logger.debug(TAG, "Scheduled booking status update");
    }

    protected void removeStatusUpdates()
    {
        removeMessages(1);
    }


    protected void stopUpdates()
    {
        removeStatusUpdates();
    }
}
