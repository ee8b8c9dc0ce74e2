/*
 * Exercises the address search screen that the home screen opens from its pick-up and drop-off
 * bars, under Robolectric against a StandInServer. A test launches splash then home, opens a bar
 * with openBar, acts on a tab of the search screen, and hands the result back with backHome.
 * openBar stores the result request in poiIntent and backHome needs that same intent, so openBar
 * must run before backHome. Helpers type into the search box, switch tabs, drag the map, star rows
 * and advance the main looper. signIn and post talk to the server over HTTP directly rather than
 * through the app's API.
 */
package com.zalnonia.passenger.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.db.dao.AddressDao;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.solrazo.passenger.prefs.UserPrefs2;
import com.solrazo.passenger.rest.PassengerAPI;
import com.zalnonia.passenger.AppLauncher;
import com.zalnonia.passenger.booking.BookingTaxiActivity;
import com.zalnonia.stub.server.StandInServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Address search from the home screen's pick-up and drop-off bars, run from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PoiActivityTest {
    /**
     * Started before and stopped after each test; its URL, outbox and monitor are used.
     */
    private StandInServer server;
    private Context app;
    /**
     * Controller of the home screen, so the tests can pause, stop, restart and resume it around
     * the search screen.
     */
    private ActivityController<? extends Activity> home;
    /**
     * Intent of the last search-screen request; backHome returns the result against it.
     */
    private Intent poiIntent;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.startForApp();
        app = RuntimeEnvironment.getApplication();
        AppLauncher.giveLocation(app, 1.3006, 103.8555);
        // AddressDao outlives each test's Application: reload its cache and observer on this one.
        AddressDao.getInstance().loadAddresses();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void keywordSearchPicksTheSecondResultAsDropOff() throws Exception {
        launchHome();
        Activity poi = openBar(R.id.booking_drop_off_layout);
        // Without a session there is nothing to list before a search.
        assertEquals(app.getString(R.string.search_first_load), emptyText(poi, PlacesProvider.POI_SERVICE));

        type(poi, "mr");
        // Two letters still leave the first-load message and no items, while three letters list
        // results.
        assertEquals(app.getString(R.string.search_first_load), emptyText(poi, PlacesProvider.POI_SERVICE));
        assertEquals(0, list(poi, PlacesProvider.POI_SERVICE).getAdapter().getItemCount());

        type(poi, "mrt");
        // Results come in the server's order; the second one is picked as drop-off.
        assertEquals(Arrays.asList("Raffles Place MRT", "Jurong East MRT"), titles(poi, PlacesProvider.POI_SERVICE));
        list(poi, PlacesProvider.POI_SERVICE).findViewHolderForAdapterPosition(1).itemView.performClick();

        backHome(poi);
        assertEquals("Jurong East MRT", barText(R.id.booking_drop_off_text));
    }

    @Test
    public void pickUpChosenOnTheMap() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        launchHome();
        Activity poi = openBar(R.id.booking_pick_up_layout);
        tab(poi, PlacesProvider.MAP);
        // 3.1 seconds of looper time let the map resolve the address of the given location.
        pass(3100);
        TextView address = (TextView) poi.findViewById(R.id.map_address);
        assertEquals("Bugis Junction", address.getText().toString());

        View map = page(poi, PlacesProvider.MAP).findViewById(R.id.amap_mapview);
        // Dragging 300 pixels upward moves the map. While the move is new the address shows the
        // hint; after another 3.1 seconds it names the place near the new centre.
        drag(map, -300);
        assertEquals(app.getString(R.string.hint_map_address), address.getText().toString());
        pass(3100);
        assertEquals("Near Raffles Place MRT", address.getText().toString());
        poi.findViewById(R.id.btn_confirm_location).performClick();

        backHome(poi);
        assertEquals("Near Raffles Place MRT", barText(R.id.booking_pick_up_text));
    }

    @Test
    public void starredAndBookedPlacesAreListedInTheFavouritesTab() throws Exception {
        signIn();
        launchHome();
        Activity poi = openBar(R.id.booking_drop_off_layout);
        type(poi, "mrt");
        star(list(poi, PlacesProvider.POI_SERVICE), 0);
        // The first result is starred and the second is picked as drop-off.
        list(poi, PlacesProvider.POI_SERVICE).findViewHolderForAdapterPosition(1).itemView.performClick();
        backHome(poi);
        // The booking saves its pick-up and drop-off as recent places.
        PassengerAPI.getInstance().createBooking(((BookingTaxiActivity) home.get()).getBooking(), false, null);
        AppLauncher.settle();

        poi = openBar(R.id.booking_drop_off_layout);
        tab(poi, PlacesProvider.FAVOURITE);
        pass(800);
        // The tab holds the starred place and both ends of the booking.
        assertEquals(Arrays.asList("Raffles Place MRT", "Bugis Junction", "Jurong East MRT"), titles(poi, PlacesProvider.FAVOURITE));
        RecyclerView favourites = list(poi, PlacesProvider.FAVOURITE);
        assertTrue(((CheckBox) favourites.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.poi_item_favorite)).isChecked());

        // Clicking the checked star again unstars the place and removes it from the tab.
        star(favourites, 0);
        assertEquals(Arrays.asList("Bugis Junction", "Jurong East MRT"), titles(poi, PlacesProvider.FAVOURITE));
    }

    @Test
    public void homeScreenPredictsPickUpAndDropOffFromPastBookings() throws Exception {
        String sid = signIn();
        // A past booking is posted straight to the server with the session. Home predicts the
        // drop-off from it, while the pick-up shows Bugis Junction rather than that booking's
        // pick-up.
        post("/api/passenger/v2/bookings/new", sid, "taxiTypeId=1&pickUpKeywords=Toa+Payoh+Hub&pickUpAddress=480+Lorong+6"
                + "&pickUpLatitude=1.3326&pickUpLongitude=103.8476&dropOffKeywords=Marina+Bay+Sands"
                + "&dropOffAddress=10+Bayfront+Avenue&dropOffLatitude=1.2834&dropOffLongitude=103.8607");
        launchHome();
        assertEquals("Bugis Junction", barText(R.id.booking_pick_up_text));
        assertEquals("Marina Bay Sands", barText(R.id.booking_drop_off_text));
    }

    @Test
    public void pickUpSearchWithoutSessionListsNearbyPlaces() throws Exception {
        launchHome();
        Activity poi = openBar(R.id.booking_pick_up_layout);
        // Without a session, the pick-up search lists places near the given location before
        // anything is typed.
        List<String> nearby = titles(poi, PlacesProvider.POI_SERVICE);
        assertEquals("Bugis Junction", nearby.get(0));
        assertEquals("Clarke Quay", nearby.get(1));
    }

    @Test
    public void foursquareAndGoogleTabsListMatchesNearestFirstAndFillTheDropOff() throws Exception {
        launchHome();
        List<String> road = Arrays.asList("Clarke Quay", "Singapore General Hospital", "Botanic Gardens",
                "National University Hospital");
        // Each tab is tried on a newly opened search screen. A keyword with no matches shows the
        // no-results message, and "road" lists four places in the expected order.
        for (PlacesProvider tab : new PlacesProvider[]{PlacesProvider.FOURSQUARE, PlacesProvider.GOOGLE}) {
            Activity poi = openBar(R.id.booking_drop_off_layout);
            tab(poi, tab);
            type(poi, "zebra");
            assertEquals(app.getString(R.string.text_search_no_results), emptyText(poi, tab));
            type(poi, "road");
            assertEquals(road, titles(poi, tab));
            // A different row is picked per tab: 1 gives Singapore General Hospital and 2 gives
            // Botanic Gardens.
            int pick = tab == PlacesProvider.FOURSQUARE ? 1 : 2;
            list(poi, tab).findViewHolderForAdapterPosition(pick).itemView.performClick();
            backHome(poi);
            assertEquals(road.get(pick), barText(R.id.booking_drop_off_text));
        }
    }

    @Test
    public void anAnswerToAnEarlierKeywordIsNotShownUnderTheNewOne() throws Exception {
        launchHome();
        Activity poi = openBar(R.id.booking_drop_off_layout);
        for (PlacesProvider tab : new PlacesProvider[]{PlacesProvider.POI_SERVICE, PlacesProvider.FOURSQUARE}) {
            tab(poi, tab);
            type(poi, "road");
            List<String> road = titles(poi, tab);
            assertTrue(road.size() > 1);
            // The server answers "mrt" only after "road" is typed again (and shown from before).
            synchronized (server) {
                type(poi, "mrt");
                type(poi, "road");
            }
            pass(800);
            // The tab's name labels a failing assertion.
            assertEquals(tab.name(), road, titles(poi, tab));
        }
    }

    // ---- the user's steps ----

    /** Launcher -> splash -> home screen. */
    private void launchHome() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = AppLauncher.start(launch).get();
        // home keeps the controller, not the activity, for the later lifecycle steps.
        home = AppLauncher.start(shadowOf(splash).getNextStartedActivity());
    }

    private Activity openBar(int barId) throws Exception {
        home.get().findViewById(barId).performClick();
        // The bar starts the search screen for a result; its intent is kept for backHome.
        poiIntent = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        // Home is paused and stopped as it would be when covered by the search screen.
        home.pause().stop();
        Activity poi = AppLauncher.start(poiIntent).get();
        // 800 ms let the first page and its loads settle.
        pass(800);
        return poi;
    }

    private void backHome(Activity poi) throws Exception {
        assertTrue(poi.isFinishing());
        // Restart, result, then resume: the result reaches home before it resumes, as on return
        // from a screen.
        home.restart();
        shadowOf(home.get()).receiveResult(poiIntent, shadowOf(poi).getResultCode(), shadowOf(poi).getResultIntent());
        home.resume();
        AppLauncher.settle();
    }

    private static void tab(Activity poi, PlacesProvider tab) {
        ((ViewGroup) poi.findViewById(R.id.poi_sliding_tabs)).getChildAt(index(tab)).performClick();
    }

    private static void type(Activity poi, String text) throws Exception {
        ((EditText) poi.findViewById(R.id.poi_ab_search)).setText(text);
        pass(800);
    }

    /**
     * Settles background work, advances millis of main-looper time, then settles again so work
     * posted by timers that fired also completes.
     */
    private static void pass(long millis) throws Exception {
        AppLauncher.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        AppLauncher.settle();
    }

    private static void star(RecyclerView list, int position) throws Exception {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.poi_item_favorite).performClick();
        AppLauncher.settle();
        // 400 ms between settles let the favourite change be saved and the list refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        AppLauncher.settle();
    }

    private static void drag(View v, float dy) {
        // Four events over 150 ms from the view's centre, the first move halfway along; a positive
        // dy drags down and a negative one up. idle then runs what the events posted.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- what the user sees ----

    private String barText(int id) {
        return ((TextView) home.get().findViewById(id)).getText().toString();
    }

    /** The tab's page, under the tag the pager gives it. */
    private static View page(Activity poi, PlacesProvider tab) {
        // The tag has the form "android:switcher:<pager id>:<position>", the one
        // FragmentPagerAdapter gives its pages.
        return ((FragmentActivity) poi).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.poi_pager + ":" + index(tab)).getView();
    }

    private static int index(PlacesProvider tab) {
        // Position of the tab in getTabTypes, or -1 if the tab is absent.
        return Arrays.asList(PlacesProvider.getTabTypes()).indexOf(tab);
    }

    private static RecyclerView list(Activity poi, PlacesProvider tab) {
        return (RecyclerView) page(poi, tab).findViewById(R.id.poi_recycler_view);
    }

    private static String emptyText(Activity poi, PlacesProvider tab) {
        TextView empty = (TextView) page(poi, tab).findViewById(android.R.id.empty);
        // Null when the empty view is not visible, so comparing it with a message fails while rows
        // are shown.
        return empty.getVisibility() == View.VISIBLE ? empty.getText().toString() : null;
    }

    private static List<String> titles(Activity poi, PlacesProvider tab) {
        RecyclerView list = list(poi, tab);
        List<String> titles = new ArrayList<>();
        // Only rows laid out as children are read, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.poi_item_title)).getText().toString());
        }
        return titles;
    }

    // ---- a user who registered with this version of the app earlier ----

    private String signIn() throws Exception {
        // Registration and activation go over HTTP straight to the server; the activation code is
        // taken from the last outbox message after "TAC is ".
        post("/api/passenger/v2/profiles/register", null, "phoneNumber=6591234567&countryCode=SG&name=Ann+Lee&email=ann%40example.com");
        List<String> sms = server.outbox();
        String code = sms.get(sms.size() - 1).replaceAll(".*TAC is ", "");
        String body = post("/api/passenger/v2/profiles/activate", null, "phoneNumber=6591234567&activationCode=" + code);
        // Captures the sessionId value from the JSON body; without a match, replaceAll returns the
        // body unchanged.
        String sid = body.replaceAll(".*\"sessionId\":\"([^\"]+)\".*", "$1");
        UserPrefs2.getInstance().saveUserDetails("ann@example.com", "Ann Lee", "SG", 65, "91234567");
        PreferenceHelper.setSessionId(app, sid);
        PreferenceHelper.savePreferenceVersion(app);
        return sid;
    }

    private String post(String path, String sid, String form) throws Exception {
        // The form body is sent as UTF-8; the x-mts-ssid session header is added only when a
        // session id is given.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (sid != null) {
            c.setRequestProperty("x-mts-ssid", sid);
        }
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body; an empty body throws NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
