/*
 * Android application object that wires the app's singletons at startup and hands out shared HTTP
 * clients. onCreate records the static instance, attaches this context to four DAO singletons,
 * opens both preference stores and starts a thread that decides supportedDevice. Network and
 * analytics setup waits for initServices, which needs onCreate to have run first because it reads
 * the push registration ID from UserPrefs2. The two OkHttp clients are built lazily on first
 * request and then reused.
 */
package com.solrazo.passenger;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import com.solrazo.geopip4j.GeoPIP4J;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.db.dao.AddressDao;
import com.solrazo.passenger.db.dao.BookingDao;
import com.solrazo.passenger.db.dao.CacheDao;
import com.solrazo.passenger.db.dao.RoutePointDao;
import com.solrazo.passenger.location.LocationProvider;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.prefs.UserPrefs2;
import com.solrazo.passenger.rest.PassengerAPI;
import com.solrazo.passenger.preferences.DeviceInfo;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class PassengerApplication2 extends Application {
    /**
     * Set only in onCreate; before that, getInstance returns null and getAppContext throws
     * NullPointerException.
     */
    private static PassengerApplication2 instance;
    public static boolean appEnabled = true;
    protected OkHttpClient shortTimeoutClient;
    protected OkHttpClient longTimeoutClient;
    /**
     * Written by the background check thread, so reads made before that thread finishes see false.
     */
    boolean supportedDevice = false;
    /**
     * Starts true, so isProdMode reports false unless something sets this to false.
     */
    public boolean devMode = true;

    public PassengerApplication2() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        BookingDao.getInstance().attachContext(this);
        // AddressDao holds the recent and the favourite places too.
        AddressDao.getInstance().attachContext(this);
        CacheDao.getInstance().attachContext(this);
        RoutePointDao.getInstance().attachContext(this);
        UserPrefs2.getInstance().init(this);
        UserPrefs.getInstance().open(this);
        // Started last so the check runs while startup continues; onCreate does not wait for it.
        this.initInBackground();
    }

    private void initInBackground() {
        Thread checkTask = new Thread(new ConnectivityCheckTask(this));
        checkTask.start();
    }

    public void initServices() {
        this.configurePassengerApi();
        this.initAnalytics();
        LocationProvider.getInstance().init(this);
    }

    private void configurePassengerApi() {
        PassengerAPI.getInstance().setTrackingPayload(DeviceInfo.create(this));
        // A missing version code is sent as the text "-2147483648", the sentinel from
        // BuildConfigValues.
        String versionCodeText = String.valueOf(BuildConfigValues.versionCode);
        String deviceToken = UserPrefs2.getInstance().getGcmRegistrationId();
        PassengerAPI.getInstance().setApplicationVersion(versionCodeText);
        PassengerAPI.getInstance().setDeviceToken(deviceToken);
    }

    private void initAnalytics() {
        AnalyticsTracker.getInstance().init(this);
    }

    @Override
    public void onLowMemory() {
        // GeoPIP4J.unload runs before the base class handles the low-memory call.
        GeoPIP4J.unload();
        super.onLowMemory();
    }

    @TargetApi(9)
    protected static void enableStrictMode() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
    }

    @TargetApi(11)
    protected static void enableStrictModeWithFlash() {
        // Unlike enableStrictMode, this also checks the calling thread and flashes the screen on
        // each violation, besides logging.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().penaltyFlashScreen().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
    }

    public String getVersionLabel() {
        // For versionName "3.1" and versionCode 42 this returns "3.1(42)"; with neither setting
        // present it returns "null(-2147483648)".
        return BuildConfigValues.versionName + "(" + String.valueOf(BuildConfigValues.versionCode) + ")";
    }

    public static PassengerApplication2 getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return getInstance().getApplicationContext();
    }

    public boolean isSupportedDevice() {
        return this.supportedDevice;
    }

    public boolean isProdMode() {
        return !devMode;
    }

    public OkHttpClient getHttpClient() {
        if (this.shortTimeoutClient == null) {
            this.shortTimeoutClient = new OkHttpClient();
            // Only the connect timeout is set, to 60 s; read and write timeouts keep OkHttp's
            // defaults.
            this.shortTimeoutClient.setConnectTimeout(60000L, TimeUnit.MILLISECONDS);
        }
        return shortTimeoutClient;
    }

    public OkHttpClient getLongHttpClient() {
        if (this.longTimeoutClient == null) {
            this.longTimeoutClient = new OkHttpClient();
            // All three timeouts are 180 s, three times the connect timeout of getHttpClient.
            this.longTimeoutClient.setConnectTimeout(180000L, TimeUnit.MILLISECONDS);
            this.longTimeoutClient.setReadTimeout(180000L, TimeUnit.MILLISECONDS);
            this.longTimeoutClient.setWriteTimeout(180000L, TimeUnit.MILLISECONDS);
        }
        return this.longTimeoutClient;
    }
}
