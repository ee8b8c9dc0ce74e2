/*
 * Handler that drives polling during trip tracking: one message type asks PassengerAPI for the
 * booking's driver status, the other asks PlacesAPI for the distance between two positions. The
 * schedule methods remove any pending message of the same type before posting, so through them
 * each type has at most one queued request; the "Now" variants post with zero delay. Nothing
 * repeats on its own, so the caller must call a delayed method again to keep polling.
 * cancelPendingUpdates clears both kinds. The Context is held weakly so a queued message does not
 * keep it alive.
 */
package com.zalnonia.passenger.tracking;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.maps.model.LatLng;
import com.solrazo.passenger.poi.PlacesAPI;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.rest.PassengerAPI;

import java.lang.ref.WeakReference;

public class TrackingHandler extends Handler {

    private static final String LOG_TAG = TrackingHandler.class.getSimpleName();

    private static final int MSG_UPDATE_BOOKING_STATUS = 1;
    private static final int MSG_UPDATE_DISTANCE_TIME = 2;

    /**
     * Once the referenced Context has been collected, messages still arrive but no request is
     * made.
     */
    private final WeakReference<Context> contextRef;
    private final long distanceIntervalMs;
    private final long statusIntervalMs;
    private final String sourceTag;
    private final String bookingId;
    private final String requestTag;

    public TrackingHandler(Context context, String bookingId, long distanceIntervalMs,
                           long statusIntervalMs, String sourceTag, String requestTag) {
        this.contextRef = new WeakReference<>(context);
        this.bookingId = bookingId;
        this.sourceTag = sourceTag;
        this.distanceIntervalMs = distanceIntervalMs;
        this.statusIntervalMs = statusIntervalMs;
        this.requestTag = requestTag;
    }

    @Override
    public void handleMessage(Message msg) {
        final Context context = contextRef.get();
        switch (msg.what) {
            case MSG_UPDATE_BOOKING_STATUS: {
                Logger.debug(LOG_TAG, "Requesting update of booking status");
                if (context != null) {
                    PassengerAPI.getInstance().trackDriver(bookingId);
                }
                break;
            }
            case MSG_UPDATE_DISTANCE_TIME: {
                Logger.debug(LOG_TAG, "Requesting update of distance and time");

                // obj holds the pair {driver, pickup} posted by scheduleDistanceUpdate; a null
                // entry skips the request.
                LatLng[] minusLatLngs = (LatLng[]) msg.obj;
                if (context != null && minusLatLngs != null
                        && minusLatLngs[0] != null && minusLatLngs[1] != null) {
                    PlacesAPI.getInstance().calculateDistance(minusLatLngs[0].latitude, minusLatLngs[0].longitude, minusLatLngs[1].latitude,
                            minusLatLngs[1].longitude, 0L, null, sourceTag, bookingId, requestTag);
                }
                break;
            }
            default:
                break;
        }
    }

    public void requestStatusUpdateNow() {
        scheduleStatusUpdate(0L);
    }

    public void requestStatusUpdateDelayed() {
        scheduleStatusUpdate(statusIntervalMs);
    }

    private void scheduleStatusUpdate(long delayMs) {
        removeMessages(MSG_UPDATE_BOOKING_STATUS);
        // Example: requestStatusUpdateDelayed with a 5000 ms interval, followed by
        // requestStatusUpdateNow, drops the pending 5 s message and leaves one immediate request.
        sendEmptyMessageDelayed(MSG_UPDATE_BOOKING_STATUS, delayMs);
        Logger.debug(LOG_TAG, "Scheduled next booking status update");
    }

    public void requestDistanceUpdateNow(LatLng driverPosition, LatLng pickUpPosition) {
        scheduleDistanceUpdate(driverPosition, pickUpPosition, 0L);
    }

    public void requestDistanceUpdateDelayed(LatLng driverPosition, LatLng pickUpPosition) {
        scheduleDistanceUpdate(driverPosition, pickUpPosition, distanceIntervalMs);
    }

    private void scheduleDistanceUpdate(LatLng driverPosition, LatLng pickUpPosition, long delayMs) {
        // Distance updates are scheduled only when a non-empty request tag was given; otherwise
        // both distance request methods do nothing.
        if (requestTag != null && !requestTag.isEmpty()) {
            removeMessages(MSG_UPDATE_DISTANCE_TIME);
            sendMessageDelayed(Message.obtain(this, MSG_UPDATE_DISTANCE_TIME,
                    new LatLng[]{driverPosition, pickUpPosition}), delayMs);
            Logger.debug(LOG_TAG, "Scheduled next get distance update");
        }
    }

    /**
     * Removes pending messages of both kinds; a message already being handled is not affected.
     */
    public void cancelPendingUpdates() {
        removeMessages(MSG_UPDATE_BOOKING_STATUS);
        removeMessages(MSG_UPDATE_DISTANCE_TIME);
    }
}
