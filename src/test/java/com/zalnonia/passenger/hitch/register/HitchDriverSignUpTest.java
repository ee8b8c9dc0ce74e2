/*
 * Drives car-pool driver sign-up through the real screens under Robolectric, with native graphics
 * and a fixed screen size so render can write screenshots of them. Each test first signs up a
 * passenger by phone in signUpPassenger, which fills home and sets the Facebook account "fb-7".
 * joinAsDriver then opens the driver login dialog on home and returns whatever intent home
 * started; openSignUp starts that screen and grants its storage request. pick feeds generated
 * photos in through the gallery, and the server records every upload by key in hitchUploads, which
 * the tests check for order, count and size.
 */
package com.zalnonia.passenger.hitch.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;
import com.facebook.StandInAccount;
import com.grabbike.passenger.R;
import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.rest.GrabHitchAPI;
import com.zalnonia.passenger.AppLauncher;
import com.zalnonia.passenger.hitch.HitchFacebookLoginDialog;
import com.zalnonia.passenger.hitch.route.HitchDriverMainActivity;
import com.zalnonia.stub.server.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A signed-up passenger picks the driver role of car-pool on the home screen (the login dialog with
 * the driver type, as the home screen's driver button opens it) and signs up as a driver.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HitchDriverSignUpTest {
    private StandInServer server;
    private Context app;
    /**
     * Kept as a controller, not an Activity, so signUpPassenger can pause and stop home while the
     * registration screen is on top, then restart and resume it.
     */
    private ActivityController<? extends Activity> home;

    @Before
    public void startServer() throws Exception {
        // A new server for every test, so uploads and the outbox start empty.
        server = StandInServer.startForApp();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        // Clears "fb-7" so the next test starts with no Facebook account.
        StandInAccount.clear();
        server.stop();
    }

    @Test
    public void signUpAsDriverInSingapore() throws Exception {
        signUpPassenger(false);
        Activity signUp = openSignUp(joinAsDriver());
        // The Singapore screen is chosen from the Singapore location and SIM country that
        // signUpPassenger(false) gave.
        assertTrue(signUp instanceof com.zalnonia.passenger.hitch.register.sg.HitchSignUpActivity);

        pick(signUp, R.id.hitch_license_front_image_layout);
        pick(signUp, R.id.hitch_license_back_image_layout);
        // The licence is sent without the selfie: the screen asks for every photo.
        signUp.findViewById(R.id.hitch_license_next_button).performClick();
        AppLauncher.settle();
        // With only two of the three photos picked, the screen shows hitch_input_incomplete and
        // sends nothing.
        assertEquals(app.getString(R.string.hitch_input_incomplete), ShadowToast.getTextOfLatestToast());
        assertTrue(server.hitchUploads().isEmpty());
        pick(signUp, R.id.hitch_license_selfie_image_layout);
        signUp.findViewById(R.id.hitch_license_next_button).performClick();
        AppLauncher.settle();

        // The three photos went up in one request, each resized to 800 px.
        Map<String, byte[]> files = server.hitchUploads();
        // All three keys under one user prefix, in the order front, back, selfie.
        assertEquals("[hitch/U1/frontImg, hitch/U1/backImg, hitch/U1/selfieImg]", files.keySet().toString());
        // photo makes 1600 x 1200 images; the upload is 800 wide. size reads only the bounds.
        assertEquals(800, size(files.get("hitch/U1/selfieImg")).outWidth);
        // The vehicle page is next; the licence tab is marked and its page is under review.
        ViewPager pages = (ViewPager) signUp.findViewById(R.id.hitch_signup_viewpager);
        assertEquals(1, pages.getCurrentItem());
        TabLayout tabs = (TabLayout) signUp.findViewById(R.id.hitch_signup_tab_layout);
        tabs.getTabAt(0).select();
        // Gives the tab switch 300 ms of app clock before the mask text is read.
        idle(300);
        assertEquals(app.getString(R.string.hitch_pending), text(signUp, R.id.hitch_signup_mask_textview));
        AppLauncher.render(signUp.getWindow().getDecorView(), new File("target/screenshots/hitch-sg-licence-pending.png"));
        tabs.getTabAt(1).select();
        assertEquals(View.GONE, signUp.findViewById(R.id.hitch_signup_mask_textview).getVisibility());

        pick(signUp, R.id.hitch_vehicle_image_layout);
        type(signUp, R.id.hitch_vehicle_mode_editext, "Corolla");
        type(signUp, R.id.hitch_vehicle_plate_number_editext, "sgx1234a");
        // An unknown referral code is refused with a toast and the screen stays; clearing the
        // field lets the next tap through.
        type(signUp, R.id.hitch_referral_code_edittext, "NOSUCH99");
        AppLauncher.render(signUp.getWindow().getDecorView(), new File("target/screenshots/hitch-sg-vehicle.png"));
        signUp.findViewById(R.id.hitch_vehicle_done_button).performClick();
        AppLauncher.settle();
        assertEquals(app.getString(R.string.hitch_auth_invalid_referral_code), ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.hitch_referral_code_edittext, "");
        signUp.findViewById(R.id.hitch_vehicle_done_button).performClick();
        AppLauncher.settle();

        assertTrue(server.hitchUploads().containsKey("hitch/U1/vehicleImg"));
        // Typed in lower case, stored in upper case.
        assertEquals("SGX1234A", DriverPrefs.getInstance().getVehiclePlateNumber());
        assertEquals(DriverPrefs.AuthState.PENDING, DriverPrefs.getInstance().getVehicleAuthState());
        assertTrue(signUp.isFinishing());
        assertEquals(com.zalnonia.passenger.hitch.register.sg.HitchAcknowledgementActivity.class.getName(),
                shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpAsDriverInMalaysia() throws Exception {
        // Malaysian location and SIM country, so the Malaysian screens are used.
        signUpPassenger(true);
        Activity signUp = openSignUp(joinAsDriver());
        assertTrue(signUp instanceof com.zalnonia.passenger.hitch.register.my.HitchSignUpActivity);

        View next = signUp.findViewById(R.id.hitch_license_next_button);
        int[] slots = {R.id.hitch_license_front_image_layout, R.id.hitch_license_back_image_layout,
                R.id.hitch_license_holding_image_layout, R.id.hitch_registration_card_front_image_layout,
                R.id.hitch_registration_card_back_image_layout};
        // Upload key prefixes, in the same order as slots.
        String[] targets = {"driving_license_front_img", "driving_license_back_img", "driving_license_selfie_img",
                "nrc_front_img", "nrc_back_img"};
        for (int i = 0; i < slots.length; i++) {
            // Next stays disabled until all five photos are in, checked before each pick.
            assertFalse(next.isEnabled());
            pick(signUp, slots[i]);
            AppLauncher.settle();
            // Each photo goes up to its signed address as soon as it is picked.
            List<String> held = new ArrayList<>(server.hitchUploads().keySet());
            assertEquals(i + 1, held.size());
            // The key set keeps upload order, so the i-th key is the photo just picked; the part
            // after the "-" is left unchecked.
            assertTrue(held.get(i), held.get(i).startsWith("hitch/U1/" + targets[i] + "-"));
        }
        AppLauncher.render(signUp.getWindow().getDecorView(), new File("target/screenshots/hitch-my-licence.png"));
        next.performClick();
        AppLauncher.settle();
        assertEquals(DriverPrefs.AuthState.PENDING, DriverPrefs.getInstance().getLicenseAuthState());
        assertEquals(1, ((ViewPager) signUp.findViewById(R.id.hitch_signup_viewpager)).getCurrentItem());

        pick(signUp, R.id.hitch_vehicle_image_layout);
        AppLauncher.settle();
        type(signUp, R.id.hitch_vehicle_mode_editext, "Myvi");
        type(signUp, R.id.hitch_vehicle_plate_number_editext, "wxy1234");
        signUp.findViewById(R.id.hitch_vehicle_done_button).performClick();
        AppLauncher.settle();
        // Five licence and card photos plus the vehicle photo.
        assertEquals(6, server.hitchUploads().size());
        assertTrue(signUp.isFinishing());

        // The Malaysian terms screen: the user agrees.
        Activity terms = AppLauncher.start(shadowOf(signUp).getNextStartedActivity()).get();
        assertTrue(terms instanceof com.zalnonia.passenger.hitch.register.my.HitchAcknowledgementActivity);
        terms.findViewById(R.id.hitch_acknowledgement_confirm_button).performClick();
        AppLauncher.settle();
        // Confirming the terms stores "yes".
        assertEquals("yes", DriverPrefs.getInstance().getTermsAuth());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.hitch_signup_successful_start_button));
    }

    @Test
    public void acceptTheTermsThenWaitForTheReview() throws Exception {
        signUpPassenger(false);
        // The licence and vehicle were sent, and the user left before the terms.
        GrabHitchAPI.getInstance().licenseAuth(1L, "1", photo(1), photo(2), photo(3));
        GrabHitchAPI.getInstance().vehicleAuth(2L, "1", photo(4), "Honda", "Jazz", "", "Petrol", "SGB2C");
        AppLauncher.settle();
        Activity terms = AppLauncher.start(joinAsDriver()).get();
        assertTrue(terms instanceof com.zalnonia.passenger.hitch.register.sg.HitchAcknowledgementActivity);
        AppLauncher.render(terms.getWindow().getDecorView(), new File("target/screenshots/hitch-sg-terms.png"));

        // Both links open their page in the app; a link inside a page stays there.
        TextView fifth = (TextView) terms.findViewById(R.id.hitch_acknowledgement_fifth_textview);
        // The two links in the fifth line, in text order: terms and conditions, then driver
        // conduct.
        ClickableSpan[] links = ((Spanned) fifth.getText()).getSpans(0, fifth.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(fifth);
        Activity page = AppLauncher.start(shadowOf(terms).getNextStartedActivity()).get();
        assertEquals(app.getString(R.string.hitch_acknowledgement_terms_and_conditions_link_text), ((AppCompatActivity) page).getSupportActionBar().getTitle());
        WebView web = (WebView) page.findViewById(R.id.hitch_terms_and_conditions_webview);
        assertEquals(app.getString(R.string.hitch_terms_and_condition_url_sg), shadowOf(web).getLastLoadedUrl());
        // The WebView's client returns true and loads the link itself in the same view, so it
        // becomes the last loaded URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/hitch/faq"));
        assertEquals("https://www.example.com/hitch/faq", shadowOf(web).getLastLoadedUrl());
        links[1].onClick(fifth);
        page = AppLauncher.start(shadowOf(terms).getNextStartedActivity()).get();
        assertEquals(app.getString(R.string.hitch_driver_conduct_url_sg),
                shadowOf((WebView) page.findViewById(R.id.hitch_terms_and_conditions_webview)).getLastLoadedUrl());

        terms.findViewById(R.id.hitch_acknowledgement_confirm_button).performClick();
        AppLauncher.settle();
        View start = ShadowDialog.getLatestDialog().findViewById(R.id.hitch_signup_successful_start_button);
        assertEquals(app.getString(R.string.hitch_signup_successful),
                ((TextView) ((android.view.ViewGroup) start.getParent()).getChildAt(0)).getText().toString());
        start.performClick();
        assertTrue(terms.isFinishing());

        // Joining again while the review runs says the sign-up is complete; once approved, the
        // driver's screen opens.
        assertEquals(null, joinAsDriver());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.hitch_signup_successful_start_button));
        // "fb-7" is the Facebook id set in signUpPassenger; true means the server found that
        // driver.
        assertTrue(server.approveDriver("fb-7"));
        assertEquals(HitchDriverMainActivity.class.getName(), joinAsDriver().getComponent().getClassName());
    }

    @Test
    public void pickAPhotoWithTheCameraAfterTheStoragePermission() throws Exception {
        signUpPassenger(false);
        // The sign-up asks for the storage first; refused, it closes.
        Activity signUp = AppLauncher.start(joinAsDriver()).get();
        // The sign-up screen's first act is to start a permission screen for a result, listing
        // only write access to storage.
        Intent ask = shadowOf(signUp).getNextStartedActivityForResult().intent;
        assertEquals("[" + Manifest.permission.WRITE_EXTERNAL_STORAGE + "]",
                ask.getStringArrayListExtra("requested_permission").toString());
        Activity permission = AppLauncher.start(ask).get();
        // -1 is PackageManager.PERMISSION_DENIED; with it the sign-up screen closes.
        permission.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        shadowOf(signUp).receiveResult(ask, shadowOf(permission).getResultCode(), shadowOf(permission).getResultIntent());
        assertTrue(signUp.isFinishing());

        signUp = openSignUp(joinAsDriver());
        // Storage mounted, so the camera can be handed a file to write to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signUp.findViewById(R.id.hitch_license_front_image_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCapture).performClick();
        Intent camera = shadowOf(signUp).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes its photo where the app asked.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Reading the output Uri now returns photo 5; it is made directly, so the pick counter is
        // untouched.
        shadowOf(app.getContentResolver()).registerInputStream(output, new FileInputStream(photo(5)));
        shadowOf(signUp).receiveResult(camera, Activity.RESULT_OK, null);
        // The photo is processed off the main thread.
        waitForPhoto();

        // Resized to 800 px and saved as a JPEG among the app's pictures, then shown.
        File saved = new File(DriverPrefs.getInstance().getLicenseFrontAvatar());
        assertEquals(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpeg"));
        byte[] jpeg = Files.readAllBytes(saved.toPath());
        assertEquals("image/jpeg", size(jpeg).outMimeType);
        assertEquals(800, size(jpeg).outWidth);
        assertNotNull(((android.widget.ImageView) signUp.findViewById(R.id.hitch_license_front_imageview)).getDrawable());
        AppLauncher.render(signUp.getWindow().getDecorView(), new File("target/screenshots/hitch-sg-licence.png"));

        // Cancel closes the choice without opening anything.
        while (shadowOf(signUp).getNextStartedActivityForResult() != null) {
            // the screens opened before
        }
        signUp.findViewById(R.id.hitch_license_back_image_layout).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.btnCancel).performClick();
        assertFalse(choice.isShowing());
        assertEquals(null, shadowOf(signUp).getNextStartedActivityForResult());
    }

    // ---- the user's steps ----

    /** Launcher -> home screen -> sign-up by phone (the SMS code read by the app) -> home screen. */
    private void signUpPassenger(boolean malaysia) throws Exception {
        // Kuala Lumpur or Singapore coordinates, to match the SIM country set next.
        AppLauncher.giveLocation(app, malaysia ? 3.1390 : 1.3006, malaysia ? 101.6869 : 103.8555);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(malaysia ? "my" : "sg");
        Activity splash = AppLauncher.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
        home = AppLauncher.start(shadowOf(splash).getNextStartedActivity());
        // The menu button starts the registration screen, taken from home below.
        home.get().findViewById(R.id.ibMenu).performClick();
        // Paused and stopped as when another screen covers it; resumed once registration is done.
        home.pause().stop();
        Activity reg = AppLauncher.start(shadowOf(home.get()).getNextStartedActivity()).get();
        // The sign-up screen first asks for its permissions; the ask is left unanswered.
        shadowOf(reg).getNextStartedActivity();
        reg.findViewById(R.id.sr_phonenumber_button).performClick();
        AppLauncher.settle();
        type(reg, R.id.register_name, "Mei Lin");
        type(reg, R.id.register_email, "mei@example.com");
        // Local number without the country code.
        type(reg, R.id.register_phone_number, malaysia ? "123456789" : "91234567");
        reg.findViewById(R.id.register_next).performClick();
        AppLauncher.settle();
        // The last outbox entry carries the code; deliverSms hands it to the app as an incoming
        // SMS.
        deliverSms(server.outbox().get(server.outbox().size() - 1));
        // Two seconds of app clock so the app reads the code and registration finishes.
        idle(2000);
        assertTrue(reg.isFinishing());
        home.restart().resume();
        AppLauncher.settle();
        // Set only now, so signing up by phone does not use Facebook.
        StandInAccount.set("fb-7", new JSONObject().put("name", "Mei Lin").put("email", "mei@example.com").put("gender", "female"), null);
    }

    /** The car-pool login dialog for the driver role, signed in with Facebook; the screen it opens. */
    private Intent joinAsDriver() throws Exception {
        HitchFacebookLoginDialog.showLoginDialog(((FragmentActivity) home.get()).getSupportFragmentManager(), "hitch_user_type_driver");
        AppLauncher.settle();
        // With the Facebook sign-in kept from before, the dialog goes on by itself.
        View login = ShadowDialog.getLatestDialog().findViewById(R.id.login_button);
        // With the sign-in kept, the button is missing or hidden and no tap is needed.
        if (login != null && login.isShown()) {
            login.performClick();
            AppLauncher.settle();
        }
        // Null when home starts nothing, as while the review runs.
        return shadowOf(home.get()).getNextStartedActivity();
    }

    /** Opens the sign-up screen, which asks for the storage first; the user allows it. */
    private Activity openSignUp(Intent intent) throws Exception {
        Activity signUp = AppLauncher.start(intent).get();
        Intent ask = shadowOf(signUp).getNextStartedActivityForResult().intent;
        Activity permission = AppLauncher.start(ask).get();
        // Granted in the shadow application too, so later permission checks by the screen pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 0 is PackageManager.PERMISSION_GRANTED.
        permission.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        shadowOf(signUp).receiveResult(ask, shadowOf(permission).getResultCode(), shadowOf(permission).getResultIntent());
        assertFalse(signUp.isFinishing());
        return signUp;
    }

    /**
     * Counts pick's photos; JUnit makes a new instance per test, so every test starts at 0.
     */
    private int photos;

    /** A tap on a photo slot, "Choose from gallery", and a photo the gallery hands back. */
    private void pick(Activity signUp, int slot) throws Exception {
        signUp.findViewById(slot).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPhoto).performClick();
        Intent gallery = shadowOf(signUp).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Each pick hands back a file Uri to a new photo file.
        shadowOf(signUp).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo(++photos)))));
        waitForPhoto();
    }

    /** A 1600 x 1200 photo made on the device, in a shade of its own. */
    private String photo(int n) throws Exception {
        File file = new File(app.getCacheDir(), "photo-" + n + ".png");
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        // Opaque colour from n times a constant, kept to 24 bits: n = 1 gives 0xff30a050, n = 2
        // gives 0xff6140a0.
        bitmap.eraseColor(0xff000000 | (0x30a050 * n & 0xffffff));
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless; the quality argument has no effect for it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    /** The photo is decoded and saved on a worker thread; the clock runs on, as for a user. */
    private static void waitForPhoto() throws InterruptedException {
        // 20 rounds of a 50 ms sleep and 60 ms of app clock, about 1 s real and 1.2 s app time,
        // with no completion check; callers assert after.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            idle(60);
        }
    }

    private static BitmapFactory.Options size(byte[] image) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the size and MIME type are read; no pixels are decoded.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, o);
        return o;
    }

    private static void type(Activity a, int id, String text) {
        View field = a.findViewById(id);
        field.requestFocus();
        ((TextView) field).setText(text);
        // 1100 ms of app clock after each entry, so anything the field posts with a delay has run.
        idle(1100);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The outbox's message arrives on the phone as an SMS (a GSM SMS-DELIVER PDU). */
    private void deliverSms(String outboxEntry) throws Exception {
        // The body is the text after the first ": " in the outbox entry.
        String body = outboxEntry.substring(outboxEntry.indexOf(": ") + 2);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // Fixed header bytes placed before the packed body.
        pdu.write(new byte[]{0x00, 0x04, 0x04, (byte) 0x81, 0x27, 0x47, 0x00, 0x00, 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00});
        // Packs the body in the GSM 7-bit alphabet, with the septet count as its first byte.
        pdu.write(GsmAlphabet.stringToGsm7BitPacked(body));
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{pdu.toByteArray()});
        sms.putExtra("format", "3gpp");
        // Sent with the broadcast permission, as the system delivers SMS.
        app.sendBroadcast(sms, Manifest.permission.BROADCAST_SMS);
        AppLauncher.settle();
    }

    private static void idle(long millis) {
        // Only moves the main looper's clock and runs what falls due; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
