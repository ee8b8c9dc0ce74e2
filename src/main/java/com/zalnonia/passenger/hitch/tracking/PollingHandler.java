/*
 * Drives two independent polls on a Handler: booking status requests and driver distance-and-time
 * requests, each sent when its message comes due. Scheduling one kind first removes any pending
 * message of that kind, so at most one of each is queued. Neither poll repeats by itself; the
 * tracking screen's reply handlers call the delayed scheduling methods to queue the next request,
 * and stopUpdates clears both.
 */
package com.zalnonia.passenger.hitch.tracking;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.rest.GrabHitchAPI;

import java.lang.ref.WeakReference;

public class PollingHandler extends Handler {

    private static final String TAG = PollingHandler.class.getSimpleName();

    private static final int MSG_UPDATE_BOOKING_STATUS = 1;
    private static final int MSG_UPDATE_DISTANCE_AND_TIME = 2;

    /**
     * 5000 ms, so a status reply queues the next status request 5 seconds later.
     */
    private static final long BOOKING_STATUS_UPDATE_DELAY = 5000;
    /**
     * 60000 ms, giving one distance-and-time request per minute while replies keep arriving.
     */
    private static final long DISTANCE_AND_TIME_UPDATE_DELAY = 60000;

    /**
     * Held weakly; the status request is skipped once the context has been collected, while the
     * distance request does not check it.
     */
    private final WeakReference<Context> contextRef;
    private final String bookingCode;

    /**
     * The no-argument Handler constructor binds to the looper of the creating thread, so messages
     * are handled on that thread.
     */
    public PollingHandler(Context context, String bookingCode) {
        this.contextRef = new WeakReference<>(context);
        this.bookingCode = bookingCode;
    }

    @Override
    public void handleMessage(Message msg) {
        Context context = contextRef.get();
        switch (msg.what) {
        case MSG_UPDATE_BOOKING_STATUS:
            Logger.debug(TAG, "Requesting update of booking status");
            if (context != null) {
                GrabHitchAPI.getInstance().getBooking(bookingCode);
            }
            break;
        case MSG_UPDATE_DISTANCE_AND_TIME:
            // Retrieve driver's location and time until arrival
            Logger.debug(TAG, "Requesting update of distance and time");
            GrabHitchAPI.getInstance().tracking(bookingCode);
            break;
        }
    }

    /**
     * Starts polling of booking status;
     * The first update occurs instantly
     */
    public void startStatusUpdates() {
        scheduleStatusUpdate(0);
    }

    /**
     * Polls the booking status with a delay
     */
    public void scheduleStatusUpdateDelayed() {
        scheduleStatusUpdate(BOOKING_STATUS_UPDATE_DELAY);
    }

    private void scheduleStatusUpdate(long delay) {
        // Removing first means repeated calls, such as startStatusUpdates followed by a reply's
        // reschedule, leave one pending request with the latest delay.
        removeMessages(MSG_UPDATE_BOOKING_STATUS);
        sendEmptyMessageDelayed(MSG_UPDATE_BOOKING_STATUS, delay);
        Logger.debug(TAG, "Scheduled next booking status update");
    }

    /**
     * Starts polling of distance and time;
     * The first update occurs instantly
     */
    public void startDistanceUpdates() {
        scheduleDistanceUpdate(0);
    }

    /**
     * Polls the distance and time with a delay
     */
    public void scheduleDistanceUpdateDelayed() {
        scheduleDistanceUpdate(DISTANCE_AND_TIME_UPDATE_DELAY);
    }

    private void scheduleDistanceUpdate(long delay) {
        removeMessages(MSG_UPDATE_DISTANCE_AND_TIME);
        sendEmptyMessageDelayed(MSG_UPDATE_DISTANCE_AND_TIME, delay);
        Logger.debug(TAG, "Scheduled next get distance and time update");
    }

    /**
     * Stops all scheduled updates
     */
    public void stopUpdates() {
        removeMessages(MSG_UPDATE_BOOKING_STATUS);
        removeMessages(MSG_UPDATE_DISTANCE_AND_TIME);
    }
}
