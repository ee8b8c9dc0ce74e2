/*
 * Four status fields track the steps. Each starts PENDING (the permission starts COMPLETE unless
 * it has to be asked for), turns SHOWING while its dialog or request is open, and turns COMPLETE
 * when it is done. Every path that completes a step calls moveOnWhenComplete, either directly or
 * through a SplashCompleteEvent on the bus, and only the call that finds all four complete starts
 * the booking screen. Bus replies reach the activity through SplashEventHandler, which
 * BaseActivity registers from onStart to onStop. A feature list that arrives first is held until
 * the announcement comes, because the version step needs the announcement's latest release.
 */
package com.zalnonia.passenger.splash;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.solrazo.passenger.BuildConfigValues;
import com.solrazo.passenger.PassengerApplication2;
import com.solrazo.passenger.location.LocationProvider;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.solrazo.passenger.rest.PassengerAPI;
import com.solrazo.passenger.rest.model.AnnouncementResponse;
import com.solrazo.passenger.rest.model.features.FeatureResponse;
import com.solrazo.passenger.rest.model.features.PaxMinVersion;
import com.squareup.otto.Subscribe;
import com.zalnonia.passenger.BaseActivity;
import com.zalnonia.passenger.R;
import com.zalnonia.passenger.booking.BookingTaxiActivity;
import com.zalnonia.passenger.cashless.CashlessManager;
import com.zalnonia.passenger.featureflag.FeatureFlags;
import com.zalnonia.passenger.runtimePermission.RuntimePermissionActivity;

import java.lang.ref.WeakReference;

/**
 * The launcher. It starts the app's services, migrates old settings, stores a booking deep link
 * for the booking screen, asks for the location permission when it is not granted, then waits for
 * its answer and three steps before moving on to BookingTaxiActivity:
 * the notice step (the server's announcement, shown as a dialog when it has text), the state
 * step (the message of the push notification that opened the app, with a call button), and the
 * version step (the minimum version for the country, with a forced-update dialog when the app is
 * older, and the announcement's latest release, with an optional update dialog).
 */
public class SplashActivity extends BaseActivity {

    /**
     * Intent extra keys. The deep link, the notification message and the phone number are read
     * from the launch intent in onCreate.
     */
    static final String EXTRA_DEEP_LINK_PARAM = "com.zalnonia.passenger.splash.DeepLinkingActivity.EXTRA_DEEP_LINK_PARAM";
    static final String EXTRA_DIALOG_MESSAGE = "com.zalnonia.passenger.splash.SplashActivity.EXTRA_DIALOG_MESSAGE";
    static final String EXTRA_PHONE_NUMBER = "com.zalnonia.passenger.splash.SplashActivity.EXTRA_PHONE_NUMBER";
    static final String EXTRA_NOTIFICATION_TYPE = "com.zalnonia.passenger.splash.SplashActivity.EXTRA_NOTIFICATION_TYPE";
    /**
     * The request code passed to RuntimePermissionActivity and matched in onActivityResult.
     */
    static final int REQUEST_LOCATION = 98;

    /**
     * PENDING means not yet decided; SHOWING means a dialog or the permission request is open;
     * COMPLETE means there is nothing more to wait for.
     */
    enum SplashStepStatus {
        PENDING, SHOWING, COMPLETE
    }

    /**
     * Posted on the bus whenever a step completes; the splash moves on once all are complete.
     */
    static class SplashCompleteEvent {
    }

    SplashStepStatus noticeDialogStatus = SplashStepStatus.PENDING;
    SplashStepStatus stateDialogStatus = SplashStepStatus.PENDING;
    SplashStepStatus versionDialogStatus = SplashStepStatus.PENDING;
    /**
     * Starts complete, so a granted permission never holds up the splash; onCreate sets SHOWING
     * only when it must ask.
     */
    SplashStepStatus permissionStatus = SplashStepStatus.COMPLETE;
    /**
     * Null until a successful announcement with a version check arrives. Null means no
     * optional-update dialog.
     */
    private AnnouncementResponse.Platform latestRelease;
    private boolean announced;
    /**
     * A feature list that arrived before the announcement, replayed by onAnnouncement.
     */
    private FeatureResponse featureList;
    /**
     * Set before startActivity, so later completions cannot open the booking screen twice.
     */
    private boolean moveOnStarted;

    /**
     * The content intent of a push notification: the splash shows dialogMessage (if any) with a
     * call button for phoneNumber (if any). type is the notification's TYPE.
     */
    public static Intent newIntent(Context context, String dialogMessage, String phoneNumber, int type) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra(EXTRA_DIALOG_MESSAGE, dialogMessage);
        intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
        intent.putExtra(EXTRA_NOTIFICATION_TYPE, type);
        // NEW_TASK lets a context that is not an activity, such as a notification, start the
        // splash. CLEAR_TOP removes screens above an existing splash in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected String getScreenName() {
        return "SPLASH";
    }

    @Override
    protected Object createEventSubscriber() {
        return new SplashEventHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        PassengerApplication2.getInstance().initServices();

        // Settings are migrated once per upgrade; the migrator saves the new version.
        int previousVersion = PreferenceHelper.getPreferenceVersion(this);
        // Example: a stored version of 3 and a versionCode of 4 run the migration; once 4 is
        // saved, later launches skip it.
        if (previousVersion < BuildConfigValues.versionCode) {
            SettingsMigrator.migrate(this, previousVersion);
        }

        FeatureFlags.getInstance().init(this);

        storeDeepLink(getIntent());

        // Both replies arrive later on the bus through SplashEventHandler, and they drive the
        // notice and version steps.
        PassengerAPI.getInstance().getAnnouncement(LocationProvider.getInstance().getLastKnownLocation());
        PassengerAPI.getInstance().getFeatureList();
        // Passenger features are fetched only when a session id is stored.
        if (PreferenceHelper.hasSessionId(this)) {
            CashlessManager.getInstance().fetchPassengerFeatures();
        }

        showStateDialog(getIntent());

        // The map's pin needs the location; the app goes on whatever the answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Held at SHOWING until onActivityResult, so the splash waits for the request screen
            // to return.
            permissionStatus = SplashStepStatus.SHOWING;
            RuntimePermissionActivity.requestPermissions(this, REQUEST_LOCATION, R.string.request_location, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOCATION) {
            permissionStatus = SplashStepStatus.COMPLETE;
            moveOnWhenComplete();
        }
    }

    /**
     * A booking deep link (DeepLinkingActivity forwards only name=BOOKING links) is stored for the
     * booking screen, which takes links whose screenType is BOOKING.
     */
    private void storeDeepLink(Intent intent) {
        String query = intent == null ? null : intent.getStringExtra(EXTRA_DEEP_LINK_PARAM);
        if (!TextUtils.isEmpty(query)) {
            // The extra is a raw query string. Example: "name=BOOKING&id=7" becomes
            // "name=BOOKING&id=7&screenType=BOOKING", copying name's value.
            Uri uri = new Uri.Builder().encodedQuery(query).build();
            uri = uri.buildUpon().appendQueryParameter("screenType", uri.getQueryParameter("name")).build();
            PreferenceHelper.setDeeplinkingBooking(this, uri);
        }
    }

    /**
     * The message of the push notification that opened the app, if it carries one.
     */
    private void showStateDialog(Intent intent) {
        String message = intent == null ? null : intent.getStringExtra(EXTRA_DIALOG_MESSAGE);
        if (TextUtils.isEmpty(message)) {
            // No message means no dialog, so the step completes at once.
            stateDialogStatus = SplashStepStatus.COMPLETE;
            return;
        }
        String phoneNumber = intent.getStringExtra(EXTRA_PHONE_NUMBER);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setNegativeButton(R.string.splash_dialog_close, new DismissClickListener(this));
        // The call button is added only when a phone number came with the message.
        if (!TextUtils.isEmpty(phoneNumber)) {
            builder.setPositiveButton(R.string.splash_dialog_call, new OpenUrlClickListener(this, phoneNumber));
        }
        AlertDialog dialog = builder.create();
        // Dismissal, by either button or the back key, reaches this listener; until then the step
        // stays SHOWING.
        dialog.setOnDismissListener(new SplashStateDismissListener(this));
        stateDialogStatus = SplashStepStatus.SHOWING;
        dialog.show();
    }

    void onAnnouncement(AnnouncementResponse response) {
        // Only the first announcement counts; repeats that arrive after the step has started are
        // ignored.
        if (noticeDialogStatus != SplashStepStatus.PENDING) {
            return;
        }
        if (response.isSuccess() && response.versionCheck != null) {
            latestRelease = response.versionCheck.android2;
        }
        // Set before replaying a held feature list, which would otherwise be held again.
        announced = true;
        if (featureList != null) {
            onFeatureList(featureList);
        }
        // A failed reply, or one without text, completes the notice step without a dialog. A
        // failed reply also leaves latestRelease null.
        if (!response.isSuccess() || TextUtils.isEmpty(response.text)) {
            noticeDialogStatus = SplashStepStatus.COMPLETE;
            moveOnWhenComplete();
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(response.title)
                .setMessage(response.text)
                .setPositiveButton(R.string.splash_dialog_ok, new DismissClickListener(this))
                .create();
        dialog.setOnDismissListener(new SplashNoticeDismissListener(this));
        noticeDialogStatus = SplashStepStatus.SHOWING;
        dialog.show();
    }

    void onFeatureList(FeatureResponse response) {
        if (versionDialogStatus != SplashStepStatus.PENDING) {
            return;
        }
        if (!announced) {
            // The latest release comes with the announcement: wait for it.
            featureList = response;
            return;
        }
        // Stays 0 when the reply failed, has no Android entry, or has no minimum for the current
        // country code, so no forced update follows.
        int minimumVersion = 0;
        PaxMinVersion paxMinVersion = response.isSuccess() && response.getAndroid() != null
                ? response.getAndroid().getPaxMinVersion() : null;
        PaxMinVersion.VersionInfo versionInfo = paxMinVersion == null ? null
                : paxMinVersion.getCountryMinimumVersion(LocationProvider.getInstance().getCountryCode());
        if (versionInfo != null) {
            minimumVersion = PassengerApplication2.getInstance().isProdMode()
                    ? versionInfo.getProduction() : versionInfo.getBeta();
        }

        // Example: a minimum of 5 with versionCode 4 shows the forced dialog; a minimum of 4 falls
        // through to the optional check.
        if (BuildConfigValues.versionCode < minimumVersion) {
            // Too old for this country: update or close the app.
            versionDialogStatus = SplashStepStatus.SHOWING;
            // Not cancelable and given no dismiss listener, so this step never completes and the
            // splash stays until a button is pressed. The update button finishes the splash.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.splash_update_required_title)
                    .setMessage(R.string.splash_update_required_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.splash_update, new OpenMarketClickListener(this))
                    .setNegativeButton(R.string.splash_dialog_close, new FinishActivityClickListener(this))
                    .show();
        } else if (isOlderThan(latestRelease)) {
            versionDialogStatus = SplashStepStatus.SHOWING;
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.splash_update_available_title)
                    .setMessage(R.string.splash_update_available_message)
                    .setPositiveButton(R.string.splash_update, new OpenMarketClickListener(this))
                    .setNegativeButton(R.string.splash_later, new DismissClickListener(this))
                    .create();
            // The step stays SHOWING until this listener sees the dialog closed.
            dialog.setOnDismissListener(new SplashVersionDismissListener(this));
            dialog.show();
        } else {
            versionDialogStatus = SplashStepStatus.COMPLETE;
            moveOnWhenComplete();
        }
    }

    /**
     * True when the app's versionName (major.minor...) is below the given release.
     */
    private static boolean isOlderThan(AnnouncementResponse.Platform release) {
        if (release == null || TextUtils.isEmpty(BuildConfigValues.versionName)) {
            return false;
        }
        // Example: "5.12-beta" splits into "5" and "12-beta", and trimming from the first
        // non-digit gives 5 and 12. That is older than a 5.13 release but not older than 5.12 or
        // 4.20.
        String[] parts = BuildConfigValues.versionName.split("\\.");
        try {
            int major = Integer.parseInt(parts[0].replaceAll("[^0-9].*$", ""));
            int minor = parts.length > 1 ? Integer.parseInt(parts[1].replaceAll("[^0-9].*$", "")) : 0;
            return major < release.majorRelease || (major == release.majorRelease && minor < release.minorRelease);
        } catch (NumberFormatException e) {
            // A part that starts with a non-digit, such as "v5", trims to empty and fails to
            // parse; no dialog is then shown.
            return false;
        }
    }

    /**
     * Once every step is complete, opens the booking screen and closes the splash.
     */
    void moveOnWhenComplete() {
        // Steps may call this in any order. The checks pass only once, for the call that finds all
        // four steps complete on a live screen.
        if (moveOnStarted || !isActivityAlive()
                || noticeDialogStatus != SplashStepStatus.COMPLETE
                || stateDialogStatus != SplashStepStatus.COMPLETE
                || versionDialogStatus != SplashStepStatus.COMPLETE
                || permissionStatus != SplashStepStatus.COMPLETE) {
            return;
        }
        moveOnStarted = true;
        startActivity(BookingTaxiActivity.createIntent(this));
        finish();
    }

    /**
     * Held weakly, so a late reply does not keep a finished splash alive.
     */
    static final class SplashEventHandler {
        private final WeakReference<SplashActivity> activityRef;

        SplashEventHandler(SplashActivity activity) {
            this.activityRef = new WeakReference<SplashActivity>(activity);
        }

        @Subscribe
        public void onAnnouncement(AnnouncementResponse response) {
            SplashActivity activity = activityRef.get();
            // A collected or finished splash, or a null reply, is ignored.
            if (activity != null && activity.isActivityAlive() && response != null) {
                activity.onAnnouncement(response);
            }
        }

        @Subscribe
        public void onFeatureList(FeatureResponse response) {
            SplashActivity activity = activityRef.get();
            if (activity != null && activity.isActivityAlive() && response != null) {
                activity.onFeatureList(response);
            }
        }

        @Subscribe
        public void onSplashComplete(SplashCompleteEvent event) {
            SplashActivity activity = activityRef.get();
            // There is no liveness check here because moveOnWhenComplete does its own.
            if (activity != null) {
                activity.moveOnWhenComplete();
            }
        }
    }
}
