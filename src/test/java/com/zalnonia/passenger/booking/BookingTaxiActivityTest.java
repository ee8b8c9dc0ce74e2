package com.zalnonia.passenger.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.model.PointOfInterest;
import com.solrazo.passenger.poi.PlacesAPI;
import com.solrazo.passenger.poi.PlacesAPIConstant;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.solrazo.passenger.rest.PassengerAPI;
import com.solrazo.passenger.rest.PassengerAPIConstant;
import com.solrazo.passenger.rest.model.NearbyTaxiDriver;
import com.zalnonia.passenger.AppLauncher;
import com.zalnonia.passenger.cashless.CashlessManager;
import com.zalnonia.passenger.locate.locating.LocatingActivity;
import com.zalnonia.stub.server.StandInServer;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The home screen's booking jobs for a signed-in user, from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookingTaxiActivityTest {
    /**
     * Places handed back as search results by choose(); BUGIS's coordinates are also the centre of
     * the nearby-taxi distance check.
     */
    private static final PointOfInterest CHANGI =
            new PointOfInterest(null, "Changi Airport Terminal 3", "Singapore", "65 Airport Boulevard", 1.3553, 103.9864);
    private static final PointOfInterest BUGIS =
            new PointOfInterest(null, "Bugis Junction", "Singapore", "200 Victoria Street", 1.2993, 103.8555);

    private StandInServer server;
    /**
     * The launcher's first screen, kept so that its next started activity can be launched and so
     * that it can be destroyed after the test.
     */
    private ActivityController<? extends Activity> splash;
    private ActivityController<? extends Activity> controller;
    /**
     * Reassigned whenever the controller recreates or restarts the screen, so the helpers always
     * act on the live instance.
     */
    private BookingTaxiActivity home;

    @Before
    public void signInAndOpenTheHomeScreen() throws Exception {
        // Must run before anything talks to PassengerAPI, because registration, activation and the
        // booking calls all go to this server.
        server = StandInServer.startForApp();
        Context app = RuntimeEnvironment.getApplication();
        // The device location is near Bugis Junction, and the first test expects the pick-up to
        // read Bugis Junction.
        AppLauncher.giveLocation(app, 1.3006, 103.8555);
        splash = AppLauncher.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Sign up as the sign-up screens do: the server texts the PIN; activating saves the session,
        // then the passenger's features are fetched.
        PassengerAPI.getInstance().registerProfile("91234567", "Ann", 65, "Lee", "ann@example.com", null, null);
        // home is still null here, so settle() only runs the looper and sleeps and draws nothing.
        settle();
        // The PIN is the last four characters of the most recent text in the server's outbox.
        String sms = server.outbox().get(server.outbox().size() - 1);
        PassengerAPI.getInstance().activateProfile("91234567", "SG", 65, sms.substring(sms.length() - 4));
        settle();
        // Activation must have saved a session id before the home screen opens, or the launcher
        // would not be acting for a signed-in user.
        assertTrue(PreferenceHelper.hasSessionId(app));
        CashlessManager.getInstance().fetchPassengerFeatures();
        // The splash screen's next started activity is the home screen; Robolectric does not start
        // it, so AppLauncher launches it from the recorded intent.
        controller = AppLauncher.start(shadowOf(splash.get()).getNextStartedActivity());
        settle();
        home = (BookingTaxiActivity) controller.get();
    }

    /**
     * Runs even when a test fails, so no later test meets a live screen or an occupied server.
     */
    @After
    public void closeTheScreensAndStopTheServer() {
        // Screens left open would go on answering the app-wide event bus in the next test.
        splash.pause().stop().destroy();
        // The whole lifecycle is run down so the screen stops answering events before the next
        // test starts.
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void choosingATaxiTypeShowsItsNearbyTaxisAndItsDetails() throws Exception {
        assertEquals("Bugis Junction", text(home, R.id.booking_pick_up_text));
        // typeItem only finds taxi types whose rows are currently laid out in the strip.
        View car = typeItem("Car");
        car.performClick();
        settle();
        // Choosing Car sets the booking's taxi type id to "2", which is also the key of Car's list
        // in nearbyDrivers.
        assertEquals("2", home.booking.getTaxiTypeId());
        List<NearbyTaxiDriver> cars = home.nearbyDrivers.get("2");
        assertFalse(cars.isEmpty());
        for (NearbyTaxiDriver d : cars) {
            float[] km = new float[1];
            // distanceBetween writes the distance in metres into km[0], so every car must lie
            // within 5,500 m of Bugis Junction's point.
            android.location.Location.distanceBetween(1.2993, 103.8555, d.getLatitude(), d.getLongitude(), km);
            assertTrue(km[0] < 5500);
        }

        // The info button inside Car's row must start the details screen for a result rather than
        // select the type.
        car.findViewById(R.id.taxi_type_info).performClick();
        ShadowActivity.IntentForResult details = shadowOf(home).getNextStartedActivityForResult();
        // The details screen has to be started with request code 101.
        assertEquals(101, details.requestCode);
        // Launched for real so that its pager, pages and result can be inspected.
        Activity info = AppLauncher.start(details.intent).get();
        ViewPager pager = (ViewPager) info.findViewById(R.id.pager);
        // The pager opens on Car's page, index 1.
        assertEquals(1, pager.getCurrentItem());
        // The loop replaces the starting value with the pager child described as "Car"; if several
        // match, the last one wins.
        WebView page = (WebView) pager.findViewWithTag(null);
        for (int i = 0; i < pager.getChildCount(); i++) {
            page = "Car".equals(pager.getChildAt(i).getContentDescription()) ? (WebView) pager.getChildAt(i) : page;
        }
        // Car's page loads the vehicle page for type id 2 from the passenger API base URL.
        assertEquals(PassengerAPIConstant.API_URL_BASE + "/info_view/vehicles/2", shadowOf(page).getLastLoadedUrl());
        // Moving to page 2 and accepting makes the details screen return that page's type, which
        // the home screen then selects as Premium Car.
        pager.setCurrentItem(2);
        info.findViewById(R.id.ibAccept).performClick();
        // Robolectric does not pass the result back by itself, so the details screen's result code
        // and intent are relayed to home by hand.
        shadowOf(home).receiveResult(details.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        settle();
        assertEquals("Premium Car", home.getSelectedTaxiType().getName());
    }

    @Test
    public void theFareIsTheServersEstimateForTheRouteAndType() throws Exception {
        // With no drop-off set, the fare line shows this prompt instead of an estimate.
        assertEquals("Set a drop-off to see the fare", text(home, R.id.trip_fare_text));
        choose(2, CHANGI);
        // Car's upper fare is kept so it can be compared with Premium Car's after the switch.
        int taxiUpper = home.booking.getFareUpper();
        assertTrue(home.booking.getFareLower() > 0);
        // The text is built from the booking's own bounds: a lower of 12 and an upper of 15 would
        // read "Estimated fare: S$12 - 15".
        assertEquals("Estimated fare: S$" + home.booking.getFareLower() + " - " + taxiUpper, text(home, R.id.trip_fare_text));
        typeItem("Premium Car").performClick();
        settle();
        // Switching to Premium Car must ask the server again and raise the upper bound.
        assertTrue(home.booking.getFareUpper() > taxiUpper);
        assertEquals("Estimated fare: S$" + home.booking.getFareLower() + " - " + home.booking.getFareUpper(),
                text(home, R.id.trip_fare_text));
        // On this route, Bugis pick-up to Changi drop-off, no surge line is shown; the surge test
        // reverses the route.
        assertEquals(View.GONE, home.findViewById(R.id.trip_fare_surge_text).getVisibility());
    }

    @Test
    public void aDeliveryTypeTakesItsExtrasInTheExtrasPanel() throws Exception {
        choose(2, CHANGI);
        typeItem("Delivery").performClick();
        settle();
        // A delivery type books from the extras panel, not the options panel.
        assertEquals(View.GONE, home.findViewById(R.id.otb_layout).getVisibility());
        // The booking button opens the extras panel; panelOpen is true only once the panel has
        // settled open.
        home.findViewById(R.id.fab_booking).performClick();
        settle();
        assertTrue(home.panelOpen);
        assertEquals("Cash", text(home, R.id.payment_type));
        // Book now stays disabled until the delivery details are filled in.
        assertFalse(home.findViewById(R.id.booking_book_now).isEnabled());

        // A note saved to the history becomes the first suggestion of the notes field's
        // auto-complete adapter.
        PreferenceHelper.addNoteToHistory(home, "Ring twice");
        home.findViewById(R.id.booking_notes_btn).performClick();
        NotesToDriverDialog notes = dialog("NotesToDriverDialog");
        TextView notesField = (TextView) notes.getView().findViewById(R.id.tv_notes_to_driver);
        assertEquals("Ring twice", ((android.widget.AutoCompleteTextView) notesField).getAdapter().getItem(0));
        notesField.setText("Leave it at the door");
        notes.getView().findViewById(R.id.btn_confirm).performClick();
        settle();
        assertEquals("Leave it at the door", text(home, R.id.booking_notes));

        enterPromo(R.id.promo_code_btn, "RIDE3");
        assertEquals("RIDE3", text(home, R.id.promo_code));

        // Picks tomorrow at 9:15 from the panel's pick-up view; the button then shows that time in
        // the short date-time format.
        Calendar tomorrow = laterTomorrow(R.id.advance_pickup_view, 9, 15);
        assertEquals(com.solrazo.passenger.preferences.DateFormatter.formatShortDateTime(tomorrow), text(home, R.id.advance_pickup_button));

        home.findViewById(R.id.booking_taxi_delivery_details).performClick();
        DeliveryDetailsDialogFragment delivery = dialog("DeliveryDetailsDialogFragment");
        View form = delivery.getView();
        // Each field gets focus before its text is set, as it would when a user types into it.
        form.findViewById(R.id.delivery_details_name).requestFocus();
        ((TextView) form.findViewById(R.id.delivery_details_name)).setText("Bob Tan");
        form.findViewById(R.id.delivery_details_phone_number).requestFocus();
        ((TextView) form.findViewById(R.id.delivery_details_phone_number)).setText("81234567");
        form.findViewById(R.id.delivery_details_confirm).performClick();
        settle();
        // Only the local number was typed; the booking records the country code "+65" on its own.
        assertEquals("+65", home.booking.getDeliveryPhoneNumCountryCode());
        assertEquals("Bob Tan", home.booking.getDeliveryName());
        // Filling in the delivery details is what enables Book now.
        assertTrue(home.findViewById(R.id.booking_book_now).isEnabled());

        home.findViewById(R.id.booking_book_now).performClick();
        settle();
        // The locating screen must be the next activity started, and it carries the booking as a
        // parcelable extra.
        Booking booked = lockedIn();
        // The Delivery type books with taxi type id "20".
        assertEquals("20", booked.getTaxiTypeId());
        assertEquals("Leave it at the door", booked.getRemarks());
        assertEquals("81234567", booked.getDeliveryPhoneNum());
    }

    @Test
    public void aPickUpDayChosenAfterTurningThePhoneIsKept() throws Exception {
        choose(2, CHANGI);
        typeItem("Car").performClick();
        settle();
        // Opens the date picker from the options bar before the screen is recreated.
        home.findViewById(R.id.otb_view_pickup_time).performClick();
        settle();
        // The phone turns with the date picker open; the restored picker serves the new screen.
        controller.recreate();
        home = (BookingTaxiActivity) controller.get();
        settle();
        // pickTomorrow looks the picker up in the new screen's fragment manager, so this passes
        // only if the restored picker reports to the new screen.
        pickTomorrow(10, 30);
        assertEquals("10:30 am", text(home, R.id.otb_txt_pickup_time));
    }

    @Test
    public void aSignedInUserBooksForTomorrowWithANoteAndAPromoCodeAndLandsOnTheLocatingScreen() throws Exception {
        choose(2, CHANGI);
        typeItem("Car").performClick();
        settle();
        home.findViewById(R.id.otb_view_notes).performClick();
        NotesToDriverDialog notes = dialog("NotesToDriverDialog");
        ((TextView) notes.getView().findViewById(R.id.tv_notes_to_driver)).setText("Terminal 3 departure hall");
        notes.getView().findViewById(R.id.btn_confirm).performClick();
        settle();
        // Confirming a note also adds it to the notes history kept in preferences.
        assertTrue(PreferenceHelper.getNotesHistory(home).contains("Terminal 3 departure hall"));
        enterPromo(R.id.otb_view_promo, "WELCOME5");
        // The returned Calendar is kept so the booked time can be compared with it.
        Calendar tomorrow = laterTomorrow(R.id.otb_view_pickup_time, 10, 30);
        assertEquals("WELCOME5", text(home, R.id.otb_txt_promo));
        assertEquals("Terminal 3 departure hall", text(home, R.id.otb_txt_notes));
        assertEquals("10:30 am", text(home, R.id.otb_txt_pickup_time));

        // The options bar's booking button books directly, with no extras panel.
        home.findViewById(R.id.fab_otb).performClick();
        settle();
        Booking booked = lockedIn();
        assertEquals("2", booked.getTaxiTypeId());
        assertEquals("Changi Airport Terminal 3", booked.getDropOff().getAddress());
        assertEquals("Terminal 3 departure hall", booked.getRemarks());
        assertEquals("WELCOME5", booked.getPromoCode());
        assertTrue(booked.isAdvanceBooking());
        // Both times are divided down to whole minutes, because tomorrow keeps the seconds and
        // milliseconds of the moment it was made.
        assertEquals(tomorrow.getTimeInMillis() / 60000, booked.getDateTime().getTimeInMillis() / 60000);
        // The fare estimate made before booking travels with the booking.
        assertTrue(booked.getFareLower() > 0);
    }

    @Test
    public void anUnknownPromoCodeIsRefused() throws Exception {
        choose(2, CHANGI);
        home.findViewById(R.id.otb_view_promo).performClick();
        PromoCodeDialog promo = dialog(PromoCodeDialog.TAG);
        // typePromo settles, so the server's verdict on the code has arrived before the message is
        // read.
        typePromo(promo, "FREERIDE");
        assertEquals("Promo code is not valid", text(promo.getView(), R.id.tv_promo_message));
        // An invalid code leaves the confirm button disabled.
        assertFalse(promo.getView().findViewById(R.id.btn_confirm).isEnabled());
    }

    @Test
    public void aSurgeFareAsksForConfirmationBeforeBooking() throws Exception {
        // Pick-up at Changi and drop-off at Bugis is the route this test expects to carry a surge.
        choose(1, CHANGI);
        choose(2, BUGIS);
        typeItem("Car").performClick();
        settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.trip_fare_surge_text).getVisibility());
        // With a surge, booking first opens ConfirmBookingDialog instead of starting the locating
        // screen.
        home.findViewById(R.id.fab_otb).performClick();
        settle();
        DialogFragment confirm = dialog("ConfirmBookingDialog");
        confirm.getView().findViewById(R.id.btConfirmBooking).performClick();
        settle();
        // The confirmed booking carries a surge factor of 1.5, checked to within 0.001.
        assertEquals(1.5, lockedIn().getSurgeFactor(), 0.001);
    }

    @Test
    public void theFastChoiceBooksAPooledRideThroughItsDialog() throws Exception {
        choose(2, CHANGI);
        // The fast choice books through SupplyPoolingDialog rather than the options bar.
        home.findViewById(R.id.fab_i_like_it_fast).performClick();
        settle();
        DialogFragment fast = dialog("SupplyPoolingDialog");
        fast.getView().findViewById(R.id.btn_book_now).performClick();
        settle();
        Intent locating = shadowOf(home).getNextStartedActivity();
        assertEquals(LocatingActivity.class.getName(), locating.getComponent().getClassName());
        // The locating intent must carry the boolean extra "iLIF" set to true.
        assertTrue(locating.getBooleanExtra("iLIF", false));
    }

    @Test
    public void afterTheAppStartsAgainTheFastChoiceStillOffersAPooledRide() throws Exception {
        // The app's process ends, and its cashless state with it; the signed-in passenger starts it again.
        splash.pause().stop().destroy();
        controller.pause().stop().destroy();
        // Restoring from an empty Bundle leaves the cashless manager with none of the state
        // fetched during sign-up.
        CashlessManager.getInstance().restoreState(new Bundle());
        Context app = RuntimeEnvironment.getApplication();
        splash = AppLauncher.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The session saved during sign-up is still in preferences, so the launcher again opens
        // the home screen.
        controller = AppLauncher.start(shadowOf(splash.get()).getNextStartedActivity());
        home = (BookingTaxiActivity) controller.get();
        choose(2, CHANGI);
        home.findViewById(R.id.fab_i_like_it_fast).performClick();
        // Only the dialog's presence is checked; dialog() settles first and fails if no fragment
        // has that tag.
        dialog("SupplyPoolingDialog");
    }

    @Test
    public void theHiddenDebugMenuSwitchesThePassengerAndPlacesServers() throws Exception {
        // A second server, so this test can show that requests move to it once the first one is
        // stopped.
        StandInServer other = StandInServer.start(0);
        // Both base URLs are static, so they are saved here and put back in finally; otherwise
        // every later test in the process would use the second server.
        String passenger = PassengerAPIConstant.API_URL_BASE;
        String places = PlacesAPIConstant.SOLRAZO_PLACES_URL_BASE;
        try {
            View debug = home.findViewById(R.id.ibDebugMenu);
            // The debug button has to be visible on the home screen for this menu to be reached.
            assertEquals(View.VISIBLE, debug.getVisibility());
            debug.performClick();
            settle();
            DialogFragment menu = dialog("DebugSettingsDialogFragment");
            android.app.Dialog window = menu.getDialog();
            ((TextView) window.findViewById(R.id.debug_server_address)).setText(other.url());
            ((TextView) window.findViewById(R.id.debug_soa_server_address)).setText(other.url());
            ((android.support.v7.app.AlertDialog) window).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            assertEquals(other.url(), PreferenceHelper.getDebugServer(home));
            // With the first server gone, the screen still gets its places and taxi types.
            server.stop();
            choose(1, CHANGI);
            assertEquals("Changi Airport Terminal 3", text(home, R.id.booking_pick_up_text));
            assertEquals(View.VISIBLE, home.findViewById(R.id.taxi_type_recyclerview).getVisibility());
            // The screen has to have loaded five taxi types from the second server.
            assertEquals(5, home.taxiTypes.size());
        } finally {
            other.stop();
            PassengerAPIConstant.API_URL_BASE = passenger;
            PlacesAPIConstant.SOLRAZO_PLACES_URL_BASE = places;
            // Both APIs' debug endpoints are reset as well, in case they keep settings apart from
            // the static URLs.
            PassengerAPI.resetEndpointDebug();
            PlacesAPI.resetEndpointDebug();
        }
    }

    /** The user picks a point on the address search the bar opens (request 1 pick-up, 2 drop-off). */
    private void choose(int request, PointOfInterest poi) throws Exception {
        // Request 1 is the pick-up bar and any other request is the drop-off bar; the search
        // screen must be started with that same request code.
        home.findViewById(request == 1 ? R.id.booking_pick_up_layout : R.id.booking_drop_off_layout).performClick();
        ShadowActivity.IntentForResult search = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(request, search.requestCode);
        // The home screen is paused and stopped while the search screen covers it, so the result
        // arrives as it would on a device.
        controller.pause().stop();
        shadowOf(home).receiveResult(search.intent, Activity.RESULT_OK,
                new Intent().putExtra("poiAsJson", poi.toJsonString()).putExtra("poiRank", 1));
        // Resuming lets the screen act on the result; settle() then lets the resulting requests,
        // such as the fare estimate, come back.
        controller.restart().resume();
        settle();
    }

    /**
     * Lets the server answer and the home screen draw its frames, as a device would every 25 ms
     * (the sliding panels settle while drawing), for about a second of the screen's time.
     */
    private void settle() throws InterruptedException {
        // The canvas matches the decor view's size; while home is null, during sign-up, no frames
        // are drawn.
        Canvas frame = home == null ? null : new Canvas(Bitmap.createBitmap(home.getWindow().getDecorView().getWidth(),
                home.getWindow().getDecorView().getHeight(), Bitmap.Config.ARGB_8888));
        // Forty steps of 25 ms advance the screen's clock by one second in total.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (frame != null) {
                home.getWindow().getDecorView().draw(frame);
            }
            // The real sleep lets the server answer on its own thread; the looper idling alone
            // does not wait for it.
            Thread.sleep(25);
        }
    }

    private View typeItem(String name) {
        // Only children currently laid out are searched, and the first row whose name matches is
        // returned.
        RecyclerView strip = (RecyclerView) home.findViewById(R.id.taxi_type_recyclerview);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (name.equals(text(strip.getChildAt(i), R.id.taxi_type_item_name))) {
                return strip.getChildAt(i);
            }
        }
        throw new AssertionError("no taxi type " + name);
    }

    private void enterPromo(int row, String code) throws Exception {
        home.findViewById(row).performClick();
        PromoCodeDialog promo = dialog(PromoCodeDialog.TAG);
        typePromo(promo, code);
        // A code the server accepts shows a message ending in "off this ride"; confirming then
        // writes the code into the row that opened the dialog.
        assertTrue(text(promo.getView(), R.id.tv_promo_message).endsWith("off this ride"));
        promo.getView().findViewById(R.id.btn_confirm).performClick();
        settle();
    }

    private void typePromo(PromoCodeDialog promo, String code) throws Exception {
        ((TextView) promo.getView().findViewById(R.id.promo_field)).setText(code);
        settle();
    }

    /** Opens the pick-up time pickers from the given view and picks tomorrow at hour:minute. */
    private Calendar laterTomorrow(int view, int hour, int minute) throws Exception {
        // The view opens the date picker; settle() lets its fragment be added before pickTomorrow
        // looks for it.
        home.findViewById(view).performClick();
        settle();
        return pickTomorrow(hour, minute);
    }

    /** In the open date picker, picks tomorrow, then hour:minute in the time picker that follows. */
    private Calendar pickTomorrow(int hour, int minute) throws Exception {
        // Tomorrow is computed from the current time, so only hour and minute are set afterwards.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        // The date picker lives in the platform fragment manager, not the support one, under the
        // tag "BookingExtrasWidget".
        DatePickerDialog date = (DatePickerDialog) home.getFragmentManager().findFragmentByTag("BookingExtrasWidget");
        home.bookingExtrasWidget.onDateSet(date, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        settle();
        // After the date is set, a fragment must still be under that tag: the time picker that
        // follows.
        assertNotNull(home.getFragmentManager().findFragmentByTag("BookingExtrasWidget"));
        // The view passed to onTimeSet is null, and seconds are 0.
        home.bookingExtrasWidget.onTimeSet(null, hour, minute, 0);
        settle();
        // The returned Calendar keeps the current seconds and milliseconds, which is why callers
        // compare only down to the minute.
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        return day;
    }

    private Booking lockedIn() {
        // Fails unless the last thing the screen started was LocatingActivity.
        Intent locating = shadowOf(home).getNextStartedActivity();
        assertEquals(LocatingActivity.class.getName(), locating.getComponent().getClassName());
        return locating.getParcelableExtra("booking");
    }

    @SuppressWarnings("unchecked")
    private <T> T dialog(String tag) throws Exception {
        settle();
        // Looks only in the support fragment manager; the type is cast unchecked, so a wrong T
        // fails where the caller uses the value.
        T dialog = (T) home.getSupportFragmentManager().findFragmentByTag(tag);
        // The tag is the failure message, so a missing dialog names itself.
        assertNotNull(tag, dialog);
        return dialog;
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // Fails with a ClassCastException if the view is not a TextView and a NullPointerException
        // if there is no view with that id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
