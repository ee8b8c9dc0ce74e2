/*
 * Last step of driver sign-up, where the driver reads and accepts the terms. onCreate turns two
 * phrases in one text view into links handled by TermsLinkSpan and DriverConductLinkSpan. Confirm
 * shows a progress dialog and calls applyTermsAuth. The reply arrives as a HitchTermsAuthResponse
 * at TermsAuthSubscriber, which dismisses the dialog, stores "yes" or "no" in DriverPrefs, and on
 * success shows a completion dialog. The completion dialog's start button and the cancel button
 * both leave through onBackPressed.
 */
package com.zalnonia.passenger.hitch.register.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.db.helper.BookingStore;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.rest.GrabHitchAPI;
import com.solrazo.passenger.rest.model.hitch.HitchTermsAuthResponse;
import com.zalnonia.passenger.BaseActivity;

import java.lang.ref.WeakReference;

public class HitchAcknowledgementActivity extends BaseActivity implements View.OnClickListener {

    private TextView termsTextView;

    /**
     * Holds the completion dialog so that showing it again first dismisses the old one.
     */
    private AlertDialog dialog;

    public static void start(Activity activity) {
        Intent i = new Intent(activity, HitchAcknowledgementActivity.class);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hitch_acknowledgement);

        findViewById(R.id.hitch_acknowledgement_confirm_button).setOnClickListener(this);
        findViewById(R.id.hitch_acknowledgement_cancel_button).setOnClickListener(this);

        termsTextView = (TextView) findViewById(R.id.hitch_acknowledgement_fifth_textview);
        String termsText = termsTextView.getText().toString();
        if (!TextUtils.isEmpty(termsText)) {
            // The phrases are lower-cased before searching, and indexOf is case-sensitive. A
            // phrase resource written in title case is therefore matched only where the text view
            // spells it entirely in lower case.
            String termsTextLink = getString(R.string.hitch_acknowledgement_terms_and_conditions_link_text).toLowerCase();
            String driverConductLink = getString(R.string.hitch_acknowledgement_driver_conduct_link_text).toLowerCase();
            int termsIndex = termsText.indexOf(termsTextLink);
            int conductIndex = termsText.indexOf(driverConductLink);
            // Both spans go on one SpannableString. Each applyClickableSpan call sets the text
            // again, so after the second call both links are shown.
            SpannableString spannableString = new SpannableString(termsText);

            TermsLinkSpan clickableSpan = new TermsLinkSpan(this);
            // The span runs from the phrase's start to start plus length; a phrase found at index
            // 40 with length 20 covers 40 to 60.
            applyClickableSpan(spannableString, termsTextView, clickableSpan, termsText, termsIndex, termsIndex + termsTextLink.length());

            DriverConductLinkSpan driverConductClickSpan = new DriverConductLinkSpan(this);
            applyClickableSpan(spannableString, termsTextView, driverConductClickSpan, termsText, conductIndex, conductIndex + driverConductLink.length());
        }

    }

    /**
     * Attaches the span, sets the text, and colours the links. LinkMovementMethod is what delivers
     * taps to ClickableSpan. The three setters run after setMovementMethod, which makes the view
     * focusable and clickable, and turn those settings back off.
     */
    private void applyClickableSpan(SpannableString spannableString, TextView termsTextView, ClickableSpan clickableSpan, String termsText, int termsIndex, int termsEnd) {
        spannableString.setSpan(clickableSpan, termsIndex, termsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsTextView.setText(spannableString);
        termsTextView.setLinkTextColor(ContextCompat.getColor(this, R.color.hitch_acknowledgement_click));
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        termsTextView.setFocusable(false);
        termsTextView.setClickable(false);
        termsTextView.setLongClickable(false);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored unless isActivityAlive reports true.
        if (isActivityAlive()) {
            switch (v.getId()) {
                case R.id.hitch_acknowledgement_confirm_button:
                    // The progress dialog is dismissed in termsAuth when the response arrives. If
                    // no taxi type is stored, no request is sent and the dialog is dismissed here.
                    showProgressDialog(getString(R.string.sending), false);
                    // The request carries the id of the taxi type held by BookingStore.
                    TaxiType taxiType = BookingStore.getTaxiType();
                    if (taxiType != null) {
                        GrabHitchAPI.getInstance().applyTermsAuth(taxiType.getId());
                    } else {
                        dismissProgressDialog();
                    }
                    break;
                case R.id.hitch_acknowledgement_cancel_button:
                    onBackPressed();
                    break;
                // The completion dialog's start button is given this same listener in
                // showSignUpCompleteDialog, so it also leaves the screen.
                case R.id.hitch_signup_successful_start_button:
                    onBackPressed();
                    break;
            }
        }
    }

    private void showSignUpCompleteDialog() {
        if (isActivityAlive()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.dialog_hitch_sign_up_complete, null);
            view.findViewById(R.id.hitch_signup_successful_start_button).setOnClickListener(this);
            builder.setView(view);
            // Neither back nor an outside touch closes this dialog, so the start button is the
            // only way out.
            builder.setCancelable(false);
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected Object createEventSubscriber() {
        // The returned object's Otto @Subscribe method, termsAuth, receives the
        // HitchTermsAuthResponse events that follow applyTermsAuth.
        return new TermsAuthSubscriber(this);
    }

    /**
     * Static, and holds the activity only weakly, so a pending response does not keep a closed
     * screen in memory.
     */
    private static final class TermsAuthSubscriber {

        private final WeakReference<HitchAcknowledgementActivity> activityRef;

        public TermsAuthSubscriber(HitchAcknowledgementActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Subscribe
        public void termsAuth(HitchTermsAuthResponse event) {
            HitchAcknowledgementActivity hitchActivity = activityRef.get();
            // The method returns before dismissing the progress dialog when the activity is gone
            // or the event is null.
            if (hitchActivity == null || !hitchActivity.isActivityAlive() || event == null) {
                return;
            }
            hitchActivity.dismissProgressDialog();
            if (event.isSuccess()) {
                AnalyticsTracker.getInstance().hitchRoute(true, UserPrefs.getInstance().getUserId());
                AnalyticsTracker.getInstance().finalEvent();
                // HitchSignUpActivity.goNextOrFinish reads this value. A stored "no" sends the
                // driver back to this screen once both documents are submitted.
                DriverPrefs.getInstance().setTermsAuth("yes");
                hitchActivity.showSignUpCompleteDialog();
            } else {
                DriverPrefs.getInstance().setTermsAuth("no");
            }
        }
    }
}
