/*
 * Drives the app's car-pool driver screens under Robolectric against a server started for each
 * test. It covers planning, editing and deleting routes, the route limit, matching passengers and
 * bidding, running and cancelling a ride, the rides list, and the wallet with bank binding and
 * cash-out. Each test seeds state partly through the API singleton's own calls and partly through
 * taps, then checks both the screens and the server's JSON. The sid field is shared: every sign-in
 * replaces it, and http and plans send whichever session came last. pass must follow each step
 * that reaches the server, because answers are posted back to the main looper.
 */
package com.zalnonia.passenger.hitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.StandInAccount;
import com.grabbike.passenger.R;
import com.solrazo.passenger.db.helper.BookingStore;
import com.solrazo.passenger.model.HitchBooking;
import com.solrazo.passenger.model.PointOfInterest;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.rest.GrabHitchAPI;
import com.zalnonia.passenger.AppLauncher;
import com.zalnonia.passenger.hitch.service.HitchSendUserLocService;
import com.zalnonia.passenger.hitch.widget.WheelView;
import com.zalnonia.stub.server.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The signed-up driver's car-pool jobs, from the screen the app opens them from, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HitchDriverTest {
    /**
     * A new server is started before every test and stopped after it, so no routes, bookings or
     * accounts carry over between tests.
     */
    private StandInServer server;
    private Context app;
    /**
     * Session id of whoever signed in last, driver or passenger; http sends it, or an empty header
     * value while it is still null.
     */
    private String sid;
    /**
     * The app's home screen, reached through the splash screen; driverHome opens the driver's
     * login dialog on it.
     */
    private Activity home;

    @Before
    public void startServer() throws Exception {
        // Singapore time: a route at 08:xx there is hour 0 in GMT, the hour the plans carry.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"));
        // Must come before the app is launched, because the launch and every API call below go to
        // this server.
        server = StandInServer.startForApp();
        app = RuntimeEnvironment.getApplication();
        // Sets the phone's location before launch; the tracking test later finds these coordinates
        // on the server.
        AppLauncher.giveLocation(app, 1.3006, 103.8555);
        // Starts the package's launch intent, which is the splash screen; the activity the splash
        // starts next becomes home.
        Activity splash = AppLauncher.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
        home = AppLauncher.start(shadowOf(splash).getNextStartedActivity()).get();
        // The car-pool type as the home screen keeps it once the user picks it (the server serves none yet).
        TaxiType carPool = TaxiType.fromJsonString(new JSONObject().put("id", "30").put("currencySymbol", "S$")
                .put("name", GrabHitchAPI.class.getSimpleName().replaceFirst("API$", "")).toString());
        // Both the booking store and the driver prefs are keyed to id "30", the same taxi type id
        // every API call in this class passes.
        BookingStore.setTaxiType(carPool);
        DriverPrefs.getInstance().open(app, carPool.getId());
    }

    @After
    public void stopServer() {
        // Clears the signed-in account before the server goes down, so the next test's login
        // starts with no account set.
        StandInAccount.clear();
        server.stop();
    }

    @Test
    public void plansARouteForTomorrowThenEditsAndDeletesIt() throws Exception {
        Activity main = driverHome();
        // With no routes, the no-data view shows the empty-routes text, which proves the list
        // starts empty for this driver.
        assertEquals(main.getString(R.string.hitch_no_routes), text(main, R.id.hitch_driver_main_no_data_layout));
        Calendar nine = tomorrowAt(8, 30);
        // Day index 1 on the date pager is tomorrow. Seat spinner position 1 gives the seatNum of
        // 2 checked below, and the gender layout is tapped on.
        planRoute(main, 1, nine, 1, true);
        // getChildAt(0) is the first row the ListView has laid out, which is the only route here.
        View row = ((ListView) main.findViewById(R.id.hitch_driver_main_listview)).getChildAt(0);
        assertEquals("Bugis Junction", text(row, R.id.hitch_booking_pick_up_text));
        assertEquals("VivoCity", text(row, R.id.hitch_booking_drop_off_text));
        // A one-off route shows its date first and the time after the bar; the repeating route
        // below reverses this.
        assertTrue(text(row, R.id.hitch_route_list_time_textview).endsWith("| 08:30 AM"));
        JSONObject plan = plans().getJSONObject(0);
        // The server keeps startTime in whole seconds, so the Calendar's milliseconds are divided
        // by 1000 before comparing.
        assertEquals(nine.getTimeInMillis() / 1000, plan.getLong("startTime"));
        assertEquals(2, plan.getInt("seatNum"));
        assertTrue(plan.getBoolean("sameGender"));

        // Edit: the screen opens filled in; the route now repeats Monday to Friday.
        row.findViewById(R.id.hitch_route_list_item_edit_imageview).performClick();
        // The edit icon opens the form for a result; submit later hands that result back to main
        // so the list reloads.
        IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        Activity form = AppLauncher.start(edit.intent).get();
        assertEquals(main.getString(R.string.hitch_update_route), text(form, R.id.hitch_create_plan_button));
        assertEquals("08:30 AM", text(form, R.id.hitch_driver_booking_time_textview));
        form.findViewById(R.id.hitch_driver_booking_date_layout).performClick();
        // pass(0) runs the queued work without moving the clock, which is enough for the date
        // dialog fragment to be shown.
        pass(0);
        Dialog dates = dialog((FragmentActivity) form, "HitchRouteDateDialog");
        // Tapping each weekday toggles it on; the five taps give the schedule checked after
        // submit.
        for (int day : new int[]{R.id.hitch_route_week_monday_textview, R.id.hitch_route_week_tuesday_textview,
                R.id.hitch_route_week_wednesday_textview, R.id.hitch_route_week_thursday_textview, R.id.hitch_route_week_friday_textview}) {
            dates.findViewById(day).performClick();
        }
        dates.findViewById(R.id.tv_hitch_create_route_date_confirm).performClick();
        // Reuses the edit request's intent, so main receives the form's result code just as it
        // would after the first creation.
        submit(main, form, edit);
        assertEquals("repeat", plans().getJSONObject(0).getString("type"));
        // 0b0111110 is 62. Bits 1 to 5 are set for the five weekdays tapped, and bits 0 and 6 stay
        // clear.
        assertEquals(0b0111110, plans().getJSONObject(0).getInt("schedule"));
        row = ((ListView) main.findViewById(R.id.hitch_driver_main_listview)).getChildAt(0);
        // A repeating route shows the time with nothing after the bar and shows the week view in
        // the row instead.
        assertEquals("08:30 AM | ", text(row, R.id.hitch_route_list_time_textview));
        assertTrue(row.findViewById(R.id.wv_hitch_route_list).isShown());

        // Delete, after the confirmation.
        row.findViewById(R.id.hitch_route_list_item_delete_imageview).performClick();
        // The delete icon only opens a confirmation; the plan is removed once the dialog's confirm
        // button is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        pass(1);
        // The server holds no valid plans after the delete, and the screen falls back to the
        // no-data view.
        assertEquals(0, plans().length());
        assertTrue(main.findViewById(R.id.hitch_driver_main_no_data_layout).isShown());
    }

    @Test
    public void aFifthRouteIsRefused() throws Exception {
        // Signs in as the driver first, so the four routes below are created under the driver's
        // session.
        driver();
        // Four routes at 08:00, 09:00, 10:00 and 11:00 tomorrow, so the limit is already reached
        // when the screen opens.
        for (int i = 0; i < 4; i++) {
            route(tomorrowAt(8 + i, 0));
        }
        Activity main = driverHome();
        assertEquals(4, ((ListView) main.findViewById(R.id.hitch_driver_main_listview)).getAdapter().getCount());
        main.findViewById(R.id.hitch_add_plan_button).performClick();
        assertEquals(main.getString(R.string.hitch_reached_maximum_limit), ShadowToast.getTextOfLatestToast());
        // The add button shows only a toast; no form is started, so the next started activity is
        // null.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void findsPassengersOnTheRouteWithMutualFriendsAndBids() throws Exception {
        // Each book call signs in a different passenger and leaves sid on that passenger. Only the
        // first code is kept, to check later that its booking still waits.
        String first = book("6598765432", "Nur Aisyah", "10150001", tomorrowAt(8, 40), 12.5);
        book("6597654321", "Arif Rahman", "10150003", tomorrowAt(9, 10), 9.0);
        book("6596543210", "Lim Mei", "10150004", tomorrowAt(15, 0), 11.0);
        // The driver (10150002) and the first passenger (10150001) share friend 10150099. The
        // second passenger shares none, which gives one mutual friend and then zero.
        server.befriend("10150002", "10150099");
        server.befriend("10150001", "10150099");
        Activity main = driverHome();
        // Day 0 is today on the date pager, while the route time is tomorrow at 08:30, which sits
        // near the 08:40 and 09:10 bookings.
        planRoute(main, 1, tomorrowAt(8, 30), 0, false);

        // The two bookings near the route's time are listed; the afternoon one is left out.
        ListView routes = (ListView) main.findViewById(R.id.hitch_driver_main_listview);
        // Tapping a route row opens the candidate list for a result, which main receives at the
        // end of the bid.
        routes.performItemClick(routes.getChildAt(0), 0, 0);
        IntentForResult openList = shadowOf(main).getNextStartedActivityForResult();
        Activity list = AppLauncher.start(openList.intent).get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_hitch_candidate);
        assertEquals(2, rows.getAdapter().getItemCount());
        View top = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("08:40 AM", text(top, R.id.tv_hitch_candidate_list_item_time));
        // A fare of 12.5 is shown with two decimals as "12.50".
        assertEquals("12.50", text(top, R.id.tv_hitch_candidate_list_item_best_match_amount));

        top.performClick();
        IntentForResult openBid = shadowOf(list).getNextStartedActivityForResult();
        Activity bid = AppLauncher.start(openBid.intent).get();
        assertEquals("Nur Aisyah", text(bid, R.id.hitch_driver_bid_name_textview));
        ViewGroup friends = (ViewGroup) bid.findViewById(R.id.hitch_mutual_friend_content_layout);
        assertTrue(bid.findViewById(R.id.hitch_mutual_friend_view).isShown());
        // One child in the mutual-friend layout, the friend shared through 10150099.
        assertEquals(1, friends.getChildCount());
        // Next: the other passenger, with no friend in common.
        bid.findViewById(R.id.hitch_next_textview).performClick();
        pass(1);
        assertEquals("Arif Rahman", text(bid, R.id.hitch_driver_bid_name_textview));
        assertFalse(bid.findViewById(R.id.hitch_mutual_friend_view).isShown());
        // The next link is hidden on the second and last candidate, so the list holds only these
        // two.
        assertFalse(bid.findViewById(R.id.hitch_next_textview).isShown());

        bid.findViewById(R.id.hitch_driver_bid_button).performClick();
        pass(1);
        // Results are passed back by hand, bid to list and then list to main, in the order the
        // app's activities would finish.
        shadowOf(list).receiveResult(openBid.intent, shadowOf(bid).getResultCode(), null);
        assertTrue(list.isFinishing());
        shadowOf(main).receiveResult(openList.intent, shadowOf(list).getResultCode(), null);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.hitch_bid_result_success_layout).isShown());
        // The passenger's booking now has this driver; the first passenger still waits.
        JSONObject taken = new JSONArray(http("GET", "/bookings?as=driver&isDone=false", null)).getJSONObject(0);
        assertEquals("Arif Rahman", taken.getString("passengerName"));
        assertEquals("PICKING_UP", taken.getString("bookingStatus"));
        assertEquals("WAITING", new JSONObject(http("GET", "/booking/" + first, null)).getString("bookingStatus"));
    }

    @Test
    public void drivesTheRideFromIAmHereToDropOffSendingItsLocation() throws Exception {
        // takenRide leaves a booking 20 minutes ahead, already taken on one of this driver's
        // routes.
        String code = takenRide();
        ActivityController<? extends Activity> screen = tracking(driverHome());
        Activity tracking = screen.get();
        Intent service = shadowOf((Application) app).getNextStartedService();
        assertEquals(HitchSendUserLocService.class.getName(), service.getComponent().getClassName());
        // The service is built from the intent the tracking screen started, then given one start
        // command (flags 0, start id 1) so that it sends one location.
        ServiceController<HitchSendUserLocService> sender = Robolectric.buildService(HitchSendUserLocService.class, service).create();
        sender.startCommand(0, 1);
        pass(1);
        // The passenger's map follows the driver's phone, not the route's start.
        assertEquals(1.3006, new JSONObject(http("GET", "/booking/" + code + "/tracking", null)).getDouble("lat"), 1e-9);
        sender.destroy();

        // Pick-up is within 30 minutes, so the driver can say he is there.
        Button operate = (Button) tracking.findViewById(R.id.hitch_passenger_booking_operate_button);
        assertTrue(operate.isEnabled());
        tracking.findViewById(R.id.hitch_driver_tracking_navigation_imageview).performClick();
        // Navigation opens a geo URI at the pick-up point's coordinates with a query on the place
        // name.
        assertTrue(shadowOf(tracking).getNextStartedActivity().getData().toString().startsWith("geo:1.2993,103.8555?q=Bugis"));
        // The operate button moves the ride forward one step per tap: the first tap makes the
        // button read pick up, the second marks the passenger picked up, and the third ends the
        // ride.
        operate.performClick();
        pass(1);
        assertEquals(tracking.getString(R.string.pick_up), operate.getText().toString());
        operate.performClick();
        pass(1);
        assertEquals("DROPPING_OFF", new JSONObject(http("GET", "/booking/" + code, null)).getString("bookingStatus"));
        // After pick-up, the address shown switches to the drop-off and the cancel button is
        // hidden.
        assertEquals("VivoCity", text(tracking, R.id.hitch_driver_tracking_addr_textview));
        assertFalse(tracking.findViewById(R.id.hitch_passenger_booking_detail_cancel_button).isShown());
        operate.performClick();
        pass(1);
        assertTrue(tracking.isFinishing());
        // The finishing screen hands the final booking status back in its result intent.
        assertEquals("COMPLETED", shadowOf(tracking).getResultIntent().getStringExtra("booking_status"));
        // The ride is over: the location stops.
        screen.destroy();
        // Destroying the tracking screen is what stops the location service; the stopped service
        // matches the one started above.
        assertEquals(service.getComponent(), shadowOf((Application) app).getNextStoppedService().getComponent());
    }

    @Test
    public void cancelsARideWithAReason() throws Exception {
        String code = takenRide();
        Activity tracking = tracking(driverHome()).get();
        tracking.findViewById(R.id.hitch_passenger_booking_detail_cancel_button).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        // The reason rows, 1 to 4; "Other" needs the reason written.
        reasons.findViewById(10004).performClick();
        reasons.findViewById(R.id.hitch_cancel_reason_confirm_button).performClick();
        assertEquals(app.getString(R.string.hitch_please_select_a_reason), ShadowToast.getTextOfLatestToast());
        assertEquals("I cannot find the passenger", text(reasons.getWindow().getDecorView(), 10003));
        // 10003 carries its own reason text, so confirming with it sends the cancellation at once.
        reasons.findViewById(10003).performClick();
        reasons.findViewById(R.id.hitch_cancel_reason_confirm_button).performClick();
        pass(1);
        assertTrue(tracking.isFinishing());
        assertEquals("CANCELLED_DRIVER", shadowOf(tracking).getResultIntent().getStringExtra("booking_status"));
        // The status is checked both in the screen's result intent and on the server, so the two
        // must agree.
        assertEquals("CANCELLED_DRIVER", new JSONObject(http("GET", "/booking/" + code, null)).getString("bookingStatus"));
    }

    @Test
    public void seesTheRidesByState() throws Exception {
        // The ride is taken and then finished through the API's pick-up and drop-off calls, so it
        // lands in the completed tab.
        dropOff(takenRide());
        Activity rides = openRides(driverHome(), 0);
        View done = firstRow(rides);
        assertEquals("completed", text(done, R.id.hitch_booking_list_item_status_view));
        assertEquals("Nur Aisyah", text(done, R.id.hitch_booking_list_item_name));
        assertEquals("12.50", text(done, R.id.hitch_booking_list_item_fare));
        ((ViewPager) rides.findViewById(R.id.hitch_driver_rides_view_pager)).setCurrentItem(1);
        pass(1);
        // The second fragment is the in-transit tab. With the only ride completed, it shows its
        // empty-state message.
        assertEquals(app.getString(R.string.hitch_rides_empty_in_transit),
                text(((FragmentActivity) rides).getSupportFragmentManager().getFragments().get(1).getView(), R.id.empty_view_message));
    }

    @Test
    public void seesTheFareInTheJournalBindsABankAccountAndCashesOut() throws Exception {
        dropOff(takenRide());
        Activity main = driverHome();
        // The driver's main screen totals the completed fare with the currency symbol from the
        // taxi type: 12.5 with "S$" gives "S$12.50".
        assertEquals("S$12.50", text(main, R.id.hitch_driver_main_amount_textview));
        main.findViewById(R.id.hitch_driver_booking_cash_count_layout).performClick();
        ActivityController<? extends Activity> walletScreen = AppLauncher.start(shadowOf(main).getNextStartedActivity());
        Activity wallet = walletScreen.get();
        assertEquals("S$12.50", text(wallet, R.id.hitch_driver_wallet_amount_textview));
        assertEquals("S$12.50", text(wallet, R.id.hitch_driver_cassout_item_amount_textview));

        // No bank account yet: the bank form first. A short number is refused.
        wallet.findViewById(R.id.hitch_driver_wallet_cash_out_button).performClick();
        Activity bank = AppLauncher.start(shadowOf(wallet).getNextStartedActivity()).get();
        // A dash typed through the keyboard (as composing text) is dropped.
        TextView name = (TextView) bank.findViewById(R.id.hitch_banking_bank_account_edittext);
        // Text typed through the input connection goes through the field's input filtering, unlike
        // setText. "Wei-" comes out as "WEI", upper-cased with the dash removed.
        name.onCreateInputConnection(new EditorInfo()).setComposingText("Wei-", 1);
        assertEquals("WEI", name.getText().toString());
        name.setText("Wei-Jie Tan");
        ((TextView) bank.findViewById(R.id.hitch_banking_bank_number_edittext)).setText("1234");
        bank.findViewById(R.id.hitch_bind_bank_card_submit_button).performClick();
        pass(1);
        // A four-digit number is rejected with the bank-auth-failed toast, and the form stays
        // open.
        assertEquals(app.getString(R.string.hitch_bank_auth_failed), ShadowToast.getTextOfLatestToast());
        ((TextView) bank.findViewById(R.id.hitch_banking_bank_number_edittext)).setText("123-45678-9");
        bank.findViewById(R.id.hitch_bind_bank_card_submit_button).performClick();
        pass(1);
        // Once the bank is bound, the form finishes and starts the cash-out screen.
        assertTrue(bank.isFinishing());
        Activity cashOut = AppLauncher.start(shadowOf(bank).getNextStartedActivity()).get();

        // Another amount below 10 is refused; all of it is asked for, confirmed.
        cashOut.findViewById(R.id.hitch_cashout_other_amount_radiobutton).performClick();
        ((TextView) cashOut.findViewById(R.id.hitch_cashout_amount_edittext)).setText("5");
        cashOut.findViewById(R.id.hitch_cashout_continue_button).performClick();
        // An amount of 5 is refused on the device, without reaching the server.
        assertEquals(app.getString(R.string.hitch_cash_out_less_than_ten), ShadowToast.getTextOfLatestToast());
        cashOut.findViewById(R.id.hitch_cashout_all_radiobutton).performClick();
        cashOut.findViewById(R.id.hitch_cashout_continue_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The all option fills in the whole 12.50 balance, which the confirmation text repeats.
        assertEquals("Cash out S$12.50 to your bank account?", text(confirm.getWindow().getDecorView(), R.id.hitch_cash_out_confirm_text_textview));
        confirm.findViewById(R.id.hitch_cashout_confirm_confirm_button).performClick();
        pass(1);
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.hitch_cash_out_successful), text(result.getWindow().getDecorView(), R.id.hitch_cash_out_result_title_textview));
        result.findViewById(R.id.hitch_cash_out_result_done_textview).performClick();
        assertTrue(cashOut.isFinishing());

        // Back on the balance: nothing left, and the request is in the journal (paid out later, not here).
        walletScreen.pause().resume();
        pass(1);
        assertEquals("S$0.00", text(wallet, R.id.hitch_driver_wallet_amount_textview));
        // Row index 1 of the journal is the cash-out request, with the amount that was asked for.
        View request = ((ListView) wallet.findViewById(R.id.hitch_driver_wallet_listview)).getChildAt(1);
        assertEquals(app.getString(R.string.hitch_cash_out), text(request, R.id.hitch_driver_cassout_item_status_textview));
        assertEquals("S$12.50", text(request, R.id.hitch_driver_cassout_item_amount_textview));
    }

    // ---- the steps ----

    /**
     * A signed-up driver (licence and vehicle sent, terms accepted) taps the home screen's driver
     * choice: the Facebook dialog (what the home screen's sendHitchUserType opens) leads to the driver's routes.
     */
    private Activity driverHome() throws Exception {
        // The registration, licence, vehicle and terms calls all need the driver's session, so the
        // sign-in comes first.
        driver();
        // Registers the same Facebook id that the account set below and approveDriver use, so the
        // login maps to this approved driver.
        GrabHitchAPI.getInstance().registerUser("30", "10150002", "Wei Jie Tan", "weijie@example.com", "male", "{\"min\":21}");
        // One three-byte temp file stands in for every photo the licence and vehicle calls upload.
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        GrabHitchAPI.getInstance().licenseAuth(1, "30", photo.getPath(), photo.getPath(), photo.getPath());
        GrabHitchAPI.getInstance().vehicleAuth(2L, "30", photo.getPath(), "Toyota", "Vios", "", "Petrol", "SJA1234B");
        GrabHitchAPI.getInstance().termsAuth("30");
        // Lets the uploads reach the server before it is told to approve the driver.
        pass(1);
        server.approveDriver("10150002");
        // This account is what the login button's flow gets back, with the driver's name, email
        // and gender.
        StandInAccount.set("10150002", new JSONObject().put("name", "Wei Jie Tan").put("email", "weijie@example.com").put("gender", "male"), null);
        HitchFacebookLoginDialog.showLoginDialog(((FragmentActivity) home).getSupportFragmentManager(), "hitch_user_type_driver");
        pass(0);
        dialog((FragmentActivity) home, "HitchFacebookLoginDialog").findViewById(R.id.login_button).performClick();
        pass(1);
        // After login, home starts the driver's main screen, which is launched and returned.
        return AppLauncher.start(shadowOf(home).getNextStartedActivity()).get();
    }

    /** Create route: Bugis Junction to VivoCity, the day (0 today) and time, seats at that spinner place, same gender or not. */
    private void planRoute(Activity main, int day, Calendar at, int seatsPlace, boolean sameGender) throws Exception {
        // Each picker is opened for a result, and its result is handed back by hand, since
        // Robolectric does not route results between activities.
        main.findViewById(R.id.hitch_add_plan_button).performClick();
        IntentForResult create = shadowOf(main).getNextStartedActivityForResult();
        Activity form = AppLauncher.start(create.intent).get();
        pickPlace(form, R.id.hitch_booking_pick_up_layout, "Bugis");
        pickPlace(form, R.id.hitch_booking_drop_off_layout, "VivoCity");
        form.findViewById(R.id.hitch_driver_booking_date_layout).performClick();
        pass(0);
        Dialog dates = dialog((FragmentActivity) form, "HitchRouteDateDialog");
        ((ViewPager) dates.findViewById(R.id.vp_hitch_route_date_item)).setCurrentItem(day);
        dates.findViewById(R.id.tv_hitch_create_route_date_confirm).performClick();
        pickTime(form, at);
        ((Spinner) form.findViewById(R.id.hitch_create_route_seat_count_spinner)).setSelection(seatsPlace);
        // The gender layout acts as a toggle, so it is tapped only when same gender is wanted.
        if (sameGender) {
            form.findViewById(R.id.hitch_create_route_gender_layout).performClick();
        }
        submit(main, form, create);
    }

    private void submit(Activity main, Activity form, IntentForResult request) throws Exception {
        // The form must finish after the create or update call succeeds; the assert fails the test
        // if the server refused it.
        form.findViewById(R.id.hitch_create_plan_button).performClick();
        pass(1);
        assertTrue(form.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(form).getResultCode(), null);
        pass(1);
    }

    /** The hour and minute wheels are turned to the time (a drag that stops on the row), then AM or PM. */
    private void pickTime(Activity form, Calendar at) throws Exception {
        form.findViewById(R.id.hitch_driver_booking_time_layout).performClick();
        pass(1);
        Dialog time = dialog((FragmentActivity) form, "TimeSelectDialog");
        // Calendar.HOUR runs 0 to 11 with 12 as 0, so (HOUR + 11) % 12 maps hour 1 to row 0, 8 to
        // row 7, and 12 to row 11.
        turn((WheelView) time.findViewById(R.id.hitch_create_route_time_select_hour_wheelview), (at.get(Calendar.HOUR) + 11) % 12);
        // Minute rows go in fives: 30 / 5 gives row 6, and a minute that is not a multiple of 5 is
        // rounded down.
        turn((WheelView) time.findViewById(R.id.hitch_create_route_time_select_minute_wheelview), at.get(Calendar.MINUTE) / 5);
        time.findViewById(at.get(Calendar.AM_PM) == Calendar.AM ? R.id.hitch_create_route_time_select_am_textview
                : R.id.hitch_create_route_time_select_pm_textview).performClick();
        time.findViewById(R.id.hitch_create_route_time_select_confirm_textview).performClick();
        pass(0);
    }

    private static void turn(WheelView wheel, int row) throws Exception {
        // Scrolls by whole rows, using the height of the first item inside the wheel's first child
        // as the row height.
        wheel.scrollTo(0, row * ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight());
        // A lone ACTION_UP at (0, 0) ends the drag, so the wheel settles on the row it was
        // scrolled to.
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        pass(1);
    }

    private void pickPlace(Activity host, int trigger, String query) throws Exception {
        host.findViewById(trigger).performClick();
        IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        Activity poi = AppLauncher.start(request.intent).get();
        ((TextView) poi.findViewById(R.id.poi_ab_search)).setText(query);
        pass(1);
        poi.findViewById(R.id.poi_item_container).performClick();
        // Forwards the picker's result intent, which carries the chosen place, to the form.
        shadowOf(host).receiveResult(request.intent, shadowOf(poi).getResultCode(), shadowOf(poi).getResultIntent());
        pass(0);
    }

    private Activity openRides(Activity main, int tab) throws Exception {
        main.findViewById(R.id.hitch_driver_booking_rides_layout).performClick();
        Activity rides = AppLauncher.start(shadowOf(main).getNextStartedActivity()).get();
        ((ViewPager) rides.findViewById(R.id.hitch_driver_rides_view_pager)).setCurrentItem(tab);
        pass(1);
        return rides;
    }

    /** Another car-pool user (Facebook id fbId) books Bugis Junction to VivoCity at that time; its code. */
    private String book(String phone, String name, String fbId, Calendar at, double fare) throws Exception {
        // Leaves sid on this passenger, so the bookings query below lists this passenger's own
        // bookings.
        sid = signIn(phone, name, name.replace(' ', '.') + "@example.com");
        GrabHitchAPI.getInstance().registerUser("30", fbId, name, name.replace(' ', '.') + "@example.com", "female", "{\"min\":21}");
        HitchBooking booking = new HitchBooking();
        booking.setPickUp(new PointOfInterest("p5", "Bugis Junction", "Singapore", "200 Victoria Street", 1.2993, 103.8555));
        booking.setDropOff(new PointOfInterest("p6", "VivoCity", "Singapore", "1 HarbourFront Walk", 1.2644, 103.8223));
        booking.setPassengerCount(1);
        booking.setPickUpTime(at.getTimeInMillis() / 1000);
        booking.setBookingTaxiTypeId("30");
        booking.setBookingCurrencySymbol("S$");
        booking.setBookingFare(fare);
        booking.setBookingDistance(7.5);
        GrabHitchAPI.getInstance().createBooking(booking);
        pass(1);
        JSONArray mine = new JSONArray(http("GET", "/bookings?as=passenger&isDone=false", null));
        // Index 0 is this passenger's only open booking, because each passenger in these tests
        // books exactly once.
        return mine.getJSONObject(0).getString("bookingCode");
    }

    /** A booking, 20 minutes ahead, that this driver took on a route of his (through the app's own calls); its code. */
    private String takenRide() throws Exception {
        Calendar soon = Calendar.getInstance();
        // 20 minutes ahead keeps the pick-up within the window in which the driver may say he has
        // arrived.
        soon.add(Calendar.MINUTE, 20);
        String code = book("6598765432", "Nur Aisyah", "10150001", soon, 12.5);
        // The driver signs in after the booking, so route, plans and grabBooking all run under the
        // driver's session.
        driver();
        route(soon);
        // The booking is taken on the driver's first valid plan, the one the route call just made.
        GrabHitchAPI.getInstance().grabBooking(code, plans().getJSONObject(0).getInt("id"));
        pass(1);
        return code;
    }

    /** A route for the time, Bugis Junction to VivoCity, through the app's own call. */
    private void route(Calendar at) throws Exception {
        GrabHitchAPI.getInstance().createPlan("30", "Bugis Junction", "200 Victoria Street", 1.2993, 103.8555, "VivoCity",
                "1 HarbourFront Walk", 1.2644, 103.8223, 4, false, "", 1, at.getTimeInMillis() / 1000, "one");
        pass(1);
    }

    private void dropOff(String code) throws Exception {
        // Pick-up and drop-off are sent at the booking's own pick-up and drop-off coordinates,
        // with a pass between them so they reach the server in order.
        GrabHitchAPI.getInstance().sendPickUp(code, 1.2993, 103.8555);
        pass(1);
        GrabHitchAPI.getInstance().sendDropOff(code, 1.2644, 103.8223);
        pass(1);
    }

    /** Rides, in transit: the ride opens on the map. */
    private ActivityController<? extends Activity> tracking(Activity main) throws Exception {
        Activity rides = openRides(main, 1);
        View ride = firstRow(rides);
        assertEquals("confirmed", text(ride, R.id.hitch_booking_list_item_status_view));
        ride.performClick();
        // The tracking screen is returned as its controller, so a test can destroy it and see the
        // location service stop.
        return AppLauncher.start(shadowOf(rides).getNextStartedActivityForResult().intent);
    }

    // ---- plumbing ----

    private JSONArray plans() throws Exception {
        // Only valid plans are listed; a deleted plan no longer appears here.
        return new JSONArray(http("GET", "/plans?state=VALID", null));
    }

    private static Calendar tomorrowAt(int hour, int minute) {
        Calendar at = Calendar.getInstance();
        // Adding a day through Calendar rolls over into the next month or year as needed.
        at.add(Calendar.DAY_OF_MONTH, 1);
        at.set(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH), hour, minute, 0);
        // set(...) leaves the milliseconds as they were, so they are cleared to make the time fall
        // exactly on the minute.
        at.set(Calendar.MILLISECOND, 0);
        return at;
    }

    private static Dialog dialog(FragmentActivity host, String tag) {
        // If no fragment has the tag, the cast of null succeeds and getDialog throws a
        // NullPointerException.
        return ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static View firstRow(Activity list) {
        // Takes the first shown touchable view whose parent is a RecyclerView, which is the top
        // row of the visible tab.
        for (View v : list.getWindow().getDecorView().getTouchables()) {
            if (v.getParent() instanceof RecyclerView && v.isShown()) {
                return v;
            }
        }
        throw new AssertionError("no row shown");
    }

    private static String text(Object in, int id) {
        // Accepts an Activity or a View; any other argument, or a found view that is not a
        // TextView, throws a ClassCastException.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Lets the given seconds of the app's clock pass, and the server's answers arrive. */
    private static void pass(int seconds) throws Exception {
        // Advances the main looper's clock by the given seconds, so delayed tasks due in that time
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // Twelve rounds of a 20 ms sleep followed by an idle give the server's answers, which come
        // back on other threads, time to post to the main looper and run.
        for (int i = 0; i < 12; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void driver() throws Exception {
        sid = signIn("6591234567", "Wei Jie Tan", "weijie@example.com");
    }

    private String signIn(String phone, String name, String email) throws Exception {
        return AppLauncher.signIn(server, app, phone, name, email);
    }

    private String http(String method, String path, String form) throws Exception {
        // Sends the last session in the x-mts-ssid header, or an empty value if nobody has signed
        // in yet.
        return AppLauncher.http(method, server.url() + path, "x-mts-ssid", sid == null ? "" : sid, form);
    }
}
