/*
 * Drives the passenger app's sign-up, profile editing, account removal and permission prompts end
 * to end under Robolectric, against a StandInServer whose outbox records each SMS or call the app
 * asks it to send. Each test starts from the launcher and reaches screens through taps, then feeds
 * answers back the way Android would: `receiveResult` for screen results, a broadcast for incoming
 * SMS and `idleFor` on the main looper for waits. The helpers share the `home` controller, so
 * `openSignUp` has to run before `signUp`, `openEditProfile` or `drawerName`. The verification
 * code is always read from the outbox, so the tests never depend on which code the server picks.
 */
package com.zalnonia.passenger.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;
import com.facebook.StandInAccount;
import com.grabbike.passenger.R;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.solrazo.passenger.preferences.SystemUtils;
import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs2;
import com.zalnonia.passenger.AppLauncher;
import com.zalnonia.passenger.register.simplifiedregistration.SimplifiedRegisterActivity;
import com.zalnonia.passenger.runtimePermission.RuntimePermissionActivity;
import com.zalnonia.stub.server.StandInServer;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * Started anew before each test and stopped after it, so each test sees an empty outbox.
     */
    private StandInServer server;
    private Context app;
    /**
     * Controller of the home screen. `openSignUp` sets it, and later helpers pause, restart and
     * read it, so they fail if sign-up was never opened.
     */
    private ActivityController<? extends Activity> home;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.startForApp();
        app = RuntimeEnvironment.getApplication();
        // A fixed location is given before any screen starts, so the screens reached from the
        // launcher have one when they open.
        AppLauncher.giveLocation(app, 1.3006, 103.8555);
    }

    @After
    public void stopServer() {
        // Clears the account that a test may have set, so it cannot leak into the next test.
        StandInAccount.clear();
        server.stop();
    }

    @Test
    public void signUpWithPhoneNumberAndTypedCode() throws Exception {
        Activity reg = openSignUp();
        // The screen first asks for the accounts, contacts and SMS permissions; the user refuses.
        IntentForResult ask = shadowOf(reg).getNextStartedActivityForResult();
        assertEquals(RuntimePermissionActivity.class.getName(), ask.intent.getComponent().getClassName());
        // The permission screen is started for a result, so its answer must be passed back to the
        // sign-up screen by hand with `receiveResult`.
        assertEquals(99, ask.requestCode);
        Activity permission = AppLauncher.start(ask.intent).get();
        String[] asked = shadowOf(permission).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS),
                Arrays.asList(asked));
        // -1 is `PackageManager.PERMISSION_DENIED`, so all three permissions are refused.
        permission.onRequestPermissionsResult(1, asked, new int[]{-1, -1, -1});
        shadowOf(reg).receiveResult(ask.intent, shadowOf(permission).getResultCode(), shadowOf(permission).getResultIntent());
        reg.findViewById(R.id.sr_phonenumber_button).performClick();
        AppLauncher.settle();
        type(reg, R.id.register_name, "Mei Lin");
        type(reg, R.id.register_email, "mei@example.com");
        type(reg, R.id.register_phone_number, "91234567");
        // With name, email and number all filled, the next button becomes usable.
        assertTrue(reg.findViewById(R.id.register_next).isEnabled());
        // The name left empty is refused.
        type(reg, R.id.register_name, "");
        assertEquals("Please fill in your name", text(reg, R.id.nameErrorLinearLayout));
        assertFalse(reg.findViewById(R.id.register_next).isEnabled());
        type(reg, R.id.register_name, "Mei Lin");
        reg.findViewById(R.id.register_next).performClick();
        AppLauncher.settle();

        // No SMS is read within 15 s: the number is confirmed and the code is typed.
        assertEquals("+65 91234567", text(reg, R.id.phone_number));
        // Moves the main looper clock on by 15 s. Tasks due in that time run, and the screen then
        // shows its message for an SMS that never came.
        idle(15000);
        assertEquals(app.getString(R.string.sr_verifyphone_error), text(reg, R.id.change_number_message));
        reg.findViewById(R.id.register_next).performClick();
        AppLauncher.settle();
        assertEquals("We sent a 4-digit code by SMS to +65 91234567", text(reg, R.id.activate_phone_number));
        String code = lastCode();
        // Picks a code that must be wrong: if the real code is "1111", "2222" is typed; otherwise
        // "1111" is typed. Either way it differs from the real code.
        typePin(reg, code.equals("1111") ? "2222" : "1111");
        assertEquals(app.getString(R.string.activation_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceHelper.hasSessionId(app));

        // Once the wait is over, the code can be sent again by SMS, then by a call.
        View resend = reg.findViewById(R.id.activate_sms_voice);
        // The resend control is tapped only after 45 s of clock. The first tap resends by SMS, and
        // the label then switches to the call option.
        idle(45000);
        resend.performClick();
        AppLauncher.settle();
        assertEquals("SMS to +6591234567: Your TAC is " + code, last(server.outbox()));
        assertEquals(app.getString(R.string.activation_voice_button), ((TextView) resend).getText().toString());
        idle(45000);
        resend.performClick();
        AppLauncher.settle();
        // The call text spaces the digits out: for code "5821", `replace("", " ")` gives " 5 8 2 1
        // " and `trim` gives "5 8 2 1".
        assertEquals("CALL to +6591234567: Your TAC is " + code.replace("", " ").trim(), last(server.outbox()));

        typePin(reg, code);
        assertTrue(PreferenceHelper.hasSessionId(app));
        // The screen finishes only after this extra 2 s of clock.
        idle(2000);
        assertTrue(reg.isFinishing());
        assertEquals("Mei Lin", drawerName());
    }

    @Test
    public void facebookSignInFillsNameAndEmailForTheNumber() throws Exception {
        // Sets the account returned by the social sign-in, so the form arrives with its name and
        // email already filled.
        StandInAccount.set("fb-7", new JSONObject().put("name", "Mei Lin").put("email", "mei@example.com"), null);
        Activity reg = openSignUp();
        // The button is found by its label through a walk of the whole view tree, not by an id.
        clickText(reg.getWindow().getDecorView(), "Log in with Facebook");
        AppLauncher.settle();
        assertEquals("Mei Lin", text(reg, R.id.register_name));
        assertEquals("mei@example.com", text(reg, R.id.register_email));
        type(reg, R.id.register_phone_number, "91234567");
        reg.findViewById(R.id.register_next).performClick();
        AppLauncher.settle();
        assertEquals("SMS to +6591234567: Your TAC is " + lastCode(), last(server.outbox()));
    }

    @Test
    public void editProfileWithTheCodeFromTheSms() throws Exception {
        signUp();
        Activity edit = openEditProfile();
        grantPermissionAsked(edit);
        assertEquals("Mei Lin", text(edit, R.id.register_name));
        // A two-letter name is refused with an error on the field itself, and no activation screen
        // starts.
        type(edit, R.id.register_name, "Al");
        edit.findViewById(R.id.tvUpdateProfile).performClick();
        AppLauncher.settle();
        assertEquals(app.getString(R.string.register_name_missing_v3), ((TextView) edit.findViewById(R.id.register_name)).getError());

        type(edit, R.id.register_name, "Mei Lin Tan");
        edit.findViewById(R.id.tvUpdateProfile).performClick();
        AppLauncher.settle();
        Intent activation = shadowOf(edit).getNextStartedActivityForResult().intent;
        Activity activate = AppLauncher.start(activation).get();
        // On this screen the number is shown grouped as "+65 9123 4567", not as "+65 91234567"
        // like on the sign-up screen.
        assertEquals("+65 9123 4567", text(activate, R.id.activate_phone_number));
        // The code arrives as an incoming SMS, and the app reads it with no typing.
        deliverSms(last(server.outbox()));
        assertEquals(app.getString(R.string.update_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(activate.isFinishing());
        // Only the result code is passed back; the intent is null.
        shadowOf(edit).receiveResult(activation, shadowOf(activate).getResultCode(), null);
        assertTrue(edit.isFinishing());
        assertEquals("Mei Lin Tan", drawerName());
    }

    @Test
    public void removeAccountClearsTheSessionAndReturnsToSignUp() throws Exception {
        signUp();
        assertTrue(SystemUtils.isSignedIn());
        // Stores a driver setting that the account removal is expected to clear.
        DriverPrefs.getInstance().open(app, "42");
        DriverPrefs.getInstance().setTermsAuth("yes");
        Activity edit = openEditProfile();
        grantPermissionAsked(edit);
        edit.findViewById(R.id.ibDeleteAccount).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.settle();

        assertEquals(app.getString(R.string.remove_account_ok), ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceHelper.hasSessionId(app));
        assertFalse(SystemUtils.isSignedIn());
        assertNull(UserPrefs2.getInstance().getName());
        assertNull(DriverPrefs.getInstance().getTermsAuth());
        assertTrue(edit.isFinishing());
        // After removal, the next screen started is the sign-up screen, with its phone-number
        // option shown.
        Activity reg = AppLauncher.start(shadowOf(edit).getNextStartedActivity()).get();
        assertTrue(reg instanceof SimplifiedRegisterActivity);
        assertTrue(reg.findViewById(R.id.sr_phonenumber_button).isShown());
    }

    @Test
    public void permissionAskedWithItsReason() throws Exception {
        signUp();
        // The user refused before, so the reason is shown first.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS, true);
        Activity edit = openEditProfile();
        Intent ask = shadowOf(edit).getNextStartedActivityForResult().intent;
        Activity permission = AppLauncher.start(ask).get();
        AlertDialog reason = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.request_acct), ((TextView) reason.findViewById(android.R.id.message)).getText().toString());
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.settle();
        assertEquals(Manifest.permission.GET_ACCOUNTS, shadowOf(permission).getLastRequestedPermission().requestedPermissions[0]);
        permission.onRequestPermissionsResult(1, new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{-1});
        assertTrue(permission.isFinishing());
        // The default passed is true, so the check passes only if the extra is present and set to
        // false.
        assertFalse(shadowOf(permission).getResultIntent().getBooleanExtra("requested_permission", true));
        // The profile is shown whatever the answer.
        shadowOf(edit).receiveResult(ask, shadowOf(permission).getResultCode(), shadowOf(permission).getResultIntent());
        assertEquals("mei@example.com", text(edit, R.id.register_email));
    }

    // ---- the user's steps ----

    /** Launcher -> home screen; a guest's menu tap opens sign-up. */
    private Activity openSignUp() throws Exception {
        // Launcher intent, then splash, then the home screen the splash starts. The home
        // controller is kept so later steps can pause or resume it.
        Activity splash = AppLauncher.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
        home = AppLauncher.start(shadowOf(splash).getNextStartedActivity());
        home.get().findViewById(R.id.ibMenu).performClick();
        // Home is paused and stopped as if covered by the sign-up screen, so `restart().resume()`
        // can later bring it back.
        home.pause().stop();
        return AppLauncher.start(shadowOf(home.get()).getNextStartedActivity()).get();
    }

    /** Signs up with the code that the SMS brings (read by the app), back on the home screen. */
    private void signUp() throws Exception {
        Activity reg = openSignUp();
        reg.findViewById(R.id.sr_phonenumber_button).performClick();
        AppLauncher.settle();
        type(reg, R.id.register_name, "Mei Lin");
        type(reg, R.id.register_email, "mei@example.com");
        type(reg, R.id.register_phone_number, "91234567");
        reg.findViewById(R.id.register_next).performClick();
        AppLauncher.settle();
        // The last outbox entry is the code SMS the server just sent, and delivering it completes
        // the sign-up.
        deliverSms(last(server.outbox()));
        idle(2000);
        assertTrue(reg.isFinishing());
        // Brings home back to the front after the sign-up screen finishes, ready for
        // `openEditProfile`.
        home.restart().resume();
        AppLauncher.settle();
    }

    /** Drawer -> edit profile; the screen first asks for the accounts permission. */
    private Activity openEditProfile() throws Exception {
        home.get().findViewById(R.id.ibMenu).performClick();
        // Frames run after each tap so the drawer finishes sliding before the next view inside it
        // is tapped.
        frames(home.get());
        home.get().findViewById(R.id.img_edit_profile).performClick();
        frames(home.get());
        home.pause().stop();
        Activity edit = AppLauncher.start(shadowOf(home.get()).getNextStartedActivity()).get();
        return edit;
    }

    private void grantPermissionAsked(Activity edit) throws Exception {
        Intent ask = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(RuntimePermissionActivity.class.getName(), ask.getComponent().getClassName());
        Activity permission = AppLauncher.start(ask).get();
        // The permission is granted on the application before the answer is sent, so later
        // permission checks agree with the 0 (`PERMISSION_GRANTED`) result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        permission.onRequestPermissionsResult(1, new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{0});
        shadowOf(edit).receiveResult(ask, shadowOf(permission).getResultCode(), shadowOf(permission).getResultIntent());
    }

    /** Back on the home screen, the name the drawer shows. */
    private String drawerName() throws Exception {
        // Resuming home lets it reload the profile before the drawer opens and its name is read.
        home.restart().resume();
        AppLauncher.settle();
        home.get().findViewById(R.id.ibMenu).performClick();
        frames(home.get());
        return text(home.get(), R.id.tv_menu_profile_name);
    }

    /** A tap on the field, then the text typed in it. */
    private static void type(Activity a, int id, String text) {
        View field = a.findViewById(id);
        field.requestFocus();
        // Robolectric does not track focus by itself, so focus is also set on the shadow.
        shadowOf(a).setCurrentFocus(field);
        ((TextView) field).setText(text);
        // Moves the clock on by 1.1 s, so work the screen delays after a text change runs before
        // the next assertion.
        idle(1100);
    }

    /**
     * Empties the four digit fields from last to first, then fills each with one character of
     * `pin`. A pin shorter than four characters throws in `substring`.
     */
    private static void typePin(Activity a, String pin) throws Exception {
        PinCodeView view = (PinCodeView) a.findViewById(R.id.activate_pin_code);
        for (int i = 3; i >= 0; i--) {
            view.getDigits().get(i).setText("");
        }
        for (int i = 0; i < 4; i++) {
            view.getDigits().get(i).setText(pin.substring(i, i + 1));
        }
        AppLauncher.settle();
    }

    /**
     * Depth-first search for a TextView whose text equals `text`. It returns the `performClick`
     * result, so if a matching view has no click listener the search goes on to its siblings.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (clickText(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The outbox's message arrives on the phone as an SMS (a GSM SMS-DELIVER PDU). */
    private void deliverSms(String outboxEntry) throws Exception {
        // Keeps the text after the first ": ", so "SMS to +6591234567: Your TAC is 5821" becomes
        // "Your TAC is 5821".
        String body = outboxEntry.substring(outboxEntry.indexOf(": ") + 2);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // Fixed header bytes come before the message text, which is appended packed in the GSM
        // 7-bit alphabet.
        pdu.write(new byte[]{0x00, 0x04, 0x04, (byte) 0x81, 0x27, 0x47, 0x00, 0x00, 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00});
        pdu.write(GsmAlphabet.stringToGsm7BitPacked(body));
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{pdu.toByteArray()});
        sms.putExtra("format", "3gpp");
        // Sent with the SMS broadcast permission, so receivers that require it also get the
        // message.
        app.sendBroadcast(sms, Manifest.permission.BROADCAST_SMS);
        AppLauncher.settle();
    }

    /** Draws frames while the clock runs, so the drawer's slide ends. */
    private static void frames(Activity a) {
        View root = a.getWindow().getDecorView();
        // Each frame is drawn into a bitmap the size of the decor view, so the view's draw code
        // runs on every step.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // 40 steps of 20 ms move the clock 800 ms, drawing each time. A final idle then runs
        // whatever the animation left queued.
        for (int i = 0; i < 40; i++) {
            idle(20);
            root.draw(new Canvas(bmp));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(long millis) {
        // Advances the main looper's fake clock and runs every task that comes due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String lastCode() {
        String m = last(server.outbox());
        // Takes the last four characters of the last outbox entry: "…Your TAC is 5821" gives
        // "5821". This expects the message to end with the code.
        return m.substring(m.length() - 4);
    }

    private static String last(List<String> list) {
        // Throws if the list is empty, so callers expect the server to have sent at least one
        // message.
        return list.get(list.size() - 1);
    }

    private static String text(Activity a, int id) {
        // Throws `ClassCastException` if the view with that id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
