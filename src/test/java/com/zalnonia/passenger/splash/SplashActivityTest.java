package com.zalnonia.passenger.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.zalnonia.passenger.AppLauncher;
import com.zalnonia.passenger.booking.BookingTaxiActivity;
import com.zalnonia.stub.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Created before each test and stopped after it.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.startForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launcherReachesTheHomeScreenWithTheServedFeaturesAndAnnouncement() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppLauncher.giveLocation(app, 1.3006, 103.8555);
        // The same launch intent is used again for the second start later in this test.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = AppLauncher.start(launch).get();
        assertTrue(splash instanceof SplashActivity);

        // Splash hands on to the home screen through a started activity, which is read here rather
        // than run.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(BookingTaxiActivity.class.getName(), next.getComponent().getClassName());
        // After handing on, splash finishes itself.
        assertTrue(splash.isFinishing());
        // The feature list the server served is kept for the other screens.
        assertTrue(PreferenceHelper.getFeatureApiResponse(app).contains("retryAttempts"));

        // The next intent is started explicitly to check what the home screen shows.
        Activity home = AppLauncher.start(next).get();
        // The pick-up is the place the server finds at the device's location.
        assertEquals("Bugis Junction", ((TextView) home.findViewById(R.id.booking_pick_up_text)).getText().toString());
        // The taxi type list on the home screen was filled in, and its first item reads "Taxi".
        assertEquals("Taxi", ((TextView) home.findViewById(R.id.taxi_type_item_name)).getText().toString());

        // With an announcement published, the start shows it and goes on after its OK.
        server.setAnnouncement("Road closures", "Orchard Road is closed to traffic on Sunday.");
        // Second start from the same launch intent, now with the announcement set on the server.
        splash = AppLauncher.start(launch).get();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Road closures", ((TextView) notice.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Orchard Road is closed to traffic on Sunday.", message());
        // While the dialog is open, splash has started nothing.
        assertNull(shadowOf(splash).getNextStartedActivity());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.settle();
        // Only after OK does splash start the home screen.
        assertEquals(BookingTaxiActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerReleaseIsNoticedAndARequiredUpdateStopsTheStart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppLauncher.giveLocation(app, 1.3006, 103.8555);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The app is 1.0 (version code 1).
        server.setVersions(1, 1, null, 0, 0);
        Activity splash = AppLauncher.start(launch).get();
        assertEquals(app.getString(R.string.splash_update_available_message), message());
        // The optional dialog also holds the start until it is answered.
        assertNull(shadowOf(splash).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppLauncher.settle();
        assertEquals(BookingTaxiActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // The settings change before the next start, so this launch shows the required-update
        // dialog.
        server.setVersions(1, 0, "SG", 2, 2);
        splash = AppLauncher.start(launch).get();
        assertEquals(app.getString(R.string.splash_update_required_message), message());
        assertNull(shadowOf(splash).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppLauncher.settle();
        // Declining a required update ends the start: splash finishes and starts nothing.
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void startAsksForTheLocationWithItsReasonThenGoesOn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The user refused before, so the reason is shown first.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        Activity splash = AppLauncher.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
        // Splash asks for permission through an activity started for a result. Its intent is
        // started here to get that screen.
        Intent ask = shadowOf(splash).getNextStartedActivityForResult().intent;
        Activity permission = AppLauncher.start(ask).get();
        // The reason is the request_location string, shown before the system request.
        assertEquals(app.getString(R.string.request_location), message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.settle();
        // The positive button leads on to the system request for fine location, while splash waits
        // and is not finishing.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(permission).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(splash.isFinishing());

        // Allowed: the start goes on to the home screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not deliver the system's answer by itself, so it is fed to the
        // permission screen by hand. 0 is PackageManager.PERMISSION_GRANTED.
        permission.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        // That screen's result is then handed back to splash as the answer to its request, which
        // lets splash go on.
        shadowOf(splash).receiveResult(ask, shadowOf(permission).getResultCode(), shadowOf(permission).getResultIntent());
        AppLauncher.settle();
        assertEquals(BookingTaxiActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads android.R.id.message from the newest dialog. It throws if no dialog has been shown.
     */
    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
