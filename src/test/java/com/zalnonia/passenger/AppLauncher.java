/*
 * Drives the app under Robolectric against a StandInServer. Each started activity is built and
 * made visible, and the main looper is drained so network answers land. Its visible view tree is
 * then printed and its decor view drawn into a PNG. The activity it started becomes the next step.
 * Static helpers give a GPS fix, sign a phone in, send raw HTTP requests and settle the looper,
 * and other tests reuse them.
 */
package com.zalnonia.passenger;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrazo.passenger.preferences.PreferenceHelper;
import com.solrazo.passenger.prefs.UserPrefs2;
import com.zalnonia.stub.server.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the stand-in server and the manifest's launcher under Robolectric, then
 * follows each screen the app starts (up to four), printing its views and texts and saving a PNG
 * of it in target/screenshots/. Not a *Test class, so the default test run skips it.
 * Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // The server starts before anything else, so screens that call it on launch find it. It is
        // stopped in finally, even when a screen fails.
        StandInServer server = StandInServer.startForApp();
        try {
            Context app = RuntimeEnvironment.getApplication();
            // A fix is in place before the first screen reads the location; it is the same point
            // the location test maps to SG.
            giveLocation(app, 1.3006, 103.8555);
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The loop stops after four screens, or when a screen started no other activity,
            // because getNextStartedActivity then returns null.
            for (int step = 1; step <= 4 && intent != null; step++) {
                ActivityController<? extends Activity> screen = start(intent);
                Activity activity = screen.get();
                System.out.println("[launcher] screen " + step + ": " + activity.getClass().getName());
                dump(activity.getWindow().getDecorView(), "  ");
                // Files are named by step and class, so a first screen of class X is saved as
                // 1-X.png.
                File png = new File("target/screenshots/" + step + "-" + activity.getClass().getSimpleName() + ".png");
                render(activity.getWindow().getDecorView(), png);
                System.out.println("[launcher] screenshot: " + png.getAbsolutePath());
                intent = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            server.stop();
        }
    }

    /**
     * The device's GPS fix, as the location providers would report it to an app allowed to read it.
     */
    public static void giveLocation(Context context, double latitude, double longitude) {
        // The permission is granted on the application whatever context is passed in. The GPS
        // provider is enabled so the simulated fix is reported.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
    }

    /**
     * Builds the intent's activity, takes it to visible and lets the server's answers arrive.
     */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        // The intent must name an explicit component; its class name is loaded by reflection,
        // which is why the cast is unchecked.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, and visible() makes its
        // window visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup().visible();
        settle();
        return controller;
    }

    /**
     * Runs the main looper while the stand-in server answers (Retrofit answers on the main looper).
     */
    public static void settle() throws InterruptedException {
        // 40 rounds of idle followed by a 25 ms sleep give the server about a second. The final
        // idle runs whatever was posted during the last sleep.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A form request (or none) to a URL, with one header when given; the answer's body. */
    public static String http(String method, String url, String header, String value, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (header != null) {
            c.setRequestProperty(header, value);
        }
        if (form != null) {
            c.setDoOutput(true);
            // Form values are sent as given, so callers must already have encoded them.
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // The \A delimiter makes the whole body a single token. An error status makes
        // getInputStream throw, and an empty body makes next() throw NoSuchElementException.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    /** Registers and activates the phone with the server, then keeps the session as the app's activation does. */
    public static String signIn(StandInServer server, Context app, String phone, String name, String email) throws Exception {
        http("POST", server.url() + "/api/passenger/v2/profiles/register", null, null, "phoneNumber=" + phone
                + "&countryCode=SG&name=" + name.replace(' ', '+') + "&email=" + email);
        List<String> outbox = server.outbox();
        // Takes the last run of digits in the newest outbox message. For "Your code is 1234.", the
        // trailing "." is removed first, then everything up to the last non-digit, leaving 1234.
        String pin = outbox.get(outbox.size() - 1).replaceAll("\\D+$", "").replaceAll(".*\\D", "");
        String session = new JSONObject(http("POST", server.url() + "/api/passenger/v2/profiles/activate", null, null,
                "phoneNumber=" + phone + "&activationCode=" + pin)).getString("sessionId");
        PreferenceHelper.setSessionId(app, session);
        // The phone is stored without its first two characters, next to country SG and 65.
        UserPrefs2.getInstance().saveUserDetails(email, name, "SG", 65, phone.substring(2));
        return session;
    }

    public static void dump(View v, String indent) {
        // INVISIBLE and GONE views are skipped together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // Prints text views, leaf views and groups that have an id. Containers without an id print
        // no line, but their children still print, one level deeper.
        if (v instanceof TextView || !(v instanceof ViewGroup) || v.getId() != View.NO_ID) {
            // Lines look like TextView #title "Hello".
            String id = v.getId() != View.NO_ID && v.getId() > 0 ? " #" + idName(v) : "";
            System.out.println("[launcher]" + indent + v.getClass().getSimpleName() + id + text);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            // getResourceEntryName throws when the id has no resource entry, so the number is
            // printed instead.
            return String.valueOf(v.getId());
        }
    }

    public static void render(View root, File png) throws Exception {
        // A view that was never laid out is measured and laid out at the display size, so the
        // bitmap gets a real size.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            int w = root.getResources().getDisplayMetrics().widthPixels;
            int h = root.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // Parent folders are created as needed. PNG is lossless, so the quality argument of 100
        // has no effect.
        png.getAbsoluteFile().getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        try {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
