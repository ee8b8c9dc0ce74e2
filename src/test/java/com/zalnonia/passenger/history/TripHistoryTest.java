/*
 * Drives the passenger app's trip screens end to end under Robolectric against a StandInServer.
 * Each test signs in, books trips through PassengerAPI, then clicks through the rating, history,
 * details, scheduled and favourite screens. It checks both the views and the server's own record
 * of the booking. The home screen is started only at the end of the setup, after sign-in, so every
 * test begins signed in. The helpers book and finish trips, open drawer entries, and advance the
 * main looper while drawing frames so background loads and animations complete. Most API calls are
 * followed by AppLauncher.settle before anything reads their effect.
 */
package com.zalnonia.passenger.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.db.dao.BookingDao;
import com.solrazo.passenger.db.providers.BookingContentProvider;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.model.PointOfInterest;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.solrazo.passenger.prefs.UserPrefs2;
import com.solrazo.passenger.rest.PassengerAPI;
import com.zalnonia.passenger.AppLauncher;
import com.zalnonia.passenger.cashless.CashlessManager;
import com.zalnonia.passenger.rating.RateTripActivity;
import com.zalnonia.passenger.tracking.TrackingActivity;
import com.zalnonia.stub.server.StandInServer;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * Rating a finished trip, booking history, booking details, upcoming bookings and favourite trips,
 * each reached from the home screen the launcher opens, for a passenger signed in on the stand-in
 * server. Trips are booked and driven through PassengerAPI as the locating and tracking screens do.
 */
@RunWith(RobolectricTestRunner.class)
public class TripHistoryTest {
    /**
     * Started fresh for each test and stopped after it; tests read its SMS outbox and its
     * description of a booking.
     */
    private StandInServer server;
    /**
     * The home screen started after sign-in; drawer entries are opened from it and results are
     * delivered to it.
     */
    private Activity home;

    @Before
    public void signInAndOpenTheHomeScreen() throws Exception {
        server = StandInServer.startForApp();
        // The trip timings relied on by finishedTrip and the tracking loop depend on this pace
        // setting.
        server.setPace(1, 1);
        Context app = RuntimeEnvironment.getApplication();
        // The app's database outlives each test's application: start with no bookings of earlier tests.
        app.getContentResolver().delete(com.solrazo.passenger.db.providers.BookingContentProvider.getContentUri(), null, null);
        AppLauncher.giveLocation(app, 1.3006, 103.8555);
        // The splash is started before sign-in, but the home screen it leads to is started only at
        // the end, so it opens with the session already stored.
        Activity splash = AppLauncher.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
        // Registration and activation with the code the server texted, then what the activation
        // screen does on success.
        PassengerAPI.getInstance().registerProfile("91234567", "Mei", 65, "Tan", "mei@example.com", "", "device-1");
        AppLauncher.settle();
        List<String> outbox = server.outbox();
        // The code is the last outbox message with everything through "TAC is " removed: a text
        // ending "TAC is 4821" leaves "4821". The regex dot does not cross line breaks, so the
        // message must be one line.
        String pin = outbox.get(outbox.size() - 1).replaceAll(".*TAC is ", "");
        PassengerAPI.getInstance().activateProfile("91234567", "SG", 65, pin);
        AppLauncher.settle();
        // Activation leaves the session id in UserPrefs2; it is copied into PreferenceHelper as
        // well.
        UserPrefs2.getInstance().saveUserDetails("mei@example.com", "Mei Tan", "SG", 65, "91234567");
        PreferenceHelper.setSessionId(app, UserPrefs2.getInstance().getSessionId());
        CashlessManager.getInstance().fetchPassengerFeatures();
        // Passenger features and booking history are fetched and settled now, so the home screen
        // starts with them already loaded.
        PassengerAPI.getInstance().getBookingHistory(null, null);
        AppLauncher.settle();
        // The home screen comes from the intent the splash queued at launch, not from a fresh
        // launch.
        home = AppLauncher.start(shadowOf(splash).getNextStartedActivity()).get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aFinishedTripIsRatedThreeStarsWithTwoReasons() throws Exception {
        String id = book(false);
        // Tracking is opened on a non-advance booking that already has a driver.
        Activity tracking = AppLauncher.start(TrackingActivity.createIntent(home, id)).get();
        Intent next = null;
        // Up to 30 rounds of five seconds, 150 seconds of main-looper time in all, run until the
        // tracking screen starts another screen; the first started intent ends the loop and must
        // be the rating screen.
        for (int i = 0; i < 30 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            AppLauncher.settle();
            next = shadowOf(tracking).getNextStartedActivity();
        }
        Activity rate = AppLauncher.start(next).get();
        assertTrue(rate instanceof RateTripActivity);
        assertTrue(text(rate, R.id.trip_cost).startsWith("S$"));
        // Opens the trip details dialog, found by its fragment tag, to check the drop-off before
        // rating.
        rate.findViewById(R.id.rate_trip_details).performClick();
        AppLauncher.settle();
        DialogFragment details = (DialogFragment) ((FragmentActivity) rate).getSupportFragmentManager()
                .findFragmentByTag("BookingDetailsDialogFragment");
        assertEquals("Raffles Place", text(details.getDialog().findViewById(android.R.id.content), R.id.booking_drop_off_text));
        details.dismiss();

        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(3f);
        ViewGroup reasons = (ViewGroup) rate.findViewById(R.id.rating_mcq_grid);
        // Reason rows are found by their label through row(), which matches ignoring case.
        row(reasons, R.id.response, "Route").performClick();
        row(reasons, R.id.response, "Punctuality").performClick();
        ((EditText) rate.findViewById(R.id.trip_feedback)).setText("Took the long way round");
        rate.findViewById(R.id.submit_btn).performClick();
        AppLauncher.settle();

        assertTrue(rate.isFinishing());
        // The server's record must begin with the completed status followed by the rating, the two
        // chosen reasons and the comment, in the server's own format.
        assertTrue(server.describeBooking(id).startsWith("COMPLETED_CUSTOMER rating=3 reasons=[2, 3] comment=Took the long way round"));
    }

    @Test
    public void historyShowsTheServersTripsAndTheStarMarksAFavourite() throws Exception {
        String rated = finishedTrip();
        // The finished trip is rated 3 on the server; the history must later show that rating from
        // the server's data.
        PassengerAPI.getInstance().rateDriver(rated, 3, "", null);
        String cancelled = book(false);
        PassengerAPI.getInstance().cancelBooking(cancelled, null, "Changed my mind");
        AppLauncher.settle();
        // A fresh install: the trips are known to the server only.
        RuntimeEnvironment.getApplication().getContentResolver().delete(BookingContentProvider.getContentUri(), null, null);

        Activity history = fromDrawer(R.id.tv_menu_history);
        ViewGroup list = (ViewGroup) history.findViewById(R.id.history_recycler_view);
        // Exactly two rows: the rated trip and the cancelled one.
        assertEquals(2, list.getChildCount());
        View cancelledRow = row(list, R.id.history_item_text, "Cancelled");
        // With two rows, 1 minus the cancelled row's index picks the other: cancelled at 0 gives
        // 1, at 1 gives 0.
        View ratedRow = list.getChildAt(1 - list.indexOfChild(cancelledRow));
        assertEquals("Bugis Junction", text(cancelledRow, R.id.history_item_pickup));
        assertEquals("Raffles Place", text(cancelledRow, R.id.history_item_dropoff));
        // The first row's date header is digits, a word and a four-digit year.
        assertTrue(text(list.getChildAt(0), R.id.history_item_header).matches("\\d+ \\w+ \\d{4}"));
        // Only the cancelled row shows a status text; the rated row hides it and shows its tag
        // instead.
        assertEquals(View.GONE, ratedRow.findViewById(R.id.history_item_text).getVisibility());
        assertEquals("Personal", text(ratedRow, R.id.tag_type));

        // Starring writes the favourite flag into the local database. After the delete, that
        // database holds the trip only as loaded from the server, rating included.
        ratedRow.findViewById(R.id.history_item_favorite).performClick();
        assertTrue(BookingDao.getInstance().findByBookingId(rated).isFavorite());
        assertEquals(3f, BookingDao.getInstance().findByBookingId(rated).getRating(), 0f);
    }

    @Test
    public void tripsKnownOnlyToTheServerAreCancelledAndCompleted() throws Exception {
        String cancelled = book(true);
        String finished = finishedTrip();
        // A fresh install: the trips are known to the server only.
        RuntimeEnvironment.getApplication().getContentResolver().delete(BookingContentProvider.getContentUri(), null, null);
        // Cancelling and completing go by booking id alone, so they reach the server even with no
        // local row for either trip.
        PassengerAPI.getInstance().cancelBooking(cancelled, null, "Changed my mind");
        PassengerAPI.getInstance().completeBooking(finished);
        AppLauncher.settle();
        assertTrue(server.describeBooking(cancelled).startsWith("CANCELLED_PASSENGER"));
        assertTrue(server.describeBooking(finished).startsWith("COMPLETED_CUSTOMER"));
    }

    @Test
    public void detailsShowTheTripAndLetTheDriverBeCalledAndTheTagChanged() throws Exception {
        // The only finished trip is rated 3, which its details show as Average.
        PassengerAPI.getInstance().rateDriver(finishedTrip(), 3, "", null);
        AppLauncher.settle();
        Activity history = fromDrawer(R.id.tv_menu_history);
        ((ViewGroup) history.findViewById(R.id.history_recycler_view)).getChildAt(0).findViewById(R.id.history_item).performClick();
        // The row's click starts the details screen; it is taken from the history screen's started
        // intents.
        Activity details = AppLauncher.start(shadowOf(history).getNextStartedActivity()).get();
        assertFalse(text(details, R.id.tvDriverName).isEmpty());
        assertTrue(text(details, R.id.tvEstimatedFare).startsWith(": S$"));
        assertEquals("Bugis Junction", text(details, R.id.history_item_pickup));
        assertEquals("Raffles Place", text(details, R.id.history_item_dropoff));
        assertEquals("Average", text(details, R.id.detail_txt_rating_text));
        // The call button is hidden for a finished trip and used on an upcoming one below.
        assertEquals(View.GONE, details.findViewById(R.id.ibCallDriver).getVisibility());

        // An advance booking, one day ahead, is opened from the scheduled list.
        String id = book(true);
        details = upcomingDetails();
        details.findViewById(R.id.ibCallDriver).performClick();
        // The call button starts an intent whose data is a tel: URI.
        assertEquals("tel", shadowOf(details).getNextStartedActivity().getData().getScheme());
        // The phone is turned before the booking has loaded (its reading waits on the bookings'
        // provider), and again after: the tag is changed on the turned screen.
        ActivityController<? extends Activity> turned;
        // Holding the provider instance's monitor keeps the booking unloaded while the screen is
        // built and turned inside the block. Leaving the block lets the pending read run during
        // settle.
        ContentProvider bookings = details.getContentResolver()
                .acquireContentProviderClient(BookingContentProvider.getContentUri()).getLocalContentProvider();
        synchronized (bookings) {
            turned = Robolectric.buildActivity(details.getClass(), details.getIntent()).setup();
            turned.recreate();
        }
        AppLauncher.settle();
        // A second recreate turns the screen after the booking has loaded; the tag is changed on
        // this instance.
        details = turned.recreate().get();

        details.findViewById(R.id.tag_widget).performClick();
        // The tag widget starts the tag picker for a result; the request is kept so the picker's
        // answer can be routed back.
        IntentForResult request = shadowOf(details).getNextStartedActivityForResult();
        Activity tags = AppLauncher.start(request.intent).get();
        row((ViewGroup) tags.findViewById(R.id.tags), R.id.expense_tag, "Business").performClick();
        tags.finish();
        // Finishing the picker and passing its result code and intent to the details screen does
        // by hand what the platform does when the picker returns.
        shadowOf(details).receiveResult(request.intent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        AppLauncher.settle();
        assertEquals("Business", text(details, R.id.tag_type));
        // The server's record of the advance booking ends with the new tag.
        assertTrue(server.describeBooking(id).endsWith("tag=BUSINESS"));
    }

    @Test
    public void anUpcomingBookingIsListedAndCancelledFromItsDetails() throws Exception {
        String id = book(true);
        Activity schedule = fromDrawer(R.id.tv_menu_scheduled);
        ViewGroup list = (ViewGroup) schedule.findViewById(R.id.history_recycler_view);
        assertEquals(1, list.getChildCount());
        assertEquals("Bugis Junction", text(list.getChildAt(0), R.id.history_item_pickup));
        // The fare range comes from book(): lower 8 and upper 11 show as "8 - 11".
        assertEquals("8 - 11", text(list.getChildAt(0), R.id.advanced_fare));

        list.getChildAt(0).findViewById(R.id.advanced_item).performClick();
        Activity details = AppLauncher.start(shadowOf(schedule).getNextStartedActivity()).get();
        details.findViewById(R.id.btnCancel).performClick();
        AppLauncher.settle();
        // The cancel button opens a confirmation dialog; confirming starts the reasons screen for
        // a result.
        DialogFragment confirm = (DialogFragment) ((FragmentActivity) details).getSupportFragmentManager()
                .findFragmentByTag("CancelBookingDialogFragment");
        confirm.getDialog().findViewById(R.id.btn_confirm).performClick();
        IntentForResult request = shadowOf(details).getNextStartedActivityForResult();
        Activity reasons = AppLauncher.start(request.intent).get();
        row((ViewGroup) reasons.findViewById(R.id.cancel_booking_rcv), R.id.cancel_booking_mcq_description, "Changed my mind").performClick();
        reasons.findViewById(R.id.cancel_booking_btn_submit).performClick();
        AppLauncher.settle();
        // The reasons screen's result reaches the details screen by hand, after submission has
        // settled; the cancellation then finishes the details screen.
        shadowOf(details).receiveResult(request.intent, shadowOf(reasons).getResultCode(), shadowOf(reasons).getResultIntent());

        assertTrue(details.isFinishing());
        assertTrue(server.describeBooking(id).startsWith("CANCELLED_PASSENGER"));
        // Drawing frames lets the schedule list lay out again, now empty, so its empty message
        // shows.
        frames(schedule);
        assertEquals("You have no scheduled bookings.", text(schedule, R.id.empty_view_message));
    }

    @Test
    public void aFavouriteTripIsSwappedAndBookedAgainFromTheHomeScreen() throws Exception {
        PassengerAPI.getInstance().rateDriver(finishedTrip(), 3, "", null);
        AppLauncher.settle();
        Activity history = fromDrawer(R.id.tv_menu_history);
        ((ViewGroup) history.findViewById(R.id.history_recycler_view)).getChildAt(0).findViewById(R.id.history_item_favorite).performClick();
        history.finish();

        Activity favourites = fromDrawer(R.id.tv_menu_favorite);
        ViewGroup list = (ViewGroup) favourites.findViewById(R.id.history_recycler_view);
        // The switch control swaps the favourite's pick-up and drop-off.
        list.getChildAt(0).findViewById(R.id.history_item_switch).performClick();
        // The swap is written to the database; the list's loader reloads it on a background thread.
        for (int wait = 0; wait < 50 && (list.getChildCount() == 0
                || !"Raffles Place".equals(text(list.getChildAt(0), R.id.history_item_pickup))); wait++) {
            AppLauncher.settle();
            frames(favourites);
        }
        assertEquals("Raffles Place", text(list.getChildAt(0), R.id.history_item_pickup));
        // Booking again finishes the favourites screen with the swapped trip as its result.
        list.getChildAt(0).findViewById(R.id.history_item_book).performClick();
        assertTrue(favourites.isFinishing());

        // Home receives the result against an intent naming the favourites screen's class; its
        // bars then hold the swapped trip.
        shadowOf(home).receiveResult(new Intent(home, favourites.getClass()), shadowOf(favourites).getResultCode(),
                shadowOf(favourites).getResultIntent());
        AppLauncher.settle();
        assertEquals("Raffles Place", text(home, R.id.booking_pick_up_text));
        assertEquals("Bugis Junction", text(home, R.id.booking_drop_off_text));
    }

    @Test
    public void theThirdFiveStarTripInARowAsksToRateTheApp() throws Exception {
        // Each of three finished trips gets five stars. After trips 1 and 2 the rating screen
        // finishes; after trip 3 it stays open and shows the rate-the-app widget. For trip 1, 1 <
        // 3, so finishing is expected and the widget stays hidden.
        for (int trip = 1; trip <= 3; trip++) {
            Activity rate = AppLauncher.start(RateTripActivity.createIntent(home, finishedTrip())).get();
            ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(5f);
            rate.findViewById(R.id.submit_btn).performClick();
            AppLauncher.settle();
            assertEquals(trip < 3, rate.isFinishing());
            assertEquals(trip == 3, rate.findViewById(R.id.rate_our_app_widget).isShown());
        }
    }

    @Test
    public void aPoorRatingWithoutAReasonIsNotSent() throws Exception {
        String id = finishedTrip();
        Activity rate = AppLauncher.start(RateTripActivity.createIntent(home, id)).get();
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(2f);
        rate.findViewById(R.id.submit_btn).performClick();
        AppLauncher.settle();

        // A two-star rating with no reason chosen stops at a toast: the screen stays open and the
        // server still records no rating.
        assertEquals("Please choose at least one thing that could be better.", ShadowToast.getTextOfLatestToast());
        assertFalse(rate.isFinishing());
        assertTrue(server.describeBooking(id).contains("rating=null"));
    }

    @Test
    public void aGoodRatingOpensTheInviteScreenWhichFetchesTheCodeNotYetStored() throws Exception {
        // Clearing the stored promo code makes the invite screen fetch it. The expected copied
        // text is built from the code stored once that fetch has settled.
        PreferenceHelper.clearUserPromoCode(home);
        Activity rate = AppLauncher.start(RateTripActivity.createIntent(home, finishedTrip())).get();
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4f);
        rate.findViewById(R.id.submit_btn).performClick();
        AppLauncher.settle();
        // A four-star rating starts the invite screen as the next activity.
        Activity invite = AppLauncher.start(shadowOf(rate).getNextStartedActivity()).get();
        invite.findViewById(R.id.prf_copy_button).performClick();
        // getPrimaryClip is null if the copy button put nothing on the clipboard.
        ClipData copied = ((ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        assertNotNull(copied);
        assertEquals("https://invite.ridehail.example/" + PreferenceHelper.getUserPromoCode(home), copied.getItemAt(0).getText().toString());
    }

    /** Books a trip from Bugis Junction to Raffles Place and lets the server find its driver. */
    private String book(boolean advance) throws Exception {
        // Pick-up and drop-off are fixed so the tests can match rows and bars by these names.
        Booking booking = new Booking();
        booking.setPickUp(new PointOfInterest("p1", "Bugis Junction", "Singapore", "200 Victoria St", 1.2992, 103.8552));
        booking.setDropOff(new PointOfInterest("p2", "Raffles Place", "Singapore", "Raffles Place MRT", 1.2840, 103.8514));
        booking.setTaxiTypeId("1");
        booking.setFareLower(8);
        booking.setFareUpper(11);
        booking.setCurrencySymbol("S$");
        booking.setAdvanceBooking(advance);
        // An advance booking gets a pick-up time 86,400,000 ms (24 hours) ahead; an immediate one
        // leaves it null.
        booking.setPickUpTime(advance ? System.currentTimeMillis() + 86400000L : null);
        PassengerAPI.getInstance().createBooking(booking, false, null);
        AppLauncher.settle();
        // getBookingId is read only after createBooking has settled; locateDriver then asks the
        // server for a driver.
        PassengerAPI.getInstance().locateDriver(booking.getBookingId());
        AppLauncher.settle();
        return booking.getBookingId();
    }

    private String finishedTrip() throws Exception {
        // Four tracking polls, each settled, move a non-advance booking to its end at the pace set
        // in setup; callers treat the returned id as a completed trip.
        String id = book(false);
        for (int poll = 0; poll < 4; poll++) {
            PassengerAPI.getInstance().trackDriver(id);
            AppLauncher.settle();
        }
        return id;
    }

    private Activity upcomingDetails() throws Exception {
        // Callers have a single upcoming booking at this point, so the first scheduled row is that
        // booking.
        Activity schedule = fromDrawer(R.id.tv_menu_scheduled);
        ((ViewGroup) schedule.findViewById(R.id.history_recycler_view)).getChildAt(0).findViewById(R.id.advanced_item).performClick();
        return AppLauncher.start(shadowOf(schedule).getNextStartedActivity()).get();
    }

    /** Opens the drawer from the home screen's menu button and picks an entry. */
    private Activity fromDrawer(int entry) throws Exception {
        home.findViewById(R.id.ibMenu).performClick();
        frames(home);
        home.findViewById(entry).performClick();
        frames(home);
        // The entry's click queues an intent on home, which is started here as the new screen.
        Activity screen = AppLauncher.start(shadowOf(home).getNextStartedActivity()).get();
        // The lists load on a background thread: give it time before drawing.
        AppLauncher.settle();
        frames(screen);
        return screen;
    }

    /** Lets animations run: the drawer slides and lists lay out while frames are drawn. */
    private static void frames(Activity activity) {
        // Each of 30 rounds advances the main looper 50 ms and draws the whole window onto a 360
        // by 640 bitmap, 1.5 seconds in all. Drawing forces the layout and animation steps.
        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
    }

    /** The child of a list that holds a text view with this id and text. */
    private static View row(ViewGroup list, int id, String text) {
        // The first child whose view with this id is a TextView matching the text, ignoring case,
        // wins; no match throws an AssertionError naming the text.
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static String text(Object parent, int id) {
        // Looks the id up under an activity or a view. A missing view fails the assertion, and a
        // view that is not a TextView throws ClassCastException.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        assertNotNull(view);
        return ((TextView) view).getText().toString();
    }
}
