/*
 * Sends the device's last known location to the server on a repeating timer while the booked taxi
 * type is Hitch. Each start command that carries an intent replaces any running SendLocationThread
 * with a new one. That thread's LocationHandler does the sending on a background looper. Every
 * HitchUserTrackingResponse posted on the event bus makes the thread schedule the next send: at
 * the server's frequency on success, and after five minutes otherwise. Stopping the thread cancels
 * the pending send, unregisters it from the bus and quits its looper.
 */
package com.zalnonia.passenger.hitch.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.squareup.otto.Subscribe;
import com.solrazo.passenger.db.helper.BookingStore;
import com.solrazo.passenger.location.LocationProvider;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.rest.GrabHitchAPI;
import com.solrazo.passenger.rest.model.hitch.HitchUserTrackingResponse;

/**
 * Hitch service to send user location to server periodically
 */
public class HitchSendUserLocService extends Service {

    private static final String TAG = HitchSendUserLocService.class.getSimpleName();
    private SendLocationThread syncThread;

    /**
     * Start track the user location
     *
     * @param context context
     */
    public static void startTracking(Context context) {
        context.startService(createIntent(context));
    }

    /**
     * Stop update the user location
     *
     * @param context context
     */
    public static void stopTracking(Context context) {
        context.stopService(createIntent(context));
    }

    private static Intent createIntent(Context context) {
        return new Intent(context, HitchSendUserLocService.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Logger.debug(TAG, "Service is starting");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an intent the service stops itself and returns START_NOT_STICKY, so the system
        // does not recreate it. With an intent, START_REDELIVER_INTENT lets the system restart the
        // service with the same intent if its process is killed.
        if (intent != null) {
            Logger.debug(TAG, "onStartCommand start scheduling");
            // Stopping the old thread first keeps repeated starts from running two send loops and
            // two bus subscribers.
            if (syncThread != null) {
                syncThread.stopScheduling();
                syncThread = null;
            }
            syncThread = new SendLocationThread(TAG, this);
            syncThread.startScheduling();
            return START_REDELIVER_INTENT;
        } else {
            Logger.debug(TAG, "onStartCommand failed due to empty intent");
            stopSelf();
            return START_NOT_STICKY;
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the pending send and quits the looper so nothing is sent after the service is
        // gone.
        if (syncThread != null) {
            syncThread.stopScheduling();
            syncThread = null;
        }
        Logger.debug(TAG, "Service is stopping");
        super.onDestroy();
    }

    private static final class LocationHandler extends Handler {

        public LocationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Location location = LocationProvider.getInstance().getLastKnownLocation();
                TaxiType taxiType = BookingStore.getTaxiType();
                // Nothing is sent here, but posting an empty response still makes the subscriber
                // reschedule. This keeps the loop alive through a missing location or a non-Hitch
                // booking.
                if (location == null || taxiType == null || !taxiType.isGrabHitch()) {
                    // event
                    EventBus.post(new HitchUserTrackingResponse());
                    return;
                }

                Logger.debug(TAG, "Sending hitch user location to server:" + location.toString());

                // send
                GrabHitchAPI.getInstance().userTacking(
                        taxiType.getId(),
                        location.getLatitude(),
                        location.getLongitude(),
                        location.getAccuracy(),
                        location.getBearing(),
                        location.getSpeed()
                );
            }
        }

        /**
         * Schedule send
         */
        private void scheduleSend(long delayMs) {
            // Dropping any queued message first keeps at most one send pending, so each reschedule
            // replaces the previous one.
            removeMessages(1);
            sendEmptyMessageDelayed(1, delayMs);
            Logger.debug(TAG, "Scheduled send hitch user location");
        }

        /**
         * Cancel scheduled
         */
        private void cancelScheduled() {
            Logger.debug(TAG, "Cancelling scheduled send hitch user location");
            removeMessages(1);
        }
    }


    /**
     * Sync location thread
     */
    private static final class SendLocationThread extends HandlerThread {

        private LocationHandler handler;
        private HitchSendUserLocService service;


        public SendLocationThread(String threadName, HitchSendUserLocService service) {
            super(threadName, Process.THREAD_PRIORITY_BACKGROUND);
            // The thread must be running before getLooper, which returns null for an unstarted
            // thread; handleMessage then runs on this background thread.
            start();
            handler = new LocationHandler(getLooper());
            this.service = service;
        }


        /**
         * Start scheduling
         */
        public void startScheduling() {
            // Registering before the immediate first send ensures that the response it triggers
            // reaches the subscriber.
            EventBus.register(this);
            handler.scheduleSend(0);
        }

        /**
         * Stop scheduling
         */
        public void stopScheduling() {
            // A null handler marks the thread as stopped for onHitchSendUserLocUpdate.
            if (handler != null) {
                handler.cancelScheduled();
                handler = null;
            }
            EventBus.unregister(this);
            // Ends the looper, so any message still queued is dropped.
            quit();
        }


        /**
         * On hitch send user location update
         */
        @Subscribe
        public void onHitchSendUserLocUpdate(HitchUserTrackingResponse update) {

            // A response that arrives after stopScheduling stops the service instead of
            // rescheduling.
            if (handler == null) {
                service.stopSelf();
                return;
            }

            // Frequency is in seconds, so 30 becomes a delay of 30 * 1000 = 30000 ms. A null or
            // failed response falls back to 300000 ms.
            if (update != null && update.isSuccess()) {
                // schedule with server frequency
                Logger.debug(TAG, "onHitchSendUserLocUpdate reschedule with server interval " + (update.getFrequency() * 1000L));
                handler.scheduleSend(update.getFrequency() * 1000L);
            } else {
                // schedule with default one
                Logger.debug(TAG, "onHitchSendUserLocUpdate reschedule with default interval 300000");
                handler.scheduleSend(300000L);
            }
        }
    }
}
