package com.zalnonia.passenger.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.model.PointOfInterest;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.zalnonia.passenger.AppLauncher;
import com.zalnonia.passenger.booking.BookingTaxiActivity;
import com.zalnonia.passenger.gcm.AdvanceNotificationReceiver;
import com.zalnonia.passenger.gcm.GCMRegistrationService;
import com.zalnonia.passenger.gcm.GrabGcmListenerService;
import com.zalnonia.passenger.gcm.NotificationHelper;
import com.zalnonia.passenger.navigation.NavigationDrawerTest;
import com.zalnonia.stub.server.StandInServer;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** The app opened from outside: a push notification's tap, an advance-booking reminder, a booking link. */
@RunWith(RobolectricTestRunner.class)
public class OpenFromOutsideTest {
    /**
     * Created before each test and stopped after it, so no test sees another's server.
     */
    private StandInServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.startForApp();
        // Set before any screen starts, so the start already has a position when it asks for one.
        AppLauncher.giveLocation(app, 1.3006, 103.8555);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void pushOfAKnownTypeShowsANotificationWhoseTapShowsItsDialog() throws Exception {
        Activity home = NavigationDrawerTest.signUp(server, "Hui Min Goh", "95678901").get();
        // Activation started the GCM registration: the token reaches the server.
        Intent registration = shadowOf(home).getNextStartedService();
        // Activation can start other services before the registration one. The loop takes the
        // started services in order and skips them until the registration service's intent comes
        // up.
        while (!GCMRegistrationService.class.getName().equals(registration.getComponent().getClassName())) {
            registration = shadowOf(home).getNextStartedService();
        }
        // Runs the intent service's work directly on the captured intent, so the token has been
        // sent by the time of the next assertion.
        Robolectric.buildIntentService(GCMRegistrationService.class, registration).create().handleIntent();
        // The server holds the token under the session id that sign-up stored on the device.
        assertNotNull(server.deviceToken(PreferenceHelper.getSessionId(home)));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        GrabGcmListenerService listener = Robolectric.buildService(GrabGcmListenerService.class).create().get();
        Bundle unknown = new Bundle();
        unknown.putString("TYPE", "77");
        // A message whose TYPE the listener does not handle must post nothing, so the manager's
        // count stays at zero.
        listener.onMessageReceived("sender", unknown);
        assertEquals(0, shadowOf(manager).size());
        Bundle arrived = new Bundle();
        arrived.putString("TYPE", "10");
        arrived.putString("BOOKING_ID", "BK42");
        arrived.putString("NUMBER", "+6581234567");
        listener.onMessageReceived("sender", arrived);
        // The notification is looked up under the hash of its booking id. Android replaces a
        // notification posted again under the same id, so a second push for one booking would not
        // add a second entry.
        Notification shown = shadowOf(manager).getNotification("BK42".hashCode());
        assertEquals("Your driver has arrived.", shadowOf(shown).getContentText().toString());
        assertEquals("Call driver", shown.actions[0].title.toString());

        // Starting the intent saved in the content PendingIntent stands in for the user's tap. The
        // app lands on the splash screen, which repeats the message in a dialog.
        Activity splash = AppLauncher.start(shadowOf(shown.contentIntent).getSavedIntent()).get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your driver has arrived.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppLauncher.settle();
        // The call button dials the driver, and once the dialog is closed the app goes on to the booking screen.
        Intent first = shadowOf(splash).getNextStartedActivity();
        Intent second = shadowOf(splash).getNextStartedActivity();
        // The dial and the booking screen can be started in either order. The call is taken to be
        // whichever intent carries data, which is the tel: URI, and the other one must then be the
        // booking screen.
        Intent call = first.getData() != null ? first : second;
        assertEquals("tel:+6581234567", call.getDataString());
        assertEquals(BookingTaxiActivity.class.getName(), (call == first ? second : first).getComponent().getClassName());
    }

    @Test
    public void advanceBookingReminderGoesOffHalfAnHourBeforeThePickUp() {
        // Five hours ahead keeps the reminder in the future: 5 h minus 30 min leaves the alarm 4.5
        // h from now.
        long pickUp = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(5);
        Booking booking = new Booking();
        booking.setBookingId("BK7");
        booking.setPickUpTime(pickUp);
        booking.setPickUp(new PointOfInterest("", "Bugis Junction", "", "", 1.2993, 103.8555));
        booking.setDropOff(new PointOfInterest("", "Changi Airport", "", "", 1.3553, 103.9864));
        // Only schedules the reminder. Nothing is posted until the alarm's receiver runs.
        NotificationHelper.getInstance().showAdvanceBookingNotification(app, booking);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Exact trigger time: with pickUp = now + 18,000,000 ms, the alarm is due at now +
        // 16,200,000 ms.
        assertEquals(pickUp - TimeUnit.MINUTES.toMillis(30), alarm.getTriggerAtMs());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is where the reminder gets posted, and it must not be there before the alarm fires.
        assertNull(shadowOf(manager).getNotification(1));
        // Fires the alarm by hand: the receiver gets the intent saved in the alarm's
        // PendingIntent.
        new AdvanceNotificationReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        String text = shadowOf(shadowOf(manager).getNotification(1)).getContentText().toString();
        // The text is passed as the failure message, so a mismatch shows what was posted. Only the
        // part before the time is compared, because the time after "at" depends on when the test
        // runs.
        assertTrue(text, text.contains("your ride from Bugis Junction to Changi Airport is at"));
    }

    @Test
    public void bookingLinkOpensTheBookingScreenWithItsPlaces() throws Exception {
        // The link as a browser hands it to the system: the activity that handles it is resolved from the manifest.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("zalnonia://open/passenger/launch?name=BOOKING"
                + "&pickUpKeywords=Raffles%20Place&pickUpLatitude=1.2840&pickUpLongitude=103.8515&dropOffKeywords=Changi%20Airport"
                + "&dropOffLatitude=1.3553&dropOffLongitude=103.9864&taxiTypeId=2&remarks=Two%20bags")).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity returns null when no manifest entry takes this scheme with the browsable
        // category, and the start then has no component.
        view.setComponent(view.resolveActivity(app.getPackageManager()));
        Activity link = AppLauncher.start(view).get();
        // The link activity only hands the link on: it starts the next screen and finishes itself.
        assertTrue(link instanceof DeepLinkingActivity && link.isFinishing());
        Activity splash = AppLauncher.start(shadowOf(link).getNextStartedActivity()).get();
        // Each screen's next started activity is started in turn: link, then splash, then the
        // booking screen.
        BookingTaxiActivity home = (BookingTaxiActivity) AppLauncher.start(shadowOf(splash).getNextStartedActivity()).get();
        // The booking screen reads the stored link half a second after it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppLauncher.settle();
        assertEquals("Raffles Place", ((TextView) home.findViewById(R.id.booking_pick_up_text)).getText().toString());
        assertEquals("Changi Airport", ((TextView) home.findViewById(R.id.booking_drop_off_text)).getText().toString());
        // The taxi type and remarks from the query reach the booking draft, not just the visible
        // fields. The type id stays the string "2".
        assertEquals("2", home.getBookingDraft().getTaxiTypeId());
        assertEquals("Two bags", home.getBookingDraft().getRemarks());
    }
}
