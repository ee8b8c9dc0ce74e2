/*
 * Shows the referral screen for the user's country and lets them share or copy a link made of the
 * country's URL followed directly by their promo code. onCreate reads the stored code and this
 * country's referral settings from the cached feature response, and closes at once when no
 * settings match. It then asks the API for a fresh code. The reply arrives through an event
 * subscriber that stores it and updates the in-memory code the buttons use. The Facebook, message
 * and copy buttons do nothing until both a code and country settings are present.
 */
package com.zalnonia.passenger.referral;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.location.LocationProvider;
import com.solrazo.passenger.preferences.FlavorLookup;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.solrazo.passenger.prefs.UserPrefs2;
import com.solrazo.passenger.rest.PassengerAPI;
import com.solrazo.passenger.rest.model.GetReferralCodeResponse;
import com.solrazo.passenger.rest.model.features.FeatureReferral;
import com.solrazo.passenger.rest.model.features.FeatureResponse;
import com.zalnonia.passenger.BaseActivity;

import java.lang.ref.WeakReference;

public class PRFActivity extends BaseActivity {

    private static final String TAG = PRFActivity.class.getSimpleName();

    /**
     * Stays null unless loadReferralCountry finds settings for the current country code, and
     * onCreate finishes the activity in that case.
     */
    private FeatureReferral.FeatureReferralCountry referralCountry;
    /**
     * Starts as the stored code and is replaced when a successful referral-code response arrives.
     * While it is empty, all three share actions are skipped.
     */
    private String promoCode;

    private ShareDialog shareDialog;

    public static void start(Activity parentActivity) {
        Intent prfActivity = new Intent(parentActivity, PRFActivity.class);
        parentActivity.startActivity(prfActivity);
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_prf);

        // Read before the fetch so the buttons can use a stored code at once, and keep using it if
        // the request fails.
        promoCode = PreferenceHelper.getUserPromoCode(this);
        loadReferralCountry();

        // Returning right after finish keeps setupToolbar and the text setters below from
        // dereferencing a null referralCountry.
        if (referralCountry == null) {
            finish();
            return;
        } else {
            setupToolbar();

            //makes sure we have the the latest code.
            fetchReferralCode();

            shareDialog = new ShareDialog(this);
            ((TextView) findViewById(R.id.prfInstructionBig)).setText(referralCountry.prfInstructionBig);
            ((TextView) findViewById(R.id.prfDescription)).setText(referralCountry.prfDescription);
            ((TextView) findViewById(R.id.prfTips)).setText(referralCountry.prfTips);
        }
    }

    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.prf_toolbar);
        // Removes the toolbar's default start inset so the custom bar inflated into it lines up
        // with the screen edge.
        toolbar.setContentInsetsAbsolute(0,0);
        // With a parent given, inflate attaches the layout to the toolbar and returns the toolbar,
        // so the lookups below search its new children.
        View view = LayoutInflater.from(this).inflate(R.layout.actionbar_edit_profile, toolbar);
        ((TextView)view.findViewById(R.id.tvTitle)).setText(referralCountry.prfInstructionSmall);
        view.findViewById(R.id.ibBack).setOnClickListener(new PRFBackClickListener(this));
    }

    public void fetchReferralCode() {
        // Requested whether or not a code is stored, so a user without one gets it here.
        PassengerAPI.getInstance().getReferralCode();
    }

    /**
     * Leaves referralCountry unchanged when the country code or the cached feature JSON is empty,
     * when the response has no referral entry, or when it has none for this country. The
     * preference is read again for parsing, and the emptiness check applies to the first read.
     */
    private void loadReferralCountry() {
        String featureJson = PreferenceHelper.getFeatureApiResponse(this);
        String countryCode = LocationProvider.getInstance().getCountryCode();
        if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(featureJson)) {
            return;
        }

        FeatureReferral referral = FeatureResponse.getFeatureReferral(PreferenceHelper.getFeatureApiResponse(this));
        if (referral != null) {
            FeatureReferral.FeatureReferralCountry country = referral.getCountryReferralCountry(countryCode);
            if (country != null) {
                this.referralCountry = country;
            }
        }
    }

    /**
     * Dispatches on the view id. Each share path checks the code and country again, because the
     * code is still empty when none was stored and the fetch has not yet returned.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.closeButton:
                finish();
                break;

            case R.id.prf_facebookshare_button:
                if (TextUtils.isEmpty(promoCode) || referralCountry == null) {
                    return;
                }

                String currentFlavor = FlavorLookup.getCurrentFlavor().getDisplayName();

                // When the dialog cannot show link content, the tap is ignored without any
                // message.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentTitle(currentFlavor)
                        .setContentDescription(referralCountry.prfDescription)
                        .setContentUrl(Uri.parse(referralCountry.url + promoCode))
                        .build();
                    shareDialog.show(content);
                }
                break;

            case R.id.prf_message_button:
                if (!TextUtils.isEmpty(promoCode) && referralCountry != null) {
                    PRFShareListActivity.start(PRFActivity.this, promoCode);
                }
                break;

            case R.id.prf_copy_button:
                if (!TextUtils.isEmpty(promoCode) && referralCountry != null) {
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // The clip label reuses the toast string, and the copied text is the same
                    // URL-plus-code link the Facebook share uses.
                    ClipData clipData = ClipData.newPlainText(getString(R.string.copied_to_clipboard),
                        referralCountry.url + promoCode);
                    clipboardManager.setPrimaryClip(clipData);

                    Toast.makeText(this, getString(R.string.copied_to_clipboard), Toast.LENGTH_LONG).show();
                    AnalyticsTracker.getInstance().referralCopyCode(UserPrefs2.getInstance().getFormattedPhone());
                }

                break;

            default:
                break;
        }
    }

    @Override
    protected String getScreenName() {
        return PRFActivity.class.getSimpleName();
    }

    @Override
    protected Object createEventSubscriber() {
        // The receiver holds the activity only through a weak reference, so a pending response
        // does not keep a closed screen from being collected.
        return new ReferralCodeReceiver(PRFActivity.this);
    }

    private static final class ReferralCodeReceiver {

        private final WeakReference<PRFActivity> activityRef;

        public ReferralCodeReceiver(PRFActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Subscribe
        public void getReferralCode(GetReferralCodeResponse resp) {
            PRFActivity activity = activityRef.get();
            // Responses are dropped once the activity is collected or no longer alive, and null
            // or failed responses are ignored, so a failure keeps the stored code.
            if (activity == null || !activity.isActivityAlive() || resp == null || !resp.isSuccess()) {
                return;
            }

            // Persisted first so later screens and later launches start from the new code, then
            // copied into the field that onClick reads.
            PreferenceHelper.setUserPromoCode(activity, resp.getCode());
            activity.promoCode = resp.getCode();
        }
    }
}
