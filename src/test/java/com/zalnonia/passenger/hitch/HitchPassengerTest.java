/*
 * Drives the passenger side of car-pool through the real screens under Robolectric, from the
 * launcher to booking, waiting, riding, cancelling, rating and the history lists. Each test gets a
 * fresh StandInServer before it, and after it the server is stopped and the Facebook account
 * cleared. The helpers must run in order: join returns the booking screen, book takes it and
 * returns the waiting screen, and accepted takes that and returns the tracking screen. join also
 * fills the shared fields home and sid, which the history step and http depend on. Time moves only
 * through pass and until, which advance the main looper's clock and sleep for real so the server's
 * answers can arrive.
 */
package com.zalnonia.passenger.hitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.StandInAccount;
import com.grabbike.passenger.R;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.prefs.UserPrefs;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;
import com.zalnonia.passenger.AbstractMapFragment;
import com.zalnonia.passenger.AppLauncher;
import com.zalnonia.passenger.cashless.CashlessManager;
import com.zalnonia.passenger.history.HistoryActivity;
import com.zalnonia.passenger.hitch.locate.HitchPassengerLocatingActivity;
import com.zalnonia.passenger.hitch.tracking.HitchPassengerTripRatedActivity;
import com.zalnonia.passenger.hitch.tracking.HitchTrackingActivity;
import com.zalnonia.passenger.schedule.ScheduleActivity;
import com.zalnonia.passenger.tracking.ShareTripDialogFragment;
import com.zalnonia.stub.server.StandInServer;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The passenger's car-pool jobs, from the launcher, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HitchPassengerTest {
    private StandInServer server;
    private Context app;
    /**
     * Session id returned by signIn inside join; http sends it as the x-mts-ssid header, and sends
     * no header while it is still null, so any http call before join goes unauthenticated.
     */
    private String sid;
    /**
     * Home screen opened by join; the history step later starts HistoryActivity from it, so any
     * test using it must call join first.
     */
    private Activity home;

    @Before
    public void startServer() throws Exception {
        // A new server for every test, so no test sees another's bookings, cards or outbox.
        server = StandInServer.startForApp();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        // Clearing the account makes the next test's first Facebook tap in join again find no
        // account, which join asserts.
        StandInAccount.clear();
        server.stop();
    }

    @Test
    public void joinsCarPoolWithFacebookFromTheHomeScreen() throws Exception {
        // The app never asks for the phone-state permission; backing out of Facebook (in join) is still reported.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        Activity booking = join();
        assertTrue(booking instanceof HitchPassengerBookingActivity);
        // The home screen's pick-up carries over; the profile from the Graph request registered the user.
        assertEquals("Bugis Junction", text(booking, R.id.hitch_booking_pick_up_text));
        assertTrue(UserPrefs.getInstance().isPassenger());
        // This is the id join passes to StandInAccount.set, so the match shows that registration
        // used the Facebook profile.
        assertEquals("10150001", UserPrefs.getInstance().getUserId());

        // The screen turns with the date picker open; the day picked there leads on to the time.
        booking.findViewById(R.id.hitch_pickup_time).performClick();
        pass(0);
        // Recreating the activity stands for a rotation; the pass after it lets the fragment
        // manager restore the open date picker into the new instance.
        booking.recreate();
        pass(0);
        // The restored dialog's owner must be the new instance, not booking, which shows the
        // picker survived the recreation rather than staying on the old screen.
        Activity turned = ShadowDialog.getLatestDialog().getOwnerActivity();
        assertTrue(turned instanceof HitchPassengerBookingActivity && turned != booking);
        // Both pickers share the tag "HitchPassengerBookingActivity", so after OK the same lookup
        // at the end finds the TimePickerDialog in the date picker's place.
        DatePickerDialog date = (DatePickerDialog) turned.getFragmentManager().findFragmentByTag("HitchPassengerBookingActivity");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The day is set straight on the picker, bypassing its calendar view, and OK confirms it.
        date.onDayOfMonthSelected(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getDialog().findViewById(R.id.ok).performClick();
        pass(0);
        assertTrue(turned.getFragmentManager().findFragmentByTag("HitchPassengerBookingActivity") instanceof TimePickerDialog);
    }

    @Test
    public void booksARideForTomorrowWithTwoSeats() throws Exception {
        Activity locating = book(join());
        assertTrue(locating instanceof HitchPassengerLocatingActivity);
        assertFalse(text(locating, R.id.hitch_locating_time_textview).isEmpty());
        // The booking code comes from the waiting screen's intent; the GET goes through http with
        // the session from sid.
        JSONObject ride = new JSONObject(http("GET", "/booking/" + locating.getIntent().getStringExtra("bookingCode"), null));
        assertEquals("WAITING", ride.getString("bookingStatus"));
        assertEquals(2, ride.getInt("passengerCount"));
        assertTrue(ride.getBoolean("sameGender"));
        assertEquals("Blue umbrella by the taxi stand", ride.getString("bookingNotes"));
        assertEquals("VivoCity", ride.getString("dropOffKeywords"));
        // Same amount as the S$6.00 estimate that book asserts on the form.
        assertEquals(6.0, ride.getDouble("bookingFare"), 0.001);
        Calendar at = Calendar.getInstance();
        // pickUpTime is in seconds and is multiplied by 1000 for Calendar; book asks for 09:30
        // tomorrow, which the next asserts check.
        at.setTimeInMillis(ride.getLong("pickUpTime") * 1000);
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));

        // A driver is shown; the passenger does not tap Next, and the screen still goes on to the ride once it starts.
        for (int i = 0; i < 6 && locating.findViewById(R.id.hitch_locating_success_view).getVisibility() != View.VISIBLE; i++) {
            pass(3);
        }
        assertEquals(View.VISIBLE, locating.findViewById(R.id.hitch_locating_success_view).getVisibility());
        // At most 8 rounds of 3 s, 24 s of app clock; the screen must finish by itself, because
        // Next is never tapped.
        for (int i = 0; i < 8 && !locating.isFinishing(); i++) {
            pass(3);
        }
        assertTrue(locating.isFinishing());
        // The screen the waiting screen started when it finished must be the tracking screen.
        assertTrue(AppLauncher.start(shadowOf(locating).getNextStartedActivity()).get() instanceof HitchTrackingActivity);
    }

    @Test
    public void waitsForADriverFromTheUpcomingRidesAndCancels() throws Exception {
        server.setPace(1000, 3);
        Activity locating = book(join());
        // Backing out only finishes the waiting screen; the booking stays waiting on the server,
        // which the list then shows.
        locating.findViewById(R.id.hitch_locating_back).performClick();
        assertTrue(locating.isFinishing());

        // The upcoming car-pool rides (the scheduled screen's car-pool tab) list the waiting booking.
        final Activity schedule = AppLauncher.start(new Intent(app, ScheduleActivity.class).putExtra("isGrabHitchUser", true)).get();
        ((ViewPager) schedule.findViewById(R.id.history_view_pager)).setCurrentItem(1);
        // Waits 1 s, then polls until a row is shown.
        until(1, () -> firstRow(schedule) != null);
        View row = firstRow(schedule);
        assertEquals("Waiting", text(row, R.id.hitch_booking_list_item_status_view));
        row.performClick();
        // The row opens the waiting screen for a result; the request is kept so the result can go
        // back to the schedule screen at the end.
        ShadowActivity.IntentForResult opened = shadowOf(schedule).getNextStartedActivityForResult();
        locating = AppLauncher.start(opened.intent).get();
        pass(3);
        pass(3);
        // The countdown to 09:30 tomorrow shows either whole days or hh:mm:ss, depending on how
        // far away it is, so both forms are accepted.
        assertTrue(text(locating, R.id.hitch_locating_time_textview).matches("1 day\\(s\\)|\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(View.GONE, locating.findViewById(R.id.hitch_locating_success_view).getVisibility());

        locating.findViewById(R.id.hitch_locating_cancel_textview).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(0, locating::isFinishing);
        assertTrue(locating.isFinishing());
        assertEquals(locating.getString(R.string.booking_cancelled), ShadowToast.getTextOfLatestToast());
        // Handing the waiting screen's result code back to the schedule screen is what makes the
        // list drop the cancelled booking.
        shadowOf(schedule).receiveResult(opened.intent, shadowOf(locating).getResultCode(), null);
        until(1, () -> firstRow(schedule) == null);
        assertNull(firstRow(schedule));
    }

    @Test
    public void ridesWithTheDriverWhoAcceptsThenCancelsWithAReason() throws Exception {
        // accepted taps the driver's Next, so this starts on the tracking screen.
        Activity tracking = accepted(book(join()));
        String driver = text(tracking, R.id.tvDriverName);
        assertEquals("Tracking", text(tracking, R.id.tvTitle));
        assertEquals(View.VISIBLE, tracking.findViewById(R.id.hitch_tracking_pickup_right).getVisibility());
        JSONObject ride = new JSONObject(http("GET", "/booking/" + code(tracking), null));
        assertEquals(driver, ride.getString("driverName"));
        tracking.findViewById(R.id.map_my_location_button).performClick();
        pass(1);
        // 1.3006 is the latitude join gives the device, so the my-location button recentres the
        // map on it.
        assertEquals(1.3006, ((AbstractMapFragment) tracking).getMap().getCameraPosition().target.latitude, 1e-6);

        tracking.findViewById(R.id.ibCallDriver).performClick();
        // The dial intent's tel: URI must hold the driverPhone the server reports for the booking.
        assertEquals("tel:" + ride.getString("driverPhone"), shadowOf(tracking).getNextStartedActivity().getData().toString());
        tracking.findViewById(R.id.ibTextDriver).performClick();
        Intent sms = shadowOf(tracking).getNextStartedActivity();
        assertEquals("sms", sms.getData().getScheme());
        assertEquals(ride.getString("driverPhone"), sms.getData().getSchemeSpecificPart());
        tracking.findViewById(R.id.ibShareTrip).performClick();
        pass(0);
        // pass(0) let the share dialog fragment be added before the lookup by its tag.
        assertNotNull(((FragmentActivity) tracking).getSupportFragmentManager().findFragmentByTag(ShareTripDialogFragment.TAG));

        tracking.findViewById(R.id.btnCancelBooking).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        reasons.findViewById(10003).performClick(); // "The driver is too far away"
        reasons.findViewById(R.id.hitch_cancel_reason_confirm_button).performClick();
        until(0, tracking::isFinishing);
        assertTrue(tracking.isFinishing());
        assertEquals(tracking.getString(R.string.booking_cancelled), ShadowToast.getTextOfLatestToast());
        ride = new JSONObject(http("GET", "/booking/" + code(tracking), null));
        assertEquals("CANCELLED_PASSENGER", ride.getString("bookingStatus"));
        List<String> outbox = server.outbox();
        // The server's outbox is in send order, so the last message is the cancellation notice.
        assertTrue(outbox.get(outbox.size() - 1).endsWith("cancelled by the passenger (reason 3)"));
    }

    @Test
    public void ridesToTheDropOffRatesTheDriverAndSeesTheRideInHistory() throws Exception {
        Activity tracking = accepted(book(join()));
        boolean onBoard = false;
        // At most 12 rounds of 5 s, 60 s of app clock. onBoard is OR-ed every round because the
        // title only reads "On board" for part of the ride, and one check at the end would miss
        // it.
        for (int i = 0; i < 12 && !tracking.isFinishing(); i++) {
            pass(5);
            onBoard |= "On board".equals(text(tracking, R.id.tvTitle));
        }
        assertTrue(onBoard);
        // On finishing, the tracking screen started the rating screen.
        Activity rating = AppLauncher.start(shadowOf(tracking).getNextStartedActivity()).get();
        assertTrue(rating instanceof HitchPassengerTripRatedActivity);
        assertEquals(text(tracking, R.id.tvDriverName), text(rating, R.id.tvExpandedName));
        ((RatingBar) rating.findViewById(R.id.hitch_passenger_rating_ratingbar)).setRating(4);
        rating.findViewById(R.id.btnSubmit).performClick();
        until(0, rating::isFinishing);
        assertTrue(rating.isFinishing());
        assertEquals(rating.getString(R.string.hitch_rating_successful), ShadowToast.getTextOfLatestToast());
        JSONObject ride = new JSONObject(http("GET", "/booking/" + code(tracking), null));
        assertEquals("COMPLETED", ride.getString("bookingStatus"));
        assertEquals(8.0, ride.getDouble("driverRating"), 0.001);

        // History, as the drawer opens it, has the ride under the car-pool tab.
        HistoryActivity.start(home, UserPrefs.getInstance().hasUserId());
        final Activity history = AppLauncher.start(shadowOf(home).getNextStartedActivity()).get();
        ((ViewPager) history.findViewById(R.id.history_view_pager)).setCurrentItem(1);
        until(1, () -> firstRow(history) != null);
        View row = firstRow(history);
        assertEquals("Bugis Junction", text(row, R.id.hitch_booking_pick_up_text));
    }

    /** From the launcher: a signed-in passenger with a card picks car-pool on the home screen, backs out of Facebook once, then joins with it. */
    private Activity join() throws Exception {
        AppLauncher.giveLocation(app, 1.3006, 103.8555);
        // The launcher intent of the app's own package opens the splash, which starts the home
        // screen.
        Activity splash = AppLauncher.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
        home = AppLauncher.start(shadowOf(splash).getNextStartedActivity()).get();
        // The session id is kept in sid for http.
        sid = signIn("6591234567", "Nur Aisyah", "aisyah@example.com");
        // The card is added on the server before the fetch, so hasPrimaryCard can become true.
        server.addCard(sid, "VISA", "4242");
        // What the app does once a sign-in is activated: it loads the passenger's features and cards.
        CashlessManager.getInstance().fetchPassengerFeatures();
        until(1, () -> CashlessManager.getInstance().hasPrimaryCard());

        RecyclerView types = (RecyclerView) home.findViewById(R.id.taxi_type_recyclerview);
        // Each position is scrolled to first because findViewHolderForAdapterPosition finds only
        // items laid out. The loop stops at the first car-pool type; with none, nothing is clicked
        // and the login dialog lookup below fails.
        for (int i = 0; i < types.getAdapter().getItemCount(); i++) {
            types.scrollToPosition(i);
            pass(0);
            View item = types.findViewHolderForAdapterPosition(i).itemView;
            if (((TaxiType) item.getTag()).isGrabHitch()) {
                item.performClick();
                break;
            }
        }
        pass(0);
        // The booking button opens the car-pool Facebook login dialog, found below by its tag.
        home.findViewById(R.id.fab_booking).performClick();
        pass(0);
        Dialog login = ((android.support.v4.app.DialogFragment) ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentByTag("HitchFacebookLoginDialog")).getDialog();
        // Backing out of Facebook (no account yet) leaves the dialog open; the second tap signs in.
        login.findViewById(R.id.login_button).performClick();
        pass(0);
        assertTrue(login.isShowing());
        // A peek leaves the queue alone, so the started booking screen is still there for the
        // final get.
        assertNull(shadowOf(home).peekNextStartedActivity());
        // The account exists only from here, so the second tap signs in; its id is the one checked
        // after join.
        StandInAccount.set("10150001", new JSONObject().put("name", "Nur Aisyah").put("email", "aisyah@example.com")
                .put("gender", "female").put("age_range", new JSONObject().put("min", 21)), null);
        login.findViewById(R.id.login_button).performClick();
        // Waits 1 s, then polls until the home screen starts the booking screen.
        until(1, () -> shadowOf(home).peekNextStartedActivity() != null);
        return AppLauncher.start(shadowOf(home).getNextStartedActivity()).get();
    }

    /** Fills in the booking form (an early time first, which is refused) and books; returns the waiting screen. */
    private Activity book(final Activity booking) throws Exception {
        pickPlace(booking, R.id.hitch_booking_pick_up_layout, "Bugis");
        pickPlace(booking, R.id.hitch_booking_drop_off_layout, "VivoCity");
        // The estimate arrives from the server, so this polls without moving the clock first.
        until(0, () -> !text(booking, R.id.hitch_estimated_fare).isEmpty());
        assertEquals("S$6.00", text(booking, R.id.hitch_estimated_fare));
        Calendar soon = Calendar.getInstance();
        // Two minutes ahead is refused: the toast is hitch_picker_error formatted with 5, the time
        // field stays empty and Book Now stays disabled.
        soon.add(Calendar.MINUTE, 2);
        pickTime(booking, soon);
        assertEquals(booking.getString(R.string.hitch_picker_error, 5), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(booking, R.id.hitch_pickup_time));
        assertFalse(booking.findViewById(R.id.hitch_book_now).isEnabled());

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // 09:30 tomorrow, which the booked ride's pickUpTime is checked against.
        tomorrow.set(Calendar.HOUR_OF_DAY, 9);
        tomorrow.set(Calendar.MINUTE, 30);
        pickTime(booking, tomorrow);
        ((Spinner) booking.findViewById(R.id.hitch_passenger_count_spinner)).setSelection(1);
        // Turns the same-gender choice on; the server's sameGender is then true.
        booking.findViewById(R.id.hitch_same_gender_layout).performClick();
        booking.findViewById(R.id.hitch_notes).performClick();
        AlertDialog notes = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) ((android.view.ViewGroup) notes.findViewById(R.id.custom)).getChildAt(0)).setText("Blue umbrella by the taxi stand");
        notes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(0);
        assertTrue(booking.findViewById(R.id.hitch_book_now).isEnabled());
        booking.findViewById(R.id.hitch_book_now).performClick();
        // The booking screen finishes once the server has taken the booking.
        until(0, booking::isFinishing);
        assertTrue(booking.isFinishing());
        return AppLauncher.start(shadowOf(booking).getNextStartedActivity()).get();
    }

    /** Waits on the waiting screen until a driver accepts, then goes on to the ride. */
    private Activity accepted(Activity locating) throws Exception {
        // Same wait as in the two-seat test; if it runs out, the non-empty driver-name check below
        // fails.
        for (int i = 0; i < 6 && locating.findViewById(R.id.hitch_locating_success_view).getVisibility() != View.VISIBLE; i++) {
            pass(3);
        }
        assertFalse(text(locating, R.id.hitch_locating_success_driver_name_textview).isEmpty());
        // Next starts the tracking screen right away.
        locating.findViewById(R.id.hitch_locating_success_driver_next_button).performClick();
        Activity tracking = AppLauncher.start(shadowOf(locating).getNextStartedActivity()).get();
        assertTrue(tracking instanceof HitchTrackingActivity);
        // Lets the tracking screen's first requests run before it is used.
        pass(0);
        return tracking;
    }

    /** Opens the place search from the view, searches the text and takes the first place found. */
    private void pickPlace(Activity host, int trigger, final String query) throws Exception {
        host.findViewById(trigger).performClick();
        // The place search is started for a result; the request is kept so the result goes back to
        // host.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        final Activity poi = AppLauncher.start(request.intent).get();
        ((TextView) poi.findViewById(R.id.poi_ab_search)).setText(query);
        // Waits until the first item's title starts with the query, e.g. "Bugis" matching "Bugis
        // Junction".
        until(1, () -> poi.findViewById(R.id.poi_item_title) != null && text(poi, R.id.poi_item_title).startsWith(query));
        poi.findViewById(R.id.poi_item_container).performClick();
        // Copies the place screen's result code and intent back to host, as the system would.
        shadowOf(host).receiveResult(request.intent, shadowOf(poi).getResultCode(), shadowOf(poi).getResultIntent());
        pass(0);
    }

    /** Picks the day, then the time, in the booking screen's pickers. */
    private void pickTime(Activity booking, Calendar at) throws Exception {
        booking.findViewById(R.id.hitch_pickup_time).performClick();
        pass(0);
        // Both pickers share this tag; after OK the same tag finds the time picker.
        DatePickerDialog date = (DatePickerDialog) booking.getFragmentManager().findFragmentByTag("HitchPassengerBookingActivity");
        date.onDayOfMonthSelected(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        date.getDialog().findViewById(R.id.ok).performClick();
        pass(0);
        TimePickerDialog time = (TimePickerDialog) booking.getFragmentManager().findFragmentByTag("HitchPassengerBookingActivity");
        ((RadialPickerLayout) time.getDialog().findViewById(R.id.time_picker))
                .setTime(new Timepoint(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        time.getDialog().findViewById(R.id.ok).performClick();
        pass(0);
    }

    private static View firstRow(Activity list) {
        // Touchables of the whole window; a child of a RecyclerView that is shown is a row of the
        // current tab, since rows on hidden pager pages are not shown. Returns null when the list
        // is empty, which the cancel test waits for.
        for (View v : list.getWindow().getDecorView().getTouchables()) {
            if (v.getParent() instanceof RecyclerView && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    private static String code(Activity tracking) {
        // The booking code comes from the parcelable "mBooking" the tracking screen was started
        // with.
        return ((com.solrazo.passenger.model.HitchBooking) tracking.getIntent().getParcelableExtra("mBooking")).getBookingCode();
    }

    private static String text(Object in, int id) {
        // in must be an Activity or a View; anything else throws ClassCastException.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Lets the given seconds of the app's clock pass, then runs it until the condition holds (at most 5 s). */
    private static void until(int seconds, BooleanSupplier done) throws Exception {
        // Advances the main looper's clock by the seconds and runs what falls due; with 0 it only
        // runs what is ready.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // At most 250 rounds of 20 ms, about 5 s real time. The sleep lets server threads answer,
        // and idle delivers what they posted. Returns quietly if the condition never holds;
        // callers assert after.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the given seconds of the app's clock pass, and the server's answers arrive. */
    private static void pass(int seconds) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // Always 12 rounds, about 240 ms real time, with no condition to stop early.
        for (int i = 0; i < 12; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String signIn(String phone, String name, String email) throws Exception {
        return AppLauncher.signIn(server, app, phone, name, email);
    }

    private String http(String method, String path, String form) throws Exception {
        // The header name is sent only together with a session id.
        return AppLauncher.http(method, server.url() + path, sid == null ? null : "x-mts-ssid", sid, form);
    }
}
