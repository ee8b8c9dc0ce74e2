/*
 * Screen where the user enters the activation code sent to their phone, either to finish
 * registration or, when a session already exists, to confirm an edited profile. When PinCodeView
 * reports completion, the code is submitted through PassengerAPI; an incoming "TAC" SMS can fill
 * the code in. The resend button first requests an SMS and, after a successful SMS, a voice call,
 * with a countdown that keeps the button disabled in between. Responses arrive at
 * ActivationCallback, which updates the button and the flags kept through PreferenceHelper, or on
 * success saves the user details, sets RESULT_OK and finishes.
 */
package com.zalnonia.passenger.register;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.solrazo.passenger.prefs.UserPrefs2;
import com.solrazo.passenger.rest.PassengerAPI;
import com.solrazo.passenger.rest.model.ProfileActivationResponse;
import com.solrazo.passenger.rest.model.ProfileCompleteEditResponse;
import com.solrazo.passenger.rest.model.RequestProfileActivationCallResponse;
import com.solrazo.passenger.rest.model.RequestProfileActivationSmsResponse;
import com.zalnonia.passenger.BaseActivity;
import com.zalnonia.passenger.cashless.CashlessManager;
import com.zalnonia.passenger.gcm.GCMRegistrationService;
import com.zalnonia.passenger.grabbiz.CorporateManager;
import com.zalnonia.passenger.utils.PhoneNumberHelper;

import java.lang.ref.WeakReference;

public class ActivateActivity extends BaseActivity implements PinCodeView.OnCompleteListener {

    private static final String TAG = ActivateActivity.class.getSimpleName();
    /**
     * Full length of the resend countdown and also the progress bar's maximum; a successful SMS
     * request, activation or edit stores it as the wait time.
     */
    private static final long ACTIVATION_CODE_WAIT_THRESH = 45000;
    /**
     * True while a resend countdown is pending; updateButtonState then drops the green background,
     * keeps the button disabled and shows the progress bar.
     */
    protected boolean countingDown;

    private Button smsVoiceButton;
    private PinCodeView pinCodeView;
    private ProgressBar progressBar;

    private CountDownTimer voiceTimer;
    /**
     * Value a new timer starts from; loaded from preferences in onCreate and reset to the full
     * threshold after a successful SMS request.
     */
    long remainingTime;
    /**
     * Set when a session already exists, so the code confirms a profile edit; the resend button
     * and progress bar then stay hidden and updateButtonState returns early.
     */
    private boolean isEditMode = false;
    /**
     * Created once and reused; registered in onResume and unregistered in onPause, so it only
     * receives SMS while the screen is in the foreground.
     */
    private BroadcastReceiver smsReceiver;

    /**
     * The extras written here are the only inputs the rest of the screen reads back: onClick,
     * submitCode and the success callbacks rebuild the national number from country and
     * phoneNumber, and save email, name and isoCode as user details. reqCode comes back to the
     * caller with RESULT_OK when activation or the edit succeeds.
     */
    public static void launch(Activity activity, int reqCode, String email, String name, String isoCode, int country, String number) {
        Intent intent = new Intent(activity, ActivateActivity.class);
        intent.putExtra("email", email);
        intent.putExtra("name", name);
        intent.putExtra("isoCode", isoCode);
        intent.putExtra("country", country);
        intent.putExtra("phoneNumber", number);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    protected String getScreenName() {
        return "ACTIVATION";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate);
        initToolbar();

        // Decides both which request submitCode sends and whether the resend controls are shown at
        // all.
        isEditMode = PreferenceHelper.hasSessionId(this);
        pinCodeView = (PinCodeView) findViewById(R.id.activate_pin_code);
        smsVoiceButton = (Button) findViewById(R.id.activate_sms_voice);
        // don't allow voice to edit mode
        smsVoiceButton.setVisibility(isEditMode ? View.GONE : View.VISIBLE);

        Intent intent = getIntent();
        TextView tv = (TextView) findViewById(R.id.activate_phone_number);
        // The number is shown in international form, while every request sends the national form
        // derived from the same extras.
        tv.setText(PhoneNumberHelper.formatInternational(intent.getIntExtra("country", 0), intent.getStringExtra("phoneNumber")));

        progressBar = (ProgressBar) findViewById(R.id.activate_voice_progress);
        progressBar.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        progressBar.setMax((int) ACTIVATION_CODE_WAIT_THRESH);

        // A stored positive wait time counts as a pending countdown, so onResume's
        // updateButtonState resumes the timer from it.
        remainingTime = PreferenceHelper.getActivationCodeWaitTime(this);
        countingDown = remainingTime > 0;

        // Clearing the flag makes the first resend press on each new screen request an SMS rather
        // than a voice call.
        PreferenceHelper.setActivationCodeResent(this, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pinCodeView.setOnCompleteListener(this);
        // Passing true enables the button unless a countdown is pending. While a countdown is
        // pending, a new timer starts from remainingTime.
        updateButtonState(true);

        if (smsReceiver == null) {
            smsReceiver = new SmsReceiver();
        }
        // Only broadcasters holding BROADCAST_SMS can reach the receiver; the SMS_RECEIVED
        // broadcast carries the PDUs that SmsReceiver parses.
        registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"), Manifest.permission.BROADCAST_SMS, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pinCodeView.setOnCompleteListener(null);
        unregisterReceiver(smsReceiver);

        if (voiceTimer != null) {
            // Stops ticks while paused; onResume builds a fresh timer from remainingTime if
            // countingDown is still true.
            voiceTimer.cancel();
        }
    }

    /**
     * Does nothing before onCreate has found the progress bar, or in edit mode. Otherwise the
     * button is enabled only when enabled is true and no countdown is pending, and each call made
     * while countingDown creates a new ActivateTimer from remainingTime, stores it in voiceTimer
     * and starts it.
     */
    protected void updateButtonState(boolean enabled) {
        if (progressBar == null || isEditMode) return;

        smsVoiceButton.setBackgroundResource(countingDown ? android.R.color.transparent : R.drawable.green_button);
        smsVoiceButton.setEnabled(enabled && !countingDown);
        progressBar.setVisibility(countingDown ? View.VISIBLE : View.GONE);

        if (countingDown) {
            voiceTimer = new ActivateTimer(this, remainingTime, 100);
            voiceTimer.start();
        }
    }

    /**
     * Maps remainingTime onto the bar as elapsed time: with 30000 remaining, p = 45000 - 30000 %
     * 45000 = 15000, a third of the bar. At exactly 45000 or 0 the modulo gives 0, so p is the
     * full 45000. Skipped once the activity is no longer alive.
     */
    final void updateProgress() {
        if (!isActivityAlive() || progressBar == null) return;

        int p = (int) ACTIVATION_CODE_WAIT_THRESH - ((int) remainingTime) % (int) ACTIVATION_CODE_WAIT_THRESH;
        progressBar.setProgress(p);
    }

    /**
     * The request type depends on the stored resent flag: false sends an SMS request, while true,
     * set only after a successful SMS request, shows a loading label and requests a voice call.
     * The button is disabled at once to block repeat taps until a response callback re-enables it
     * or a countdown takes over.
     */
    public void onClick(View view) {
        if (!isActivityAlive()) return;
        final int id = view.getId();

        Intent intent = getIntent();
        String isoCode = intent.getStringExtra("isoCode");
        int country = intent.getIntExtra("country", 0);
        String phoneNumber = PhoneNumberHelper.getNationalNumber(country, intent.getStringExtra("phoneNumber"));

        if (id == R.id.activate_sms_voice) {
            if (PreferenceHelper.isActivationCodeResent(this)) {
                smsVoiceButton.setText(R.string.activation_voice_button_loading);
                PassengerAPI.getInstance().requestProfileActivationCall(phoneNumber, isoCode, country);
            } else {
                PassengerAPI.getInstance().requestProfileActivationSms(phoneNumber, isoCode, country);
            }
            smsVoiceButton.setEnabled(false);

        } else if (id == R.id.ibBack) {
            finish();
        }
    }

    /**
     * Runs only when PinCodeView holds a complete code, and shows a progress dialog that
     * onActivateCustomer or onEditProfile dismisses. Edit mode sends only the pin, because the
     * account already has a session; otherwise the national number, ISO code and country code go
     * with it.
     */
    private void submitCode() {
        if (pinCodeView.isComplete()) {
            showProgressDialog(getString(R.string.create_customer), false);
            Intent i = getIntent();
            String isoCode = i.getStringExtra("isoCode");
            int countryCode = i.getIntExtra("country", 0);
            String phoneNumber = PhoneNumberHelper.getNationalNumber(countryCode, i.getStringExtra("phoneNumber"));
            String pinCode = pinCodeView.getCode();

            if (isEditMode) {
                PassengerAPI.getInstance().completeEditProfile(pinCode);
            } else {
                PassengerAPI.getInstance().activateProfile(phoneNumber, isoCode, countryCode, pinCode);
            }
        }
    }

    /**
     * Reads incoming SMS bodies and fills in the pin when a message looks like an activation code.
     */
    public class SmsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception, such as a missing pdus extra or a non-numeric ending, is caught and
            // logged, so a malformed SMS only produces a log entry.
            try {
                SmsMessage[] messages = parseSmsPdus(intent);
                if (messages != null && messages.length > 0) {
                    StringBuilder builder = new StringBuilder();
                    // A long message arrives as several PDUs, so the bodies are joined before
                    // matching.
                    for (SmsMessage message : messages) {
                        builder.append(message.getMessageBody());
                    }

                    String content = builder.toString();
                    // the code is taken from the last four characters of a "TAC" message
                    if (!TextUtils.isEmpty(content) && content.length() > 5 && content.contains("TAC")) {
                        String code = content.substring(content.length() - 4);
                        int numeric = Integer.parseInt(code);
                        // Example: a body ending "TAC 4821" gives "4821" and fills the pin; "TAC
                        // 0427" parses to 427 and fails the 1000 lower bound; an ending of "-123"
                        // parses to -123 and also fails.
                        if (numeric >= 1000 && numeric <= 9999) {
                            pinCodeView.setCode(code);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        /**
         * Casts each element of the pdus extra to a byte array and builds one SmsMessage per PDU,
         * in the same order; a missing extra throws here and onReceive catches it.
         */
        public SmsMessage[] parseSmsPdus(Intent intent) {
            Object[] x = (Object[]) intent.getSerializableExtra("pdus");
            byte[][] pdus = new byte[x.length][];
            for (int i = 0; i < x.length; i++) {
                pdus[i] = (byte[]) x[i];
            }

            byte[][] pduObjs = new byte[pdus.length][];

            SmsMessage[] msgs = new SmsMessage[pduObjs.length];
            for (int i = 0, count = pdus.length; i < count; i++) {
                pduObjs[i] = pdus[i];
                msgs[i] = SmsMessage.createFromPdu(pduObjs[i]);
            }

            return msgs;
        }
    }

    /**
     * Inflates the edit-profile action bar layout into the toolbar with zero insets and sets the
     * activation title.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.register_toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        View view = LayoutInflater.from(this).inflate(R.layout.actionbar_edit_profile, toolbar);
        final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.title_activation));
    }

    @Override
    protected Object createEventSubscriber() {
        return new ActivationCallback(this);
    }

    @Override
    public void onComplete() {
        submitCode();
    }

    /**
     * Otto subscriber for the responses to this screen's requests. It holds the activity through a
     * WeakReference, so it does not keep a destroyed activity in memory. Each handler returns
     * early when the response is null, the activity has been collected or it is no longer alive.
     */
    private static final class ActivationCallback {

        private final WeakReference<ActivateActivity> activityRef;

        public ActivationCallback(ActivateActivity activity) {
            this.activityRef = new WeakReference<ActivateActivity>(activity);
        }

        @Subscribe
        public void onActivationSMS(RequestProfileActivationSmsResponse response) {
            ActivateActivity activity = activityRef.get();
            if (response != null && activity != null && activity.isActivityAlive()) {
                if (response.isSuccess()) {
                    if (response.getMessage() != null) {
                        Toast.makeText(activity, response.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    PreferenceHelper.setActivationCodeResent(activity, true);
                    PreferenceHelper.setActivationCodeWaitTime(activity, ACTIVATION_CODE_WAIT_THRESH);
                    activity.smsVoiceButton.setText(R.string.activation_voice_button);
                    activity.remainingTime = ACTIVATION_CODE_WAIT_THRESH;
                    activity.countingDown = true;
                    activity.updateButtonState(true);
                } else {
                    final String message = response.getMessage();
                    if (!TextUtils.isEmpty(message)) {
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, R.string.error_connect_to_server, Toast.LENGTH_LONG).show();
                    }
                    activity.smsVoiceButton.setEnabled(true);
                }
            }
        }

        @Subscribe
        public void onVoiceActivationRequest(RequestProfileActivationCallResponse response) {
            ActivateActivity activity = activityRef.get();
            if (response != null && activity != null && activity.isActivityAlive()) {
                if (response.isSuccess()) {
                    Toast.makeText(activity, activity.getString(R.string.activation_voice_sent), Toast.LENGTH_SHORT).show();
                    PreferenceHelper.setVoiceActivationRequested(activity, true);
                    activity.smsVoiceButton.setEnabled(false);
                } else {
                    final String message = response.getMessage();
                    if (!TextUtils.isEmpty(message)) {
                        Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                    activity.smsVoiceButton.setText(R.string.activation_voice_button);
                    activity.smsVoiceButton.setEnabled(true);
                }
            }
        }

        @Subscribe
        public void onActivateCustomer(ProfileActivationResponse response) {
            ActivateActivity activity = activityRef.get();
            if (response != null && activity != null && activity.isActivityAlive()) {
                activity.dismissProgressDialog();
                AnalyticsTracker.getInstance().tripEnded();

                if (TextUtils.isEmpty(response.getSessionId())) {
                    PreferenceHelper.clearSessionId(activity);
                    Toast.makeText(activity, R.string.activation_failed, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = activity.getIntent();
                    int country = intent.getIntExtra("country", 0);
                    String phoneNumber = PhoneNumberHelper.getNationalNumber(country, intent.getStringExtra("phoneNumber"));
                    UserPrefs2.getInstance().saveUserDetails(intent.getStringExtra("email"), intent.getStringExtra("name"),
                                                             intent.getStringExtra("isoCode"), country, phoneNumber);
                    PreferenceHelper.setSessionId(activity, response.getSessionId());
                    PreferenceHelper.setActivationCodeResent(activity, false);
                    // Stores the full threshold rather than zero; when onCreate reads a positive
                    // wait time it starts with a pending countdown.
                    PreferenceHelper.setActivationCodeWaitTime(activity, ACTIVATION_CODE_WAIT_THRESH);
                    Toast.makeText(activity, R.string.activation_ok, Toast.LENGTH_SHORT).show();

                    // re-fetch features
                    CashlessManager.getInstance().fetchPassengerFeatures();
                    CorporateManager.getInstance().fetchCorporates();

                    PassengerAPI.getInstance().getBookingHistory(null, null);
                    GCMRegistrationService.start(activity);
                    AnalyticsTracker.getInstance().openHitchHome();
                    AnalyticsTracker.getInstance().validActivationCode();

                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        }

        @Subscribe
        public void onEditProfile(ProfileCompleteEditResponse response) {
            ActivateActivity activity = activityRef.get();
            if (response != null && activity != null && activity.isActivityAlive()) {
                activity.dismissProgressDialog();

                if (!response.isSuccess()) {
                    Toast.makeText(activity, R.string.update_failed, Toast.LENGTH_LONG).show();

                } else {
                    Intent intent = activity.getIntent();
                    int country = intent.getIntExtra("country", 0);
                    String phoneNumber = PhoneNumberHelper.getNationalNumber(country, intent.getStringExtra("phoneNumber"));
                    UserPrefs2.getInstance().saveUserDetails(intent.getStringExtra("email"), intent.getStringExtra("name"),
                                                             intent.getStringExtra("isoCode"), country, phoneNumber);
                    PreferenceHelper.setActivationCodeResent(activity, false);
                    PreferenceHelper.setActivationCodeWaitTime(activity, ACTIVATION_CODE_WAIT_THRESH);
                    Toast.makeText(activity, R.string.update_ok, Toast.LENGTH_SHORT).show();

                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        }
    }
}
