/*
 * Picks a default sound URI for notifications, falling back from the notification sound to the
 * alarm sound and then to the ringtone.
 */
package com.zalnonia.passenger.gcm;

import android.media.RingtoneManager;
import android.net.Uri;

import com.solrazo.passenger.preferences.Logger;

public final class NotificationSoundHelper {

    private static final String TAG = NotificationSoundHelper.class.getSimpleName();

    private NotificationSoundHelper() {

    }

    public static Uri getDefaultNotificationSound() {
        Uri soundUri = null;
        try {
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (soundUri == null) {
                soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                if (soundUri == null) {
                    soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                }
            }
        } catch (RuntimeException e) {
            // A runtime failure while querying is logged, and the result is whatever was found
            // before it, possibly null. Null also comes back when none of the three defaults is
            // set.
            Logger.logException(e);
        }
        return soundUri;
    }
}
