/*
 * Singleton that turns GCM data bundles and advance bookings into notifications. handleMessage
 * parses the message type, picks the status bar text and the dialog message for that type, and
 * builds a notification whose tap opens SplashActivity with the dialog message. Depending on the
 * app mode, it then either posts a NotificationPayload on the event bus or shows the notification
 * and keeps it as the latest. showAdvanceBookingNotification builds a reminder ahead of time and
 * hands it to an alarm that fires AdvanceNotificationReceiver. The instance registers itself on
 * the event bus so that it can produce the latest payload.
 */
package com.zalnonia.passenger.gcm;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.squareup.otto.Produce;
import com.grabbike.passenger.R;
import com.solrazo.passenger.PassengerApplication2;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.preferences.DateFormatter;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.preferences.FlavorLookup;
import com.solrazo.passenger.preferences.Logger;
import com.zalnonia.passenger.splash.SplashActivity;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public final class NotificationHelper {

    private static final String TAG = NotificationHelper.class.getSimpleName();
    private static NotificationHelper instance;
    private static final Object lock = new Object();
    private static final Random random = new Random();

    /**
     * The last payload shown in the status bar outside prod mode. It is cleared by type 100
     * messages and by cancelLatestNotification.
     */
    private NotificationPayload latestNotification;

    private NotificationHelper() {
        EventBus.register(this);
    }

    public static NotificationHelper getInstance() {
        // The lock makes the lazy creation happen once, so EventBus.register runs for a single
        // instance.
        synchronized (lock) {
            if (instance == null) {
                instance = new NotificationHelper();
            }
            return instance;
        }
    }

    public void handleMessage(Context context, Bundle data) {
        // Both a context and a bundle are required; if either is null the message is only logged.
        if (context != null && data != null) {
            final Context appContext = context.getApplicationContext();
            try {
                final String typeString = data.getString("TYPE");
                // A missing or empty TYPE becomes -1 and reaches the default branch, which drops
                // the message. A non-numeric TYPE throws NumberFormatException, which is caught
                // below.
                final int type = Integer.parseInt(TextUtils.isEmpty(typeString) ? "-1" : typeString);
                final String bookingId = data.getString("BOOKING_ID");
                String text = data.getString("VALUE");
                final String phoneNumber = data.getString("NUMBER");
                String dialogMessage = data.getString("DIALOG_MESSAGE");
                // Messages for the same booking share an id, so a newer one replaces the older in
                // the status bar. Without a booking id, each message gets a random id and stays
                // separate.
                final int notificationId = TextUtils.isEmpty(bookingId) ? random.nextInt() : bookingId.hashCode();
                // Fixed-status types such as 1 and 40 replace the server text with a local string
                // and clear the dialog. Type 10 uses one local string for both. Types 101 and 102
                // also show the server text as the dialog, and 100 keeps both server values as
                // sent.
                switch (type) {
                    case 100:
                        break;
                    case 1:
                        text = appContext.getString(R.string.gcm_booking_success);
                        dialogMessage = null;
                        break;
                    case 2:
                        text = appContext.getString(R.string.gcm_booking_failed);
                        dialogMessage = null;
                        break;
                    case 10:
                        dialogMessage = appContext.getString(R.string.gcm_driver_im_here);
                        text = dialogMessage;
                        break;
                    case 30:
                        text = appContext.getString(R.string.gcm_passenger_no_show);
                        dialogMessage = null;
                        break;
                    case 31:
                        text = appContext.getString(R.string.gcm_passenger_wrong_pickup);
                        dialogMessage = null;
                        break;
                    case 40:
                        text = appContext.getString(R.string.gcm_driver_abort_breakdown);
                        dialogMessage = null;
                        break;
                    case 41:
                        text = appContext.getString(R.string.gcm_driver_abort_accident);
                        dialogMessage = null;
                        break;
                    case 42:
                        text = appContext.getString(R.string.gcm_driver_abort_traffic);
                        dialogMessage = null;
                        break;
                    case 50:
                        text = appContext.getString(R.string.gcm_operator_cancel_general);
                        dialogMessage = null;
                        break;
                    case 101:
                    case 102:
                        dialogMessage = text;
                        break;
                    default:
                        Logger.info(TAG, "Message ignored, invalid TYPE found. type: " + type);
                        return;
                }

                final NotificationPayload payload = new NotificationPayload();
                payload.text = dialogMessage; // The bus event carries the dialog message rather than the status bar text.
                payload.phoneNumber = phoneNumber;
                payload.notificationId = notificationId;
                payload.type = type;

                // The tap intent gets the dialog message, not the status bar text. For type 1, for
                // example, the opened screen receives a null message.
                PendingIntent intent = createActivityIntent(appContext, notificationId, dialogMessage, phoneNumber, type);
                final Notification notification = buildNotification(appContext, notificationId, text, phoneNumber, intent);

                if (PassengerApplication2.getInstance().isProdMode()) {
                    // Deliver through the event bus instead of the status bar.
                    EventBus.post(payload);
                } else {
                    showNotification(appContext, notificationId, notification);
                    // A type 100 message is shown but not kept as latest, so
                    // cancelLatestNotification will not remove it.
                    latestNotification = type == 100 ? null : payload;
                }
            } catch (NumberFormatException e) {
                Logger.logException(e);
            }
        } else {
            Logger.info(TAG, "Message ignored, no TYPE found");
        }
    }

    /**
     * Schedules a reminder notification 30 minutes before an advance booking.
     *
     * @param context
     * @param booking
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void showAdvanceBookingNotification(Context context, Booking booking) {
        if (booking != null && booking.getBookingId() != null && booking.getDateTime() != null && booking.getPickUp() != null && context != null) {
            Context appContext = context.getApplicationContext();
            // The reminder's intents use the booking id hash as request code, the same id
            // handleMessage derives for that booking.
            final int id = booking.getBookingId().hashCode();
            String msg = appContext.getString(R.string.gcm_advance_booking,
                    FlavorLookup.getCurrentFlavor().getDisplayName(),
                    booking.getPickUp().getAddress(), booking.getDropOff() == null ? "" : booking.getDropOff().getAddress(),
                    DateFormatter.formatLongDateTime(booking.getDateTime()));

            // No dialog message, phone or type is passed, so a tap opens SplashActivity with a
            // null message and type 0.
            PendingIntent intent = createActivityIntent(context, id, null, null, 0);
            Notification notification = buildNotification(context, id, msg, booking.getDriverPhoneNum(), intent);

            // The receiver later shows this notification under id 1, not under the booking hash.
            Intent receiver = AdvanceNotificationReceiver.buildIntent(appContext, booking.getBookingId(), 1, notification);

            // Request code 0 and the same receiver intent mean that a newer advance booking
            // replaces the pending alarm of an earlier one, since extras do not count when
            // PendingIntents are matched.
            PendingIntent pending = PendingIntent.getBroadcast(appContext, 0, receiver, PendingIntent.FLAG_UPDATE_CURRENT);

            long timeInMillis = booking.getDateTime().getTimeInMillis();
            // Worked example: a booking at 10:00 fires the alarm at 09:30. RTC_WAKEUP uses that
            // absolute wall-clock time and wakes the device.
            timeInMillis -= TimeUnit.MINUTES.toMillis(30);
            AlarmManager manager = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);
            // From Marshmallow on, setExactAndAllowWhileIdle fires even in Doze. KitKat and later
            // need setExact for exact timing, while older releases treat set as exact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMillis, pending);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                manager.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pending);
            } else {
                manager.set(AlarmManager.RTC_WAKEUP, timeInMillis, pending);
            }
        }
    }

    /**
     * Returns null for a null context. The notification id doubles as request code, so each
     * notification keeps its own extras under FLAG_UPDATE_CURRENT.
     */
    private PendingIntent createActivityIntent(Context context, int notificationId, final String dialogMessage, String phoneNumber, int type) {
        // PendingIntent will open main activity
        PendingIntent contentIntent = null;
        if (context != null) {
            Intent intent = SplashActivity.newIntent(context, dialogMessage, phoneNumber, type);
            contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return contentIntent;
    }

    private PendingIntent createCallIntent(Context context, int notificationId, String phoneNumber) {
        // Pending intent will dial a phone number.
        PendingIntent callIntent = null;
        if (context != null) {
            Intent dialIntent = new Intent(Intent.ACTION_VIEW);
            // ACTION_VIEW on a tel: URI opens the dialer with the number filled in, rather than
            // placing the call.
            dialIntent.setData(Uri.parse("tel:" + phoneNumber));
            callIntent = PendingIntent.getActivity(context, notificationId, dialIntent, 0);
        }
        return callIntent;
    }

    /**
     * Returns null when the context is null. The text fills the content, the ticker and the
     * expanded BigTextStyle, and the notification is dismissed on tap. A call driver action is
     * added only for a non-empty phone number.
     */
    public Notification buildNotification(Context context, int notificationId, String text, String phoneNumber, PendingIntent intent) {
        Notification notification = null;
        if (context != null) {
            final String title = FlavorLookup.getCurrentFlavor().getDisplayName();
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setTicker(text)
                    .setAutoCancel(true)
                    .setContentIntent(intent)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setSound(NotificationSoundHelper.getDefaultNotificationSound());
            if (!TextUtils.isEmpty(phoneNumber)) {
                builder.addAction(R.drawable.ic_phone, context.getString(R.string.call_driver), createCallIntent(context, notificationId, phoneNumber));
            }
            notification = builder.build();
        }
        return notification;
    }

    public void showNotification(Context context, int notificationId, Notification notification) {
        NotificationManagerCompat nm = getNotificationManager(context);
        nm.notify(notificationId, notification);
    }

    public NotificationManagerCompat getNotificationManager(Context context) {
        return context == null ? null : NotificationManagerCompat.from(context);
    }

    /**
     * @return handle to the latest notification sent out.
     */
    @Produce
    public NotificationPayload getLatestNotification() {
        // Otto calls this producer when a subscriber for NotificationPayload registers, handing it
        // the payload stored here.
        return latestNotification;
    }

    /**
     * Removes the remembered notification from the status bar and forgets it. A null context
     * leaves both untouched.
     */
    public void cancelLatestNotification(Context context) {
        if (context != null) {
            if (latestNotification != null) {
                NotificationManagerCompat notificationManager = getNotificationManager(context);
                notificationManager.cancel(latestNotification.notificationId);
            }
            latestNotification = null;
        }
    }

    // Event bus payload describing a received GCM notification.
    public static final class NotificationPayload {
        public String text;
        public String phoneNumber;
        public int notificationId;
        public int type;
    }
}
