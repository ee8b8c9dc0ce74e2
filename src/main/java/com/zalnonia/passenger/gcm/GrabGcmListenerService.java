/*
 * Receives GCM downstream messages and hands each data bundle to the NotificationHelper singleton.
 * Send errors and deleted-message notices are only logged.
 */
package com.zalnonia.passenger.gcm;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.solrazo.passenger.preferences.Logger;

public class GrabGcmListenerService extends GcmListenerService {

    private static final String TAG = GrabGcmListenerService.class.getSimpleName();

    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
        // Passes this service as context; handleMessage switches to the application context
        // itself.
        NotificationHelper.getInstance().handleMessage(this, data);
    }

    @Override
    public void onSendError(String msgId, String error) {
        super.onSendError(msgId, error);
        Logger.info(TAG, "Received error");
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        Logger.info(TAG, "Received deleted messages notification");
    }
}
