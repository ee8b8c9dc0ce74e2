/*
 * Handles the alarm broadcast for an advance booking reminder. The intent built by buildIntent
 * carries the booking id, a notification id and a ready Notification. On receipt, prod mode posts
 * the booking id on the event bus as a BookingIdHolder, and any other mode shows the stored
 * notification through the NotificationManager.
 */
package com.zalnonia.passenger.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.solrazo.passenger.PassengerApplication2;
import com.solrazo.passenger.preferences.EventBus;

public class AdvanceNotificationReceiver extends WakefulBroadcastReceiver {

    public static Intent buildIntent(Context context, String bookingId, int notificationId, Notification notification) {
        Intent intent = new Intent(context, AdvanceNotificationReceiver.class);
        intent.putExtra("bookingId", bookingId);
        intent.putExtra("notificationId", notificationId);
        intent.putExtra("notification", notification);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PassengerApplication2.getInstance().isProdMode()) {
            BookingIdHolder holder = new BookingIdHolder();
            holder.bookingId = intent.getStringExtra("bookingId");
            EventBus.post(holder);
        } else {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = intent.getParcelableExtra("notification");
            // A missing notification id extra falls back to 0.
            notificationManager.notify(intent.getIntExtra("notificationId", 0), notification);
        }
        // This runs after both branches, so the broadcast is completed whichever mode is active.
        completeWakefulIntent(intent); //Complete the wakeful broadcast.
    }

    // Event bus payload carrying the id of the booking the reminder is for.
    public static final class BookingIdHolder {
        public String bookingId;
    }
}
