/*
 * Drives a passenger app under Robolectric through a ride after booking: locating a driver,
 * advance bookings, no driver found, tracking, cancelling and sharing. The tests start the app's
 * screens with AppLauncher while a StandInServer answers the API calls. waitFor moves the main
 * looper's clock in 16 ms frames and sleeps for real now and then, so the server's answers can
 * arrive. Screens are handed from one to the next by draining the app's queue of started
 * activities with next, and that queue is shared by every step in a test. API responses reach the
 * Caught instance through the event bus.
 */
package com.zalnonia.passenger.locate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.StandInMarkers;
import com.google.android.gms.maps.model.Marker;
import com.grabbike.passenger.R;
import com.solrazo.passenger.db.dao.BookingDao;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.model.BookingStateEnum;
import com.solrazo.passenger.model.PointOfInterest;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.solrazo.passenger.prefs.UserPrefs2;
import com.solrazo.passenger.rest.PassengerAPI;
import com.solrazo.passenger.rest.model.SendingPaxLocUpdateResponse;
import com.solrazo.passenger.rest.model.SupplyPoolingResponse;
import com.solrazo.passenger.rest.model.TaxiTypeResponse;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.otto.Subscribe;
import com.zalnonia.passenger.AppLauncher;
import com.zalnonia.passenger.locate.locating.LocatingActivity;
import com.zalnonia.passenger.services.locationtracker.SendPaxLocService;
import com.zalnonia.passenger.tracking.TrackingActivity;
import com.zalnonia.stub.server.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * A signed-in passenger's ride after booking: waiting for a driver, no driver found, tracking,
 * cancelling and sharing. Clocks run simulated time while the stand-in server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class RideTest {
    /**
     * Drop-off for every booking made here: draft sets it directly, and bookFromHome returns it
     * from the address search as JSON.
     */
    private static final PointOfInterest ORCHARD = new PointOfInterest("p4", "ION Orchard", "Singapore", "2 Orchard Turn", 1.3040, 103.8318);
    private final Caught caught = new Caught();
    private StandInServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        // The server is started before the location is set and the bus is registered, so every API
        // call in a test has something to answer it.
        server = StandInServer.startForApp();
        app = RuntimeEnvironment.getApplication();
        // The same coordinates are passed to getAvailableTaxiType later, so the taxi types are
        // asked for where the device reports itself.
        AppLauncher.giveLocation(app, 1.3006, 103.8555);
        // Registered before any test calls the API, so no response is published while nothing is
        // listening.
        EventBus.register(caught);
    }

    @After
    public void stopServer() {
        // Unregistered before the server stops, so a late response cannot reach this test's Caught
        // after the test ends.
        EventBus.unregister(caught);
        server.stop();
    }

    @Test
    public void bookedRideWaitsForADriverWhoAcceptsThenTracks() throws Exception {
        server.setPace(3, 3);
        Activity locating = AppLauncher.start(bookFromHome()).get();
        assertEquals("Bugis Junction", text(locating, R.id.booking_pick_up_text));
        // The countdown starts at 6 on the locating screen, before any booking exists.
        assertEquals("6", text(locating, R.id.locating_txt_count_down));

        // After the countdown the booking is created and the drivers it was offered to are listed.
        ListView drivers = (ListView) locating.findViewById(R.id.locating_list_view);
        // Up to 60 s of simulated time covers the countdown and the booking request until at least
        // two driver rows are laid out.
        waitFor(60000, () -> drivers.getChildCount() >= 2);
        // Once drivers are listed, the info view is hidden.
        assertEquals(View.GONE, locating.findViewById(R.id.locating_info_view).getVisibility());
        // On the third poll a driver accepts and tracking opens with the booking.
        waitFor(10000, locating::isFinishing);
        // next throws away any other screens started before TrackingActivity, so only the tracking
        // intent is kept.
        Intent tracking = next("TrackingActivity");
        // The bookingId extra is the key to the stored booking, which must already be AWARDED and
        // carry a driver name.
        Booking booking = BookingDao.getInstance().findByBookingId(tracking.getStringExtra("bookingId"));
        assertEquals(BookingStateEnum.AWARDED, booking.getState());
        assertNotNull(booking.getDriverName());
    }

    @Test
    public void advanceBookingShowsTheDriverAndSchedulesTheReminder() throws Exception {
        server.setPace(1, 3);
        signIn();
        Booking booking = draft(new PointOfInterest("p5", "Bugis Junction", "Singapore", "200 Victoria Street", 1.2993, 103.8555));
        // 24 * 3600 * 1000L is 86,400,000 ms, so pickup is one day from now, kept as a long.
        long pickUp = System.currentTimeMillis() + 24 * 3600 * 1000L;
        booking.setAdvanceBooking(true);
        booking.setPickUpTime(pickUp);
        // The taxi type list that LocatingActivity needs comes from this call's response, which
        // Caught stores when the bus delivers it.
        PassengerAPI.getInstance().getAvailableTaxiType(1.3006, 103.8555, null);
        waitFor(5000, () -> caught.types != null);
        // Paused before the screen starts, so frames run only when waitFor moves the clock.
        ShadowChoreographer.setPaused(true);
        Activity locating = AppLauncher.start(LocatingActivity.createIntent(app, booking, caught.types.getTaxiTypeList(),
                false, false, null, null)).get();

        View widget = locating.findViewById(R.id.located_widget);
        waitFor(60000, () -> widget.getVisibility() == View.VISIBLE);
        // The driver on the screen must be the one stored on the first upcoming advance booking.
        assertEquals(BookingDao.getInstance().getUpcomingAdvanceBookings().get(0).getDriverName(), text(locating, R.id.tv_driver_name));
        ShadowAlarmManager.ScheduledAlarm reminder = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // The reminder goes off 30 * 60 * 1000 = 1,800,000 ms before pickup, which is 23.5 hours
        // from now for this booking.
        assertEquals(pickUp - 30 * 60 * 1000L, reminder.getTriggerAtMs());
        locating.findViewById(R.id.btn_done).performClick();
        assertTrue(locating.isFinishing());

        // A second one, a day later, is made anew (not the first one loaded again): both are upcoming.
        Booking second = draft(new PointOfInterest("p6", "Bugis Junction", "Singapore", "200 Victoria Street", 1.2993, 103.8555));
        second.setAdvanceBooking(true);
        // Pickup is one day after the first booking's, so both are still upcoming when the count
        // is checked.
        second.setPickUpTime(pickUp + 24 * 3600 * 1000L);
        Activity again = AppLauncher.start(LocatingActivity.createIntent(app, second, caught.types.getTaxiTypeList(),
                false, false, null, null)).get();
        waitFor(60000, () -> again.findViewById(R.id.located_widget).getVisibility() == View.VISIBLE);
        assertEquals(2, BookingDao.getInstance().getUpcomingAdvanceBookings().size());
    }

    @Test
    public void bookingWithoutTaxiTypesStillCountsDown() throws Exception {
        server.setPace(3, 3);
        signIn();
        // Booked before the taxi types came: the home screen passes its still empty list.
        ShadowChoreographer.setPaused(true);
        // An empty ArrayList stands for the home screen's list while no taxi types have arrived
        // yet.
        Activity locating = AppLauncher.start(LocatingActivity.createIntent(app, draft(new PointOfInterest("p5", "Bugis Junction",
                "Singapore", "200 Victoria Street", 1.2993, 103.8555)), new ArrayList<>(), true, false, null, null)).get();
        assertEquals("6", text(locating, R.id.locating_txt_count_down));
        // After the countdown the booking is created, and a driver accepts it.
        waitFor(60000, locating::isFinishing);
        assertNotNull(next("TrackingActivity"));
    }

    @Test
    public void bookingFarFromEveryDriverEndsOnTheNoDriverScreen() throws Exception {
        server.setPace(1, 3);
        signIn();
        // A null id and a place far from every driver, so no search can allocate a driver.
        Booking booking = draft(new PointOfInterest(null, "Batam Centre", "Batam", "Batam Centre Ferry Terminal", 1.1285, 104.0530));
        PassengerAPI.getInstance().getAvailableTaxiType(1.3006, 103.8555, null);
        // Supply pooling is asked for before the screen starts, so its response can be passed into
        // the intent with the taxi types.
        PassengerAPI.getInstance().requestSupplyPooling(booking);
        // Both responses must be in before the intent is built, because createIntent reads
        // caught.types and caught.pooling.
        waitFor(5000, () -> caught.types != null && caught.pooling != null);
        ShadowChoreographer.setPaused(true);
        Activity locating = AppLauncher.start(LocatingActivity.createIntent(app, booking, caught.types.getTaxiTypeList(),
                false, false, caught.pooling, null)).get();

        // Three delayed searches find no driver either, then the choices: this type again, or both.
        waitFor(20000, () -> text(locating, R.id.tvNextSearch).startsWith("Next search in"));
        assertEquals(View.VISIBLE, locating.findViewById(R.id.tvNextSearch).getVisibility());
        // UnallocatedActivity was started for a result, but Robolectric runs no started activity,
        // so the test starts it itself.
        Activity choices = AppLauncher.start(waitForStarted(60000, "UnallocatedActivity")).get();
        choices.findViewById(R.id.btnTryBoth).performClick();
        // The choice screen's result is given back to the locating screen by hand, under the
        // request the locating screen recorded when it started the choice screen.
        shadowOf(locating).receiveResult(shadowOf(locating).getNextStartedActivityForResult().intent,
                shadowOf(choices).getResultCode(), shadowOf(choices).getResultIntent());

        // The pooled supply finds no driver either: the last screen only closes.
        Intent last = waitForStarted(20000, "UnallocatedActivity");
        // After trying both, the requested type name joins the two types.
        assertEquals("TAXI+CAR", ((Booking) last.getParcelableExtra("booking")).getRequestedTaxiTypeName());
        Activity none = AppLauncher.start(last).get();
        assertTrue(none.findViewById(R.id.btnBackToMainScreen).isShown());
        none.findViewById(R.id.btnBackToMainScreen).performClick();
        // The result intent is null here: only the result code from the back button is handed
        // over, and the locating screen then closes.
        shadowOf(locating).receiveResult(shadowOf(locating).getNextStartedActivityForResult().intent,
                shadowOf(none).getResultCode(), null);
        assertTrue(locating.isFinishing());
    }

    @Test
    public void trackedDriverPicksUpDropsOffAndTheTripEndsOnRating() throws Exception {
        server.setPace(1, 14);
        FragmentActivity tracking = track();
        // Marker 0 is the pick-up marker, as listed in the comment on marker.
        Marker pickUp = marker(tracking, 0);
        String id = tracking.getIntent().getStringExtra("bookingId");
        assertEquals(BookingDao.getInstance().findByBookingId(id).getDriverName(), text(tracking, R.id.tvDriverName));
        // The driver heads for the pick-up: the minutes to go show on the pick-up marker.
        waitFor(10000, () -> pickUp.getTitle() != null);
        assertTrue(pickUp.getTitle().endsWith("min"));
        String eta = pickUp.getTitle();
        // position copies the driver marker's coordinates now, so the wait below can compare the
        // longitude against them.
        double[] where = position(marker(tracking, 2));
        // Index 1 is longitude: the wait ends once the driver marker has moved east or west.
        waitFor(10000, () -> position(marker(tracking, 2))[1] != where[1]);

        // The passenger's location goes to the server while the driver comes.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SendPaxLocService.class, service).create().startCommand(0, 1);
        waitFor(5000, () -> caught.paxLocation != null);
        assertTrue(caught.paxLocation.isSuccess() && caught.paxLocation.isNextUpdate());

        // A minute on the ETA is asked again; the driver is close now, and cancelling only says so.
        waitFor(75000, () -> !eta.equals(pickUp.getTitle()));
        tracking.findViewById(R.id.btnCancelBooking).performClick();
        DialogFragment nearby = shown(tracking, "CancelBookingDialogFragment");
        // The dialog is searched for the nearby-driver text, which must be on screen, not only
        // present.
        assertTrue(shows(nearby.getDialog().getWindow().getDecorView(), app.getString(R.string.cancel_booking_driver_nearby)));
        nearby.getDialog().findViewById(R.id.btn_ok).performClick();

        // The pace given to the server lets the trip reach on board within 30 s and its end within
        // the next 80 s.
        waitFor(30000, () -> tracking.findViewById(R.id.btnArrived).isShown());
        assertEquals("On board", text(tracking, R.id.tvTitle));
        waitFor(80000, tracking::isFinishing);
        assertNotNull(next("RateTripActivity"));
        // The location service must have been asked to stop once the trip ends.
        assertNotNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void cancelledWithTwoReasonsAndAComment() throws Exception {
        server.setPace(1, 8);
        FragmentActivity tracking = track();
        // The panel slides up over the map with the driver's details and the cancel button.
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) tracking.findViewById(R.id.slidingUpPanel);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        // A 360 x 640 ARGB_8888 bitmap gives the decor view something to draw into during the
        // wait.
        Canvas canvas = new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888));
        // Each frame draws the whole window, which lets the panel's slide move forward with the
        // clock. The wait ends once the panel reads EXPANDED.
        waitFor(3000, () -> {
            tracking.getWindow().getDecorView().draw(canvas);
            return panel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
        });
        // With the panel expanded, the small driver info is hidden but keeps its space, and the
        // expanded name shows.
        assertEquals(View.INVISIBLE, tracking.findViewById(R.id.rlDriverInfo).getVisibility());
        assertTrue(tracking.findViewById(R.id.tvExpandedName).isShown());
        tracking.findViewById(R.id.btnCancelBooking).performClick();
        DialogFragment confirm = shown(tracking, "CancelBookingDialogFragment");
        confirm.getDialog().findViewById(R.id.btn_confirm).performClick();

        Activity reasons = AppLauncher.start(next("McqCancelBookingActivity")).get();
        RecyclerView list = (RecyclerView) reasons.findViewById(R.id.cancel_booking_rcv);
        // Six rows are expected: reasons at the lower indexes and a comment box at index 5, which
        // the cast below needs to be an EditText.
        waitFor(5000, () -> list.getChildCount() == 6);
        // Indexes 1 and 2 pick two reasons, so both get sent with the comment.
        list.getChildAt(1).performClick();
        list.getChildAt(2).performClick();
        ((EditText) list.getChildAt(5)).setText("Plans changed");
        reasons.findViewById(R.id.cancel_booking_btn_submit).performClick();
        waitFor(5000, reasons::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reasons).getResultCode());
        String id = tracking.getIntent().getStringExtra("bookingId");
        // The booking is marked CANCELLED_PASSENGER in the store by the time the reasons screen
        // closes.
        assertEquals(BookingStateEnum.CANCELLED_PASSENGER, BookingDao.getInstance().findByBookingId(id).getState());

        // The OK result goes back to tracking by hand, since the reasons screen was started for a
        // result.
        shadowOf(tracking).receiveResult(shadowOf(tracking).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(tracking.isFinishing());
        assertNotNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void cancelledElsewhereShowsTheDriverCancelledDialogAndStopsTheLocationPosts() throws Exception {
        server.setPace(1, 8);
        FragmentActivity tracking = track();
        // Cancelling through the API skips every button, so tracking can only learn of it from its
        // next poll.
        PassengerAPI.getInstance().cancelBooking(tracking.getIntent().getStringExtra("bookingId"), null, "Changed my mind");
        // The next poll finds the booking cancelled; OK on the dialog closes the screen.
        waitFor(30000, () -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.driver_cancelled_dialog_message)));
        // The location service must be stopped by the time the dialog shows.
        assertNotNull(shadowOf(app).getNextStoppedService());
        // android.R.id.button1 is the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor(1000, tracking::isFinishing);
    }

    @Test
    public void sharingTheTripSendsTheLinkWithThePlate() throws Exception {
        server.setPace(1, 8);
        FragmentActivity tracking = track();
        tracking.findViewById(R.id.ibShareTrip).performClick();
        DialogFragment share = shown(tracking, "ShareTripDialogFragment");
        share.getDialog().findViewById(R.id.tvMore).performClick();

        // Every class name ends with the empty string, so this takes whatever activity started
        // next. That is the chooser, whose action is checked below.
        Intent chooser = next("");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The text that gets shared is in the intent wrapped inside the chooser.
        String sent = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(sent.contains(text(tracking, R.id.tvDriverPlateNumber)));
        assertTrue(sent.contains("/" + tracking.getIntent().getStringExtra("bookingId")));
    }

    // ---- the way there ----

    /**
     * The launcher's first start, then a passenger signs up and activates with the texted PIN.
     */
    private Activity signIn() throws Exception {
        // The package's launch intent starts the app the way the home launcher would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = AppLauncher.start(launch).get();
        PassengerAPI.getInstance().registerProfile("91234567", "SG", 65, "Alice Tan", "alice@example.com", null, null);
        // Registering makes the server put a message with the PIN in its outbox; the wait ends
        // when one is there.
        waitFor(5000, () -> !server.outbox().isEmpty());
        List<String> outbox = server.outbox();
        // The newest message is used, and the greedy regex removes everything up to and including
        // "TAC is ", leaving only the PIN.
        PassengerAPI.getInstance().activateProfile("91234567", "SG", 65, outbox.get(outbox.size() - 1).replaceAll(".*TAC is ", ""));
        // The session id shows up only after activation succeeds, so activation is done once it is
        // there.
        waitFor(5000, () -> UserPrefs2.getInstance().getSessionId() != null);
        UserPrefs2.getInstance().saveUserDetails("alice@example.com", "Alice Tan", "SG", 65, "91234567");
        // The session id is copied from UserPrefs2 into PreferenceHelper, so code that reads
        // either one finds the same signed-in user.
        PreferenceHelper.setSessionId(app, UserPrefs2.getInstance().getSessionId());
        // The splash activity is returned, so callers can take the screen it started next from its
        // shadow.
        return splash;
    }

    /**
     * Home screen: the drop-off is picked in the address search, then "Book".
     */
    private Intent bookFromHome() throws Exception {
        // The screen that splash started is taken as the home screen once the passenger is signed
        // in.
        Activity home = AppLauncher.start(shadowOf(signIn()).getNextStartedActivity()).get();
        home.findViewById(R.id.booking_drop_off_layout).performClick();
        Intent result = new Intent().putExtra("poiAsJson", ORCHARD.toJsonString());
        // The address search is not run: its result is handed back to home as if ORCHARD had been
        // picked.
        shadowOf(home).receiveResult(next("PoiActivity"), Activity.RESULT_OK, result);
        // settle runs after each step so that the click handlers and layout are done before the
        // next step.
        AppLauncher.settle();
        home.findViewById(R.id.booking_book_now).performClick();
        AppLauncher.settle();
        // The locating sonar pulses for ever: from here frames run only as waitFor moves the clock.
        ShadowChoreographer.setPaused(true);
        // The locating intent is returned but not started, so the caller chooses when to start it.
        return next("LocatingActivity");
    }

    /**
     * The booking is built in memory with the taxi type and currency set, ready for
     * LocatingActivity.createIntent. It is not stored.
     */
    private static Booking draft(PointOfInterest pickUp) {
        Booking booking = new Booking();
        booking.setPickUp(pickUp);
        booking.setDropOff(ORCHARD);
        booking.setTaxiTypeId("1");
        booking.setRequestedTaxiTypeName("Taxi");
        booking.setCurrencySymbol("S$");
        return booking;
    }

    /**
     * Booked from home, on the tracking screen once the driver's first position is on the map.
     */
    private FragmentActivity track() throws Exception {
        // The locating activity started here is not kept, and its countdown and booking run as
        // waitFor moves the clock.
        AppLauncher.start(bookFromHome());
        TrackingActivity tracking = (TrackingActivity) AppLauncher.start(waitForStarted(60000, "TrackingActivity")).get();
        // Three markers mean the pick-up, the drop-off and the driver's first position are all on
        // the map.
        waitFor(5000, () -> StandInMarkers.of(tracking.getMap()).size() == 3);
        return tracking;
    }

    // ---- helpers ----

    public static class Caught {
        TaxiTypeResponse types;
        SupplyPoolingResponse pooling;
        SendingPaxLocUpdateResponse paxLocation;

        @Subscribe
        public void onTypes(TaxiTypeResponse r) {
            types = r;
        }

        @Subscribe
        public void onPooling(SupplyPoolingResponse r) {
            pooling = r;
        }

        @Subscribe
        public void onPaxLocation(SendingPaxLocUpdateResponse r) {
            paxLocation = r;
        }
    }

    /**
     * Lets a wait condition throw checked exceptions, which a plain BooleanSupplier could not.
     */
    interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Runs the main looper frame by frame over simulated time until the check holds, giving the
     * stand-in server real time to answer.
     */
    private static void waitFor(long maxMillis, Check check) throws Exception {
        // Each pass moves the clock by one 16 ms frame, and the condition is checked only after
        // the frame. With maxMillis 1000, t goes 0, 16, … 992, which makes 63 frames.
        for (long t = 0; t <= maxMillis; t += 16) {
            // Every 400 ms of simulated time (25 frames), the thread sleeps 60 ms of real time.
            // For a 1000 ms wait that is 3 sleeps, at t = 0, 400 and 800.
            if (t % 400 == 0) {
                Thread.sleep(60);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (check.ok()) {
                return;
            }
        }
        // The message gives the limit in simulated time, not in real time.
        throw new AssertionError("not within " + maxMillis + " ms");
    }

    private static Intent waitForStarted(long maxMillis, String screen) throws Exception {
        // A one-slot array lets the lambda save the intent it found. Each failed poll has already
        // drained the screens started so far.
        Intent[] found = new Intent[1];
        waitFor(maxMillis, () -> (found[0] = next(screen)) != null);
        return found[0];
    }

    /**
     * The next screen started anywhere in the app whose class name ends with the given text.
     */
    private static Intent next(String screen) {
        Intent intent;
        do {
            // Each call takes the next intent off the application's queue and removes it, so the
            // screens skipped here are gone for good.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !(intent.getComponent() == null ? "" : intent.getComponent().getClassName()).endsWith(screen));
        return intent;
    }

    private static DialogFragment shown(FragmentActivity activity, String tag) throws Exception {
        // The dialog is waited for only up to 1000 ms. If it never shows, the wait throws before
        // the cast below.
        waitFor(1000, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the view with this id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Searches the tree depth first. A TextView with exactly this text counts only if it is shown,
     * and a hidden match lets the search go on among its siblings.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view.isShown();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Markers in the order the tracking screen adds them: pick-up, drop-off, driver.
     */
    private static Marker marker(Activity tracking, int index) {
        // Indexes 0 to 2 give pick-up, drop-off and driver. A higher index throws, because the
        // list holds only three.
        return StandInMarkers.of(((TrackingActivity) tracking).getMap()).get(index);
    }

    private static double[] position(Marker marker) {
        // Copies the coordinates into a new array, so a saved value keeps the position even after
        // the marker moves.
        return new double[]{marker.getPosition().latitude, marker.getPosition().longitude};
    }
}
