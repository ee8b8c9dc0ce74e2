/*
 * Drives the passenger app under Robolectric against a StandInServer: each test signs a new user
 * up through the real screens, opens the side drawer and checks what one of its entries leads to.
 * The public static signUp walks launcher, splash, home and the sign-up screen, reads the
 * activation code from the server's SMS outbox and returns the resumed home controller.
 * openFromDrawer and slide then tap drawer entries and draw frames while the clock runs, so the
 * drawer's animation completes. The server is started before and stopped after every test; its
 * outbox and tickets record what the app sent, and pastTrip talks to it directly over HTTP.
 */
package com.zalnonia.passenger.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.zalnonia.passenger.AppLauncher;
import com.zalnonia.passenger.history.HistoryActivity;
import com.zalnonia.passenger.profile.GrabAttentionWebviewActivity;
import com.zalnonia.passenger.referral.ShareChannel;
import com.zalnonia.passenger.referral.view.ReferralShareItemView;
import com.zalnonia.passenger.register.EditProfileActivity;
import com.zalnonia.passenger.register.PinCodeView;
import com.zalnonia.passenger.support.SupportActivity;
import com.zalnonia.passenger.wallet.main.CreditCardListActivity;
import com.zalnonia.stub.server.StandInServer;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The drawer and the screens it opens: help and feedback, the message centre, invite friends. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {
    /**
     * Started afresh for each test; tests read its SMS outbox and support tickets to check what
     * the app sent.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.startForApp();
        // The app's database outlives each test's application: start with no bookings of earlier tests.
        org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                .delete(com.solrazo.passenger.db.providers.BookingContentProvider.getContentUri(), null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Launcher, home screen, then sign-up through the menu button with the SMS code from the outbox; returns home, resumed. */
    public static ActivityController<? extends Activity> signUp(StandInServer server, String name, String phone) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The location is given before the first screen starts, so it is already in place when the
        // home screen opens.
        AppLauncher.giveLocation(app, 1.3006, 103.8555);
        // The launcher intent opens the splash screen; the activity the splash starts next is
        // taken as the home screen.
        Activity splash = AppLauncher.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
        ActivityController<? extends Activity> home = AppLauncher.start(shadowOf(splash).getNextStartedActivity());
        // With no session the menu button starts sign-up instead of opening the drawer; that
        // intent is captured, then home is paused and stopped as the system would do when another
        // screen covers it.
        home.get().findViewById(R.id.ibMenu).performClick();
        Intent register = shadowOf(home.get()).getNextStartedActivity();
        home.pause().stop();
        Activity signUp = AppLauncher.start(register).get();
        // The sign-up screen first asks for its permissions; the ask is left unanswered.
        shadowOf(signUp).getNextStartedActivity();
        // Chooses sign-up by phone number; settle lets the form appear before its fields are
        // filled.
        signUp.findViewById(R.id.sr_phonenumber_button).performClick();
        AppLauncher.settle();
        ((EditText) signUp.findViewById(R.id.register_name)).setText(name);
        ((EditText) signUp.findViewById(R.id.register_email)).setText(name.replace(' ', '.').toLowerCase() + "@mail.example");
        ((EditText) signUp.findViewById(R.id.register_phone_number)).setText(phone);
        signUp.findViewById(R.id.register_next).performClick();
        AppLauncher.settle();
        // No SMS is read on this device: after the wait the app asks for the code by hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // This second Next, once the wait is over, confirms the number and asks for the code to be
        // typed.
        signUp.findViewById(R.id.register_next).performClick();
        AppLauncher.settle();
        // The newest outbox entry is the code SMS; its last four characters are the code put into
        // the pin view.
        String sms = server.outbox().get(server.outbox().size() - 1);
        ((PinCodeView) signUp.findViewById(R.id.activate_pin_code)).setCode(sms.substring(sms.length() - 4));
        AppLauncher.settle();
        // Three more seconds of clock let the screen finish after activation; the assert fails if
        // it has not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(signUp.isFinishing());
        // Home was stopped while sign-up covered it, so it is restarted and resumed, and visible()
        // attaches its window so the decor view gets a size that slide can draw into.
        home.restart().resume().visible();
        AppLauncher.settle();
        return home;
    }

    /** Opens the drawer from the menu button and taps an entry; returns the screen it opens once the drawer has closed. */
    private static Intent openFromDrawer(Activity home, int entry) {
        // The first slide lets the drawer finish opening so the entry can be tapped; the second
        // lets it close before the started intent is read. Returns null if the entry started
        // nothing.
        home.findViewById(R.id.ibMenu).performClick();
        slide(home);
        home.findViewById(entry).performClick();
        slide(home);
        return shadowOf(home).getNextStartedActivity();
    }

    /** The drawer slides as the screen is drawn; Robolectric draws no frames, so the test draws them. */
    private static void slide(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The bitmap has the decor view's size, so the window must already be laid out; a zero
        // width or height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Ten steps of 100 ms give one second of clock, each followed by a draw so the drawer's
        // animation can advance.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            root.draw(canvas);
        }
    }

    @Test
    public void drawerShowsTheProfileAndUnreadCountAndOpensEachScreen() throws Exception {
        // Sign-up leaves one unread message and a stored referral code, which the checks below
        // rely on.
        Activity home = signUp(server, "Mei Ling Tan", "91234567").get();
        home.findViewById(R.id.ibMenu).performClick();
        slide(home);
        assertEquals("Mei Ling Tan", ((TextView) home.findViewById(R.id.tv_menu_profile_name)).getText().toString());
        // The welcome message the server left in the inbox is unread.
        TextView unread = (TextView) home.findViewById(R.id.tv_notification_count);
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals("1", unread.getText().toString());
        // The referral code was fetched and kept, so the invite entry shows.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_menu_referral).getVisibility());
        // Only the prefix of the stored code is checked, not its full value.
        assertTrue(PreferenceHelper.getUserPromoCode(home).startsWith("MEIL"));

        // Each row pairs a drawer entry's view id with the activity class it must start; the
        // started screens are never launched, so home stays resumed and the drawer can be reopened
        // for the next row.
        Object[][] entries = {{R.id.tv_menu_support, SupportActivity.class}, {R.id.tv_menu_history, HistoryActivity.class},
            {R.id.img_edit_profile, EditProfileActivity.class}, {R.id.tv_menu_grab_pay, CreditCardListActivity.class},
            {R.id.tv_menu_notification, GrabAttentionWebviewActivity.class}};
        for (Object[] entry : entries) {
            // The class name comes from the intent's component, so an entry that starts nothing
            // fails here with a NullPointerException rather than an assertion message.
            assertEquals(((Class<?>) entry[1]).getName(), openFromDrawer(home, (Integer) entry[0]).getComponent().getClassName());
        }
    }

    @Test
    public void messageCentreShowsTheInboxAndReadingClearsTheCount() throws Exception {
        ActivityController<? extends Activity> homeScreen = signUp(server, "Arun Pillai", "92345678");
        Activity home = homeScreen.get();
        // The message centre's intent is taken from the drawer and launched by hand once home is
        // stopped.
        Intent messages = openFromDrawer(home, R.id.tv_menu_notification);
        homeScreen.pause().stop();
        ActivityController<? extends Activity> centre = AppLauncher.start(messages);
        WebView web = (WebView) centre.get().findViewById(R.id.webview);
        // The session id saved at sign-up must appear both in the inbox URL and in the
        // Authorization header the screen sends.
        String sid = PreferenceHelper.getSessionId(home);
        String inbox = shadowOf(web).getLastLoadedUrl();
        // The URL is passed as the assert message so a mismatch shows what was loaded.
        assertTrue(inbox, inbox.endsWith("/passenger/passenger.html?auth_token=" + sid + "&tester=true"));
        assertEquals("GM 1:" + sid, shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));

        // What the web view shows: the inbox page lists the welcome message, and its link opens it.
        String page = AppLauncher.http("GET", inbox, "Authorization", "GM 1:" + sid, null);
        // The page is fetched with the same header the web view would send, so the test sees the
        // same HTML.
        assertTrue(page, page.contains("Welcome, Arun Pillai"));
        // The message URL is the inbox URL up to "/passenger/" plus the href found in the page;
        // the leading greedy .* means the last href wins if there are several, and a page with no
        // href would leave the whole page appended.
        String message = inbox.substring(0, inbox.indexOf("/passenger/")) + page.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
        // The link goes through the screen's web view client as a tap in the page would; the next
        // request reuses the Authorization header the app set while handling it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, message);
        assertTrue(AppLauncher.http("GET", message, "Authorization", shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"), null)
                .contains("Your invite code is"));

        // Back from a message goes to the inbox again; back from the inbox closes the screen.
        centre.get().onBackPressed();
        assertEquals(inbox, shadowOf(web).getLastLoadedUrl());
        centre.get().onBackPressed();
        assertTrue(centre.get().isFinishing());
        // The finished centre is destroyed before home restarts, the order the system uses when a
        // covering screen closes.
        centre.pause().stop().destroy();
        homeScreen.restart().resume();
        AppLauncher.settle();
        // The badge is hidden entirely, not just emptied, once the only message has been read.
        assertEquals(View.GONE, home.findViewById(R.id.tv_notification_count).getVisibility());
    }

    @Test
    public void helpShowsContactsAndFeedbackGoesOutWithTheLastTrip() throws Exception {
        // The passenger rode on another phone before: the trip comes back with the history on sign-up.
        String trip = pastTrip("6593456789");
        // The same number as pastTrip used, without its 65 country prefix, since the form takes
        // local digits.
        Activity home = signUp(server, "Nur Aisyah", "93456789").get();
        Activity help = AppLauncher.start(openFromDrawer(home, R.id.tv_menu_support)).get();
        // Only the prefix of the version label is checked, so any version number passes.
        assertTrue(((TextView) help.findViewById(R.id.tv_version)).getText().toString().startsWith("App version v"));
        TextView office = (TextView) help.findViewById(R.id.support_txt_office_address);
        assertEquals(View.VISIBLE, office.getVisibility());
        assertEquals("8 Sample Street, #02-01, Singapore 123456", office.getText().toString());

        // Call support: the country's numbers, and a tap dials one.
        help.findViewById(R.id.view_call_support).performClick();
        AppLauncher.settle();
        // The call-support dialog is the latest dialog; its numbers sit in an expandable list.
        ExpandableListView numbers = (ExpandableListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvExpandable);
        // The row for group 0, child 0 is built straight from the adapter rather than looked up
        // among the list's laid-out children.
        View singapore = numbers.getExpandableListAdapter().getChildView(0, 0, true, null, numbers);
        assertEquals("Singapore (+65 6655 0100 )", ((TextView) singapore).getText().toString());
        // Flat position 1 is used because group 0's header takes position 0, so the first child
        // follows it.
        numbers.performItemClick(singapore, 1, 0);
        // The dialled tel: URI keeps the spaces of the shown number.
        assertEquals("tel:+65 6655 0100", shadowOf(help).getNextStartedActivity().getDataString());
        ShadowDialog.getLatestDialog().dismiss();

        // A blank form cannot be sent.
        EditText feedback = (EditText) help.findViewById(R.id.et_support_feedback);
        feedback.setText("   ");
        // Whitespace alone counts as blank, so the send button stays disabled.
        assertFalse(help.findViewById(R.id.btn_support_submit).isEnabled());
        feedback.setText("The driver was kind and the car was clean.");
        help.findViewById(R.id.btn_support_submit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button of the confirmation dialog sends the form; settle lets the request
        // reach the server before the tick is checked.
        AppLauncher.settle();
        assertEquals(View.VISIBLE, help.findViewById(R.id.ll_support_tick).getVisibility());
        // Exactly one ticket arrived; its description holds the typed feedback plus the profile
        // and the last booking's details.
        assertEquals(1, server.tickets().size());
        String body = (String) server.tickets().get(0).get("description");
        assertTrue(body, body.contains("The driver was kind and the car was clean.") && body.contains("Name: Nur Aisyah"));
        assertTrue(body, body.contains("Last Booking ID: " + trip) && body.contains("Pick-up Location: 200 Victoria Street"));
        // The plate is matched only by pattern, SH then four digits and a capital letter, and the
        // booking state must appear after it.
        assertTrue(body, body.matches("(?s).*Plate Number: SH\\d{4}[A-Z].*Booking State: COMPLETED.*"));
    }

    @Test
    public void inviteFriendsCopiesTheLinkAndSharesItThroughTheInstalledApps() throws Exception {
        // Packages and activities are registered before sign-up, so the app sees them from its
        // first launch.
        Context app = RuntimeEnvironment.getApplication();
        // This phone has WhatsApp, WeChat and Messenger, and an SMS app; LINE and Viber are missing.
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Only package entries are installed for these three, with no activities.
        for (String name : new String[]{"com.whatsapp", "com.tencent.mm", "com.facebook.orca"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            packages.installPackage(info);
        }
        // The SMS app is a component with an ACTION_VIEW filter on the sms scheme in the default
        // category, so an sms: intent resolves to it.
        ComponentName sms = new ComponentName("com.example.sms", "com.example.sms.Compose");
        IntentFilter smsFilter = new IntentFilter(Intent.ACTION_VIEW);
        smsFilter.addCategory(Intent.CATEGORY_DEFAULT);
        smsFilter.addDataScheme("sms");
        packages.addActivityIfNotPresent(sms);
        packages.addIntentFilterForActivity(sms, smsFilter);

        Activity home = signUp(server, "Wei Jie Lim", "94567890").get();
        // The expected link is the invite host plus the promo code stored at sign-up.
        String link = "https://invite.ridehail.example/" + PreferenceHelper.getUserPromoCode(home);
        Activity invite = AppLauncher.start(openFromDrawer(home, R.id.tv_menu_referral)).get();
        assertEquals("Give S$5, get S$5", ((TextView) invite.findViewById(R.id.prfInstructionBig)).getText().toString());
        invite.findViewById(R.id.prf_copy_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
        invite.findViewById(R.id.prf_facebookshare_button).performClick();
        // This share's outcome is seen only in the log under its tag; lastLog gives an empty
        // string when nothing was logged, so the check fails instead of throwing.
        assertTrue(lastLog("FacebookShare").contains(link));

        invite.findViewById(R.id.prf_message_button).performClick();
        Activity list = AppLauncher.start(shadowOf(invite).getNextStartedActivity()).get();
        Map<ShareChannel, ReferralShareItemView> items = new HashMap<>();
        ViewGroup rows = (ViewGroup) list.findViewById(R.id.linearlayout_promo_share);
        // Each row holds two items, so index i maps to row i / 2 and column i % 2; with three rows
        // i runs 0 to 5, and i = 3 is row 1, column 1.
        for (int i = 0; i < 2 * rows.getChildCount(); i++) {
            ReferralShareItemView item = (ReferralShareItemView) ((ViewGroup) rows.getChildAt(i / 2)).getChildAt(i % 2);
            // Keyed by each item's channel, so two items with the same channel would leave fewer
            // than six entries.
            items.put(item.item, item);
        }
        assertEquals(6, items.size());
        String message = "Ride with me! S$5 off your first ride: " + link;
        items.get(ShareChannel.PHONEBOOK).performClick();
        Intent text = shadowOf(list).getNextStartedActivity();
        // The SMS intent carries a bare sms: URI with the text in the sms_body extra.
        assertEquals("sms:", text.getDataString());
        assertEquals(message, text.getStringExtra("sms_body"));
        items.get(ShareChannel.WHATSAPP).performClick();
        Intent whatsapp = shadowOf(list).getNextStartedActivity();
        // An installed messaging app is targeted by its package, with the text in EXTRA_TEXT.
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(message, whatsapp.getStringExtra(Intent.EXTRA_TEXT));
        items.get(ShareChannel.WECHAT).performClick();
        // This channel's share is also checked through its log tag, for the link as a url
        // parameter.
        assertTrue(lastLog("WeChatStandIn").contains("url=" + link));
        items.get(ShareChannel.FB_MESSANGER).performClick();
        // The message share is logged with the sending screen's name in front of the text.
        assertTrue(lastLog("FacebookShare").startsWith("message from PRFShareListActivity: ") && lastLog("FacebookShare").contains(link));
        // LINE is not installed: its item is dimmed and a tap does nothing.
        assertEquals(0.5f, items.get(ShareChannel.LINE).getAlpha(), 0f);
        items.get(ShareChannel.LINE).performClick();
        // Null means the tap started no activity at all.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /**
     * Gives the message of the newest log entry for the tag, or an empty string when the tag has
     * none.
     */
    private static String lastLog(String tag) {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    /** Signs up and rides once straight through the server's API, as the app on another phone does. */
    private String pastTrip(String phone) throws Exception {
        String api = server.url() + "/api/passenger/v2";
        // Registers over HTTP without any screen; the server puts the activation SMS in its
        // outbox, read on the next line.
        AppLauncher.http("POST", api + "/profiles/register", null, null, "phoneNumber=" + phone + "&countryCode=SG&name=Nur+Aisyah&email=nur@mail.example");
        String sms = server.outbox().get(server.outbox().size() - 1);
        // The session id is cut out of the JSON reply by regex; if the key were missing,
        // replaceAll would return the whole body.
        String sid = AppLauncher.http("POST", api + "/profiles/activate", null, null, "phoneNumber=" + phone + "&activationCode="
                + sms.substring(sms.length() - 4)).replaceAll(".*\"sessionId\":\"([^\"]+)\".*", "$1");
        // The booking is made with the session header the API expects, and its id is taken from
        // the reply the same way.
        String id = AppLauncher.http("POST", api + "/bookings/new", "x-mts-ssid", sid, "taxiTypeId=1&pickUpLatitude=1.2993&pickUpLongitude=103.8555"
                + "&pickUpKeywords=Bugis+Junction&pickUpAddress=200+Victoria+Street&dropOffLatitude=1.2840&dropOffLongitude=103.8515"
                + "&dropOffKeywords=Raffles+Place&dropOffAddress=Raffles+Place").replaceAll(".*\"bookingId\":\"([^\"]+)\".*", "$1");
        // The pace is set before the polls; after one locate call and three track calls the help
        // test expects the booking to read COMPLETED.
        server.setPace(1, 1);
        for (String step : new String[]{"locatedrivers", "trackdriver", "trackdriver", "trackdriver"}) {
            AppLauncher.http("GET", api + "/bookings/" + step + "?bookingId=" + id, "x-mts-ssid", sid, null);
        }
        return id;
    }
}
