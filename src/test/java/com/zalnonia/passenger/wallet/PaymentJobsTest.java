/*
 * Exercises the wallet's screens end to end. Each test opens the app from its launcher intent and
 * signs a passenger up through the passenger API, taking the PIN from the server's outbox. It may
 * then add cards on the server, load the features, and open the home screen from splash's next
 * started activity. Every controller started through open is kept in screens and closed newest
 * first after the test, because state in the app's singletons outlives a single test. frames
 * advances the main looper a frame at a time while drawing the window, so animations finish.
 * countDown waits out the payment overlay's timer, and http reaches the server directly as a
 * browser or the API would.
 */
package com.zalnonia.passenger.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.solrazo.passenger.rest.PassengerAPI;
import com.zalnonia.passenger.AppLauncher;
import com.zalnonia.passenger.booking.BookingTaxiActivity;
import com.zalnonia.passenger.cashless.CashlessManager;
import com.zalnonia.passenger.cashless.PaymentWebviewActivity;
import com.zalnonia.passenger.wallet.adyen.ValidateWebActivity;
import com.zalnonia.passenger.wallet.failedpayment.PaymentProgressView;
import com.zalnonia.passenger.wallet.main.CreditCardListActivity;
import com.zalnonia.stub.server.StandInServer;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * The card, payment-method, failed-payment and tag jobs, each from the launcher with a passenger
 * signed up through the passenger API (the PIN comes from the server's outbox). Run on the
 * launcher's screen and graphics, which also keeps them apart from screens other test classes leave
 * open (the app's singletons listen to them).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PaymentJobsTest {
    /**
     * Created before each test and stopped after the screens have closed.
     */
    private StandInServer server;
    /**
     * Controller of the current home screen, set by homeAfterFeatures or directly. Tests stop it
     * while a screen started for a result is in front and restart it afterwards.
     */
    private ActivityController<? extends Activity> homeScreen;
    /**
     * Every controller started by open, in start order. stopServer closes them in reverse.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * Splash screen of the current start. homeAfterFeatures takes the home screen from splash's
     * next started activity, so splash must be set before that call.
     */
    private Activity splash;
    /**
     * Set by signIn from the stored session id. Until then it is null, so the server's card calls
     * and the http session header depend on signIn having run.
     */
    private String session;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.startForApp();
    }

    @After
    public void stopServer() {
        // The screens close as the app's process would end, since the app's singletons (bus,
        // cashless state) outlive a test here.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).close();
        }
        server.stop();
    }

    @Test
    public void setsTheSecondCardPrimaryAndDeletesTheFirst() throws Exception {
        // With twoCards set, the server holds a card ending 4242 and one ending 5555 before home
        // loads.
        Activity home = signedInHome(1.3006, 103.8555, "91230001", "ann@example.com", true).get();
        Activity list = open(openFromDrawer(home)).get();
        RecyclerView cards = (RecyclerView) list.findViewById(R.id.credit_card_recycler_view);
        // Row 1 is the second card, which is about to become primary.
        assertEquals("**** 5555", text(cards.getChildAt(1), R.id.card_num_header));

        // A tap expands the row. The frames let the expansion animate so the expiry and the switch
        // can be reached.
        cards.getChildAt(1).performClick();
        frames(list);
        assertEquals("12/30", text(cards.getChildAt(1), R.id.card_expiry_textview));
        cards.getChildAt(1).findViewById(R.id.primary_card_switch).performClick();
        frames(list);
        // Once it is primary, the second card moves to the top row.
        assertEquals("**** 5555", text(cards.getChildAt(0), R.id.card_num_header));
        // The first card is now in row 1, and it is expanded and deleted.
        cards.getChildAt(1).performClick();
        frames(list);
        cards.getChildAt(1).findViewById(R.id.delete_card).performClick();
        frames(list);

        // The wallet kept both changes: opened again, it lists only the second card, as primary.
        list.finish();
        // A fresh list screen, so what it shows comes from the wallet's kept state and not from
        // the previous screen's rows.
        Activity again = open(new Intent(home, CreditCardListActivity.class)).get();
        cards = (RecyclerView) again.findViewById(R.id.credit_card_recycler_view);
        assertEquals(1, cards.getChildCount());
        assertEquals("**** 5555", text(cards.getChildAt(0), R.id.card_num_header));
        assertEquals(View.VISIBLE, cards.getChildAt(0).findViewById(R.id.primary_card_tag).getVisibility());
    }

    @Test
    public void addingACardEndsWithTheBanksDecline() throws Exception {
        Activity home = signedInHome(1.3006, 103.8555, "91230002", "ann@example.com", false).get();
        Activity list = open(openFromDrawer(home)).get();
        list.findViewById(R.id.add_new_card_btn).performClick();
        // The add-card screen is started by hand from the intent the list fired.
        Activity add = open(shadowOf(list).getNextStartedActivity()).get();

        // Sent empty, the form names what is missing.
        add.findViewById(R.id.add_card_btn).performClick();
        // An empty send is stopped by the form itself, with an error set on the card number field.
        assertEquals("Enter the card number", ((EditText) add.findViewById(R.id.card_number)).getError().toString());

        ((EditText) add.findViewById(R.id.card_number)).setText("4111111111111111");
        ((EditText) add.findViewById(R.id.expiry_date)).setText("1230");
        ((EditText) add.findViewById(R.id.cvc)).setText("737");
        // A complete form sends the card on to verification in a web screen, started once the work
        // triggered by the click has settled.
        add.findViewById(R.id.add_card_btn).performClick();
        AppLauncher.settle();
        Intent check = shadowOf(add).getNextStartedActivity();
        assertEquals(ValidateWebActivity.class.getName(), check.getComponent().getClassName());

        // The bank's page (adyen.html posted to the issuer) returns to TermUrl; the web view
        // engine is not run here, so the test does the return post and hands the page text over.
        Activity web = open(check).get();
        WebView webView = find(web.getWindow().getDecorView(), WebView.class);
        // The loaded page holds a form with hidden MD and TermUrl fields. The regex takes their
        // values in the order they appear, so md and termUrl are only right when MD comes first.
        Matcher field = Pattern.compile("name=\"(MD|TermUrl)\" value=\"([^\"]*)\"").matcher(shadowOf(webView).getLastLoadData().data);
        String md = field.find() ? field.group(2) : null;
        String termUrl = field.find() ? field.group(2) : null;
        // Posts what the bank's page would post back. Tags are stripped, so the bridge receives
        // the page's text only.
        String page = http(termUrl, null, "MD=" + md + "&PaRes=N").replaceAll("<[^>]*>", "");
        // Page finished first, then the bridge call, as the page's script would make them after
        // loading.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, termUrl);
        Object bridge = shadowOf(webView).getJavascriptInterface("JsBridge");
        // getMethod finds only public methods. setAccessible lets the reflective call through even
        // when the bridge's class itself is not public.
        Method processHtml = bridge.getClass().getMethod("processHTML", String.class);
        processHtml.setAccessible(true);
        processHtml.invoke(bridge, page);
        assertTrue(web.isFinishing());

        // The verification screen's result is handed back to the add screen as the answer to its
        // start.
        shadowOf(add).receiveResult(check, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        AppLauncher.settle();
        assertEquals("Card verification declined: the card was not added.", ShadowToast.getTextOfLatestToast());
        // On a decline the add screen stays open, so the user can try again.
        assertFalse(add.isFinishing());
    }

    @Test
    public void choosesCashForTheBooking() throws Exception {
        // The returned controller is not used; the call sets homeScreen.
        signedInHome(1.3006, 103.8555, "91230003", "ann@example.com", true);
        Activity home = homeScreen.get();
        // The first of the two cards is the preset payment method.
        assertEquals("**** 4242", text(home, R.id.payment_type));
        home.findViewById(R.id.payment_btn).performClick();
        IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        // Home is paused and stopped while the picker is in front, as it would be on a device.
        homeScreen.pause().stop();

        Activity methods = open(pick.intent).get();
        RecyclerView rows = (RecyclerView) methods.findViewById(R.id.payment_method_recycler_view);
        assertEquals("Cash", text(rows.getChildAt(0), R.id.payment_method));
        rows.getChildAt(0).performClick();
        // Back: the framework's onBackPressed finishes the screen (Robolectric's shadow of it
        // skips the screen's own finish()).
        methods.finish();

        shadowOf(home).receiveResult(pick.intent, shadowOf(methods).getResultCode(), shadowOf(methods).getResultIntent());
        // Home gets the result before it restarts, the same order the framework uses.
        homeScreen.restart().resume();
        AppLauncher.settle();
        assertEquals("Cash", text(home, R.id.payment_type));
        // Choosing cash leaves the draft without a payment type id.
        assertNull(((BookingTaxiActivity) home).getBookingDraft().getPaymentTypeID());
    }

    @Test
    public void retriesAFailedPaymentThatStaysUnpaidUntilSettled() throws Exception {
        // The card ride the passenger took: billing declines the charge, leaving a debt.
        Context app = RuntimeEnvironment.getApplication();
        AppLauncher.giveLocation(app, 1.3006, 103.8555);
        splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
        signIn("91230004", "ann@example.com");
        // addCard returns the new card's id, which is then used as the booking's paymentTypeId.
        String card = server.addCard(session, "visa", "4242");
        String api = server.url() + "/api/passenger/v2/bookings/";
        // Books and completes a ride directly on the server with the session header, before the
        // home screen loads. The home screen therefore starts with the debt already in place.
        String ride = http(api + "new", session, "taxiTypeId=1&pickUpLatitude=1.3006&pickUpLongitude=103.8555"
                + "&dropOffLatitude=1.2834&dropOffLongitude=103.8607&dropOffKeywords=Marina+Bay+Sands&paymentTypeId=" + card);
        // Pulls bookingId out of the response text. If there is no match, replaceAll returns the
        // whole response unchanged.
        String bookingId = ride.replaceAll(".*\"bookingId\":\"([^\"]+)\".*", "$1");
        http(api + "complete", session, "bookingId=" + bookingId);
        Activity home = homeAfterFeatures().get();

        home.findViewById(R.id.ibMenu).performClick();
        frames(home);
        // The drawer's badge counts the one failed payment.
        assertEquals("1", text(home, R.id.tv_grabpay_notification));
        home.findViewById(R.id.tv_menu_grab_pay).performClick();
        frames(home);
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentByTag("FailedPaymentDialog");
        View list = dialog.getDialog().findViewById(R.id.failed_payment_list);
        // Tapping the wallet entry with a debt shows the failed-payment dialog instead of starting
        // the card list.
        assertEquals("1 rejected payments", text(list, R.id.failed_payment_count));
        assertEquals("VISA **** 4242", text(list, R.id.payment_card));

        // Retry: the overlay counts down, then the wallet declines again.
        dialog.getDialog().findViewById(R.id.retry).performClick();
        AppLauncher.settle();
        // The progress overlay is found anywhere in home's window, by searching the view tree
        // depth first.
        View overlay = find(home.getWindow().getDecorView(), PaymentProgressView.class);
        assertEquals("Paying the outstanding amount of S$6.00…", text(overlay, R.id.message));
        countDown();
        assertEquals("Unsuccessful", text(overlay, R.id.title));
        // The debt is still recorded after the declined retry.
        assertTrue(CashlessManager.getInstance().hasFailedPayments());

        // Another method: the debt screen offers the card (no cash) and retries with it.
        overlay.findViewById(R.id.pay_other_method).performClick();
        ActivityController<? extends Activity> debtScreen = open(shadowOf(home).getNextStartedActivity());
        Activity debt = debtScreen.get();
        RecyclerView rows = (RecyclerView) debt.findViewById(R.id.payment_method_recycler_view);
        // The debt screen lists the card as its first row, with no cash row ahead of it.
        assertEquals("**** 4242", text(rows.getChildAt(0), R.id.payment_method));
        rows.getChildAt(0).performClick();
        // The passenger leaves the app while the overlay counts down, and comes back after it.
        debtScreen.pause().stop();
        countDown();
        debtScreen.restart().resume();
        AppLauncher.settle();
        // The overlay is looked up again in the debt screen's window, because the retry from there
        // shows its own overlay.
        overlay = find(debt.getWindow().getDecorView(), PaymentProgressView.class);
        assertEquals("The outstanding payment could not be charged to VISA **** 4242.", text(overlay, R.id.message));

        // Settled by the test's own call, the next retry goes through.
        assertTrue(server.markPaid(bookingId));
        overlay.findViewById(R.id.retry).performClick();
        countDown();
        // After the successful charge, the singleton no longer reports failed payments.
        assertEquals("Success", text(overlay, R.id.title));
        assertFalse(CashlessManager.getInstance().hasFailedPayments());
    }

    @Test
    public void tagsTheBookingAsBusinessWithATripCode() throws Exception {
        signedInHome(1.3006, 103.8555, "91230005", "ann@example.com", false);
        Activity home = homeScreen.get();
        home.findViewById(R.id.tag_widget).performClick();
        IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        // Home is stopped while the tag picker is in front.
        homeScreen.pause().stop();

        Activity tags = open(pick.intent).get();
        RecyclerView rows = (RecyclerView) tags.findViewById(R.id.tags);
        // Row 1 is the business tag.
        assertEquals("Business", text(rows.getChildAt(1), R.id.expense_tag));
        rows.getChildAt(1).performClick();
        // Picking the row expands it, and the frames bring up its trip-code field.
        frames(tags);
        ((EditText) rows.getChildAt(1).findViewById(R.id.trip_code)).setText("TRIP-42");
        // Finishing ends the picker the way Back would, and its result is read next.
        tags.finish();

        shadowOf(home).receiveResult(pick.intent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        homeScreen.restart().resume();
        AppLauncher.settle();
        assertEquals("Business", text(home, R.id.tag_type));
        // The trip code typed into the row reaches the booking draft as its expense code.
        assertEquals("TRIP-42", ((BookingTaxiActivity) home).getBookingDraft().getExpenseCode());
    }

    @Test
    public void opensTheCashlessPageWhereTheWalletHasNoCardForm() throws Exception {
        // In the Philippines the wallet's provider manages cards in its own web page.
        Activity home = signedInHome(14.5547, 121.0244, "91230006", "ann@example.com", false).get();
        Activity list = open(openFromDrawer(home)).get();
        list.findViewById(R.id.add_new_card_btn).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(PaymentWebviewActivity.class.getName(), next.getComponent().getClassName());

        Activity page = open(next).get();
        WebView webView = find(page.getWindow().getDecorView(), WebView.class);
        // The page is loaded from the server's cashless path.
        assertEquals(server.url() + "/v1/passengers/self/cashless/", shadowOf(webView).getLastLoadedUrl());
        // The session id goes into the Authorization header after its prefix.
        assertEquals("GM 1:" + session, shadowOf(webView).getLastAdditionalHttpHeaders().get("Authorization"));
        // The page's close link ends the screen.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.url() + "/v1/passengers/self/cashless/?closeModal=true");
        assertTrue(page.isFinishing());
    }

    @Test
    public void aReturningPassengerHasTheCardsAtTheStartAndAfterTheCardScreen() throws Exception {
        // Signed in, with two cards, before this start of the app.
        Context app = RuntimeEnvironment.getApplication();
        AppLauncher.giveLocation(app, 1.3006, 103.8555);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The first start only gives the app something to sign in from. Its controller is kept in
        // screens and closed with the rest.
        open(launch);
        signIn("91230007", "ann@example.com");
        server.addCard(session, "visa", "4000");
        server.addCard(session, "mastercard", "5100");
        // A second start, now signed in and with the two cards already on the server.
        splash = open(launch).get();
        homeScreen = open(shadowOf(splash).getNextStartedActivity());
        Activity home = homeScreen.get();
        assertEquals("**** 4000", text(home, R.id.payment_type));
        // The wallet entry in the drawer is shown for this passenger.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_menu_grab_pay).getVisibility());

        Activity list = open(openFromDrawer(home)).get();
        // Home is stopped while the card list is in front. Finishing the list and resuming home
        // must keep both the card and the wallet entry.
        homeScreen.pause().stop();
        list.finish();
        homeScreen.restart().resume();
        AppLauncher.settle();
        assertEquals("**** 4000", text(home, R.id.payment_type));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_menu_grab_pay).getVisibility());
    }

    @Test
    public void aCompanyCardShowsUnderItsCompanyAndForABusinessBooking() throws Exception {
        // A passenger of the company's group: the booking is tagged with the company.
        Activity home = signedInHome(1.3006, 103.8555, "91230008", "ann@zenith.example", false).get();
        server.addCard(session, "visa", "4242");
        // The extra argument puts the second card under a company. The list then shows the
        // personal card, the company's name header, and that card, in that order.
        server.addCard(session, "mastercard", "5555", 501);
        Activity list = open(openFromDrawer(home)).get();
        RecyclerView cards = (RecyclerView) list.findViewById(R.id.credit_card_recycler_view);
        assertEquals("**** 4242", text(cards.getChildAt(0), R.id.card_num_header));
        assertEquals("Zenith Logistics", text(cards.getChildAt(1), R.id.company_name));
        assertEquals("**** 5555", text(cards.getChildAt(2), R.id.card_num_header));
        list.finish();

        // For a passenger of that company, the booking's tag shows the company's name.
        assertEquals("Zenith Logistics", text(home, R.id.tag_type));
        home.findViewById(R.id.payment_btn).performClick();
        // Stopped while the payment picker is in front.
        homeScreen.pause().stop();
        Activity methods = open(shadowOf(home).getNextStartedActivityForResult().intent).get();
        RecyclerView rows = (RecyclerView) methods.findViewById(R.id.payment_method_recycler_view);
        assertEquals("Zenith Logistics", text(rows.getChildAt(2), R.id.company_name));
        // In the picker, the company header sits at row 2 and its card at row 3.
        assertEquals("**** 5555", text(rows.getChildAt(3), R.id.payment_method));
    }

    // ---- the path from the launcher ----

    /** Launcher, sign-up through the passenger API, wallet cards (the test's own), home screen. */
    private ActivityController<? extends Activity> signedInHome(double lat, double lng, String phone, String email,
                                                                boolean twoCards) throws Exception {
        // The location is set first, then splash starts, and sign-in happens while splash is open.
        Context app = RuntimeEnvironment.getApplication();
        AppLauncher.giveLocation(app, lat, lng);
        splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
        signIn(phone, email);
        // Cards need the session, so they are added after sign-in. They are added before the
        // features load, so the wallet sees them.
        if (twoCards) {
            server.addCard(session, "visa", "4242");
            server.addCard(session, "mastercard", "5555");
        }
        return homeAfterFeatures();
    }

    private void signIn(String phone, String email) throws Exception {
        PassengerAPI.getInstance().registerProfile(phone, "SG", 65, "Ann Lee", email, "", null);
        AppLauncher.settle();
        List<String> outbox = server.outbox();
        // Takes the newest message, so an earlier registration's PIN is not picked up. An empty
        // outbox throws IndexOutOfBoundsException.
        String sms = outbox.get(outbox.size() - 1);
        // The PIN is taken as the last four characters of the message.
        PassengerAPI.getInstance().activateProfile(phone, "SG", 65, sms.substring(sms.length() - 4));
        AppLauncher.settle();
        // The session id that activation stored is what the card and http calls use.
        session = PreferenceHelper.getSessionId(RuntimeEnvironment.getApplication());
    }

    /** As the activation screen does once signed in, the features (and with them the wallet) load. */
    private ActivityController<? extends Activity> homeAfterFeatures() throws Exception {
        // The features, and with them the wallet, load before home starts, so home shows the
        // cards.
        CashlessManager.getInstance().fetchPassengerFeatures();
        AppLauncher.settle();
        // The home screen is whatever splash started last.
        homeScreen = open(shadowOf(splash).getNextStartedActivity());
        return homeScreen;
    }

    private ActivityController<? extends Activity> open(Intent intent) throws Exception {
        ActivityController<? extends Activity> screen = AppLauncher.start(intent);
        // Recorded so stopServer closes it, whichever test opened it.
        screens.add(screen);
        return screen;
    }

    /**
     * Opens the drawer, lets its animation run, and taps the wallet entry. It returns the fired
     * intent without starting it, and the caller opens it.
     */
    private static Intent openFromDrawer(Activity home) {
        home.findViewById(R.id.ibMenu).performClick();
        frames(home);
        home.findViewById(R.id.tv_menu_grab_pay).performClick();
        frames(home);
        return shadowOf(home).getNextStartedActivity();
    }

    /** Draws frames for a second, as the device would, so drawer and list animations run. */
    private static void frames(Activity activity) {
        // 720x1280 matches the configured w360dp-h640dp at xhdpi's 2x scale: 360 × 2 by 640 × 2.
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms cover 960 ms. Each frame advances the clock first and then draws.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
        // Runs whatever is still due after the last frame.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The overlay's 6 s count-down, then the wallet's answer. */
    private static void countDown() throws InterruptedException {
        // 7 s is one more than the overlay's 6 s count-down, so its last tick has passed before
        // the wallet's answer is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        AppLauncher.settle();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Depth first: returns the first match in pre-order, the root included, or null when none is
     * found.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        // The instanceof check in the loop condition ends the loop at once for plain views.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A form POST to the server (GET when the form is empty), as a browser or the passenger API sends it. */
    private static String http(String url, String session, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (session != null) {
            // Sent only when signed in, so sign-up calls go out without it.
            c.setRequestProperty("x-mts-ssid", session);
        }
        // An empty form sends no body, so HttpURLConnection keeps GET. setDoOutput makes it a
        // POST.
        if (!form.isEmpty()) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        // getInputStream throws for status codes of 400 and above, so those are read from the
        // error stream, and an error page comes back as text.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        // The \A delimiter makes the whole stream one token. An empty body makes next() throw
        // NoSuchElementException.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
}
