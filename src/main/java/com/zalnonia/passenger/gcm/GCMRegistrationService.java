/*
 * Obtains a GCM token and registers it with the server, retrying through AlarmManager with
 * doubling delays. Each run reads the previous delay from its intent, doubles it, cancels the
 * pending retry alarm and then fetches the token. An empty token, a failed server registration or
 * any exception schedules the service to start again after the new delay, and success cancels the
 * alarm. A run stops without a retry when no phone or session id is stored.
 */
package com.zalnonia.passenger.gcm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.prefs.UserPrefs2;
import com.solrazo.passenger.rest.PassengerAPI;

import java.util.concurrent.TimeUnit;

public class GCMRegistrationService extends IntentService {

    private static final String TAG = GCMRegistrationService.class.getSimpleName();

    /**
     * Delay before the first retry, 2000 ms.
     */
    private static final long INITIAL_BACKOFF_MS = TimeUnit.SECONDS.toMillis(2);

    public GCMRegistrationService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            //Reload current exponential backoff value passed to retry scheduler before performing tasks.
            long currentBackoffValue = intent.getLongExtra("com.zalnonia.passenger.gcm.GCMRegistrationService.EXTRA_CURRENT_BACKOFF_VALUE", 0);
            // Worked example: the first run has no extra, so 0 doubles to 0 and becomes 2000 ms.
            // The retry it schedules carries 2000, so the next run waits 4000, then 8000, and so
            // on.
            long nextBackoff = currentBackoffValue * 2;

            //First attempt: start from the initial backoff.
            if (nextBackoff <= 0) {
                // If doubling ever overflows to zero or a negative value, this check also resets
                // the delay to 2000 ms.
                nextBackoff = INITIAL_BACKOFF_MS;
            }

            Logger.debug(TAG, "Current Backoff is: " + nextBackoff);

            Logger.debug("GrabGCM", "Gcm Registration");
            try {
                // Cancelling before the token request, with every failure path below scheduling a
                // fresh alarm, keeps at most one retry pending.
                cancelPendingRetry(this); //This run is the retry, so drop any pending retry alarm.
                String gcmRegId = InstanceID.getInstance(this).getToken("YOUR_GCM_SENDER_ID", "GCM");
                //If device is registered, we'll receive a DeviceToken otherwise empty.
                if (TextUtils.isEmpty(gcmRegId)) {
                    scheduleRetry(this, nextBackoff);
                } else {
                    final String maskedPhone = UserPrefs2.getInstance().getFormattedPhone();
                    final String sessionToken = UserPrefs2.getInstance().getSessionId();
                    //If user not successfully activated, there's no point to continue execution.
                    if (TextUtils.isEmpty(maskedPhone) || TextUtils.isEmpty(sessionToken)) {
                        Logger.info(TAG, "User not activated yet");
                        // Returns with no retry scheduled, because the pending alarm was already
                        // cancelled. Registration only happens again when the service is started
                        // anew.
                        return;
                    }

                    Logger.debug("GrabGCM", "Gcm Registration Id received");
                    // The token is stored and set on PassengerAPI before registerGCMToken is
                    // called.
                    UserPrefs2.getInstance().setGcmRegistrationId(gcmRegId);
                    //Set device token to Passenger singleton so it can be used for gcm registration
                    PassengerAPI.getInstance().setDeviceToken(gcmRegId);
                    //Perform gcm registration with server and stop scheduling retry upon success.
                    if (PassengerAPI.getInstance().registerGCMToken()) {
                        cancelRetryAlarm(this);
                    } else {
                        Logger.debug("GrabGCM", "Gcm registration failed");
                        scheduleRetryWithBackoff(this, nextBackoff);
                    }
                }
            } catch (Exception e) {
                // An exception schedules a retry with the next backoff.
                e.printStackTrace();
                Logger.debug("GrabGCM", "Gcm registration failed");
                scheduleRetry(this, nextBackoff);
            }
        }
    }

    /**
     * Does nothing when context is null. The started intent has no backoff extra, so the first
     * retry delay is 2000 ms.
     */
    public static void start(Context context) {
        if (context != null) {
            context.startService(new Intent(context, GCMRegistrationService.class));
        }
    }

    /**
     * Uses request code 0 and a service intent that differs only in extras. PendingIntent matching
     * ignores extras, so FLAG_UPDATE_CURRENT replaces any earlier retry and only the newest delay
     * is pending.
     */
    private static void scheduleRetry(Context context, long nextBackoff) {
        if (context != null) {
            final AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, GCMRegistrationService.class);
            intent.putExtra("com.zalnonia.passenger.gcm.GCMRegistrationService.EXTRA_CURRENT_BACKOFF_VALUE", nextBackoff);

            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + nextBackoff,
                    PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    private static void cancelPendingRetry(Context context) {
        if (context != null) {
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // The plain intent without extras still matches the alarm set by the scheduling
            // methods, because extras are not part of PendingIntent matching.
            alarmManager.cancel(PendingIntent.getService(context, 0, new Intent(context, GCMRegistrationService.class), PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    private static void scheduleRetryWithBackoff(Context context, long nextBackoff) {
        if (context != null) {
            final AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(context, GCMRegistrationService.class);
            intent.putExtra("com.zalnonia.passenger.gcm.GCMRegistrationService.EXTRA_CURRENT_BACKOFF_VALUE", nextBackoff);

            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + nextBackoff,
                    PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    private static void cancelRetryAlarm(Context context) {
        if (context != null) {
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(PendingIntent.getService(context, 0, new Intent(context, GCMRegistrationService.class), PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * Clears the stored registration id and the API device token first, so both server calls that
     * follow run after the reset.
     */
    public static void resetRegistration() {
        UserPrefs2.getInstance().setGcmRegistrationId(null);
        PassengerAPI.getInstance().setDeviceToken(null);
        PassengerAPI.getInstance().registerGCMToken();
        PassengerAPI.getInstance().unregisterGCMToken();
    }
}
