/*
 * Shows the hitch acknowledgement text with two in-text link phrases and, on confirm, sends a
 * terms-auth request for the current taxi type. TermsAuthHandler receives the reply from the event
 * bus. Success records the terms flag as "yes", sends analytics events and shows a non-cancelable
 * completion dialog. Failure records "no" and leaves the user on this screen. The completion
 * dialog's start button and the cancel button share onClick, and both leave through onBackPressed.
 */
package com.zalnonia.passenger.hitch.register.sg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.solrazo.passenger.rest.GrabHitchAPI;
import com.solrazo.passenger.rest.model.hitch.HitchTermsAuthResponse;
import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.zalnonia.passenger.BaseActivity;

import java.lang.ref.WeakReference;

public class HitchAcknowledgementActivity extends BaseActivity implements View.OnClickListener {

    private TextView termsTextView;
    private AlertDialog dialog;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, HitchAcknowledgementActivity.class));
    }

    @Override
    protected Object createEventSubscriber() {
        return new TermsAuthHandler(this);
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hitch_acknowledgement);

        findViewById(R.id.hitch_acknowledgement_confirm_button).setOnClickListener(this);
        findViewById(R.id.hitch_acknowledgement_cancel_button).setOnClickListener(this);
        termsTextView = (TextView) findViewById(R.id.hitch_acknowledgement_fifth_textview);

        // The link phrases are lower-cased and found with a case-sensitive indexOf, so each must
        // appear in lower case in the text view's text. Only the first occurrence becomes a link.
        String sourceText = termsTextView.getText().toString();
        if (!TextUtils.isEmpty(sourceText)) {
            String term = getString(R.string.hitch_acknowledgement_terms_and_conditions_link_text).toLowerCase();
            String driverConduct = getString(R.string.hitch_acknowledgement_driver_conduct_link_text).toLowerCase();

            int termStartPos = sourceText.indexOf(term);
            int conductStartPos = sourceText.indexOf(driverConduct);

            SpannableString ss = new SpannableString(sourceText);
            TermsLinkSpan termsSpan = new TermsLinkSpan(HitchAcknowledgementActivity.this);
            // Both spans go on the same SpannableString, so the second applyLinkSpan call's
            // setText carries both links.
            applyLinkSpan(ss, termsTextView, termsSpan, sourceText, termStartPos, termStartPos + term.length());

            DriverConductLinkSpan conductSpan = new DriverConductLinkSpan(HitchAcknowledgementActivity.this);
            applyLinkSpan(ss, termsTextView, conductSpan, sourceText, conductStartPos, conductStartPos + driverConduct.length());
        }
    }

    /**
     * Sets the span and re-sets the text on each call. LinkMovementMethod routes taps to the
     * ClickableSpan, while the view itself is made non-focusable and non-clickable.
     */
    private void applyLinkSpan(SpannableString ss, TextView textView, ClickableSpan span, String completeText, int start, int end) {
        ss.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
        textView.setLinkTextColor(ContextCompat.getColor(this, R.color.hitch_acknowledgement_click));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setFocusable(false);
        textView.setClickable(false);
        textView.setLongClickable(false);
    }

    @Override
    public void onClick(View v) {
        if (!isActivityAlive()) {
            return;
        }

        switch (v.getId()) {
            // The completion dialog's start button uses this listener too, so it closes the screen
            // the same way cancel does.
            case R.id.hitch_signup_successful_start_button:
            case R.id.hitch_acknowledgement_cancel_button: {
                onBackPressed();
                break;
            }
            case R.id.hitch_acknowledgement_confirm_button: {
                showProgressDialog(getString(R.string.sending), false);
                // Without a taxi type the dialog closes at once and no request is sent. Otherwise
                // the dialog stays until TermsAuthHandler gets a reply.
                TaxiType taxiType = BookingStore.getTaxiType();
                if (taxiType != null) {
                    GrabHitchAPI.getInstance().termsAuth(taxiType.getId());
                } else {
                    dismissProgressDialog();
                }
                break;
            }
        }
    }

    private void showCompletionDialog() {
        if (!isActivityAlive()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_hitch_sign_up_complete, null);
        view.findViewById(R.id.hitch_signup_successful_start_button).setOnClickListener(this);

        builder.setView(view);
        builder.setCancelable(false);

        // Dismissing any earlier dialog before replacing the reference keeps at most one
        // completion dialog on screen. The dialog cannot be cancelled by back or by an outside
        // touch, so the start button is the only way out.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Holds the activity weakly and drops replies once the activity is gone or not alive, or when
     * the response is null.
     */
    private static final class TermsAuthHandler {

        private final WeakReference<HitchAcknowledgementActivity> activityRef;

        public TermsAuthHandler(HitchAcknowledgementActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Subscribe
        public void termsAuth(HitchTermsAuthResponse response) {
            HitchAcknowledgementActivity activity = activityRef.get();
            if (activity != null && activity.isActivityAlive() && response != null) {
                activity.dismissProgressDialog();

                // On success the analytics route and final events are sent, then the terms flag is
                // set to "yes" before the completion dialog opens. Failure only records "no". The
                // progress dialog is already dismissed by then, so the user can confirm again.
                if (response.isSuccess()) {
                    AnalyticsTracker.getInstance().hitchRoute(true, UserPrefs.getInstance().getUserId());
                    AnalyticsTracker.getInstance().finalEvent();
                    DriverPrefs.getInstance().setTermsAuth("yes");
                    activity.showCompletionDialog();
                } else {
                    DriverPrefs.getInstance().setTermsAuth("no");
                }
            }
        }
    }
}
