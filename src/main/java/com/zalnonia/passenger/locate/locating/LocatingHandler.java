/*
 * Polls booking status every three seconds. Each message with what == 1 calls
 * PassengerAPI.locateDriver for the stored booking id and queues the next message. scheduleUpdate
 * starts the loop, and it stops after cancelUpdate or once the booking id is empty.
 */
package com.zalnonia.passenger.locate.locating;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.rest.PassengerAPI;

public class LocatingHandler extends Handler {

    private static final String TAG = LocatingHandler.class.getSimpleName();

    private String bookingId;

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    @Override
    public void handleMessage(Message msg) {
        // if bookingId is valid and it is the message we are interested in
        if (!TextUtils.isEmpty(bookingId) && msg.what == 1) {
            // execute task
            Logger.debug(TAG, "Requesting update of booking status");
            PassengerAPI.getInstance().locateDriver(bookingId);
            // The reschedule happens only after a request, so an empty or null id lets the loop
            // lapse.
            scheduleUpdate();
        }
    }

    protected void scheduleUpdate() {
        // Removing any queued poll first keeps at most one pending, so repeated calls do not
        // stack.
        cancelUpdate();
        int PERIOD = 3000;
        sendEmptyMessageDelayed(1, PERIOD);
    }

    protected void cancelUpdate() {
        removeMessages(1);
    }

}
