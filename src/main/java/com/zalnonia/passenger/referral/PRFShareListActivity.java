/*
 * Lists the sharing channels configured for the user's country and sends the referral link through
 * the one tapped. onCreate registers the WeChat client, reads the promo code from the launching
 * intent and loads this country's settings from the cached feature response, finishing when none
 * match. Otherwise it lays out the configured channel names as icons, two per row. A tap on a
 * channel that is not available does nothing. Any other tap goes to a channel-specific method that
 * combines the country's message, URL and promo code, and is then reported to analytics.
 */
package com.zalnonia.passenger.referral;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.grabbike.passenger.R;
import com.solrazo.passenger.BuildConfigValues;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.location.LocationProvider;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.solrazo.passenger.prefs.UserPrefs2;
import com.solrazo.passenger.rest.model.features.FeatureReferral;
import com.solrazo.passenger.rest.model.features.FeatureResponse;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.zalnonia.passenger.BaseActivity;
import com.zalnonia.passenger.referral.view.OnItemClickListener;
import com.zalnonia.passenger.referral.view.ReferralShareItemView;
import com.zalnonia.passenger.utils.SupportUtils;

import java.util.ArrayList;

public class PRFShareListActivity extends BaseActivity implements OnItemClickListener {

    private static final String TAG = PRFShareListActivity.class.getSimpleName();

    private FeatureReferral.FeatureReferralCountry referralCountry;
    private String promoCode;
    private LinearLayout shareContainer;
    private ArrayList<String> shareTargets;
    /**
     * Created in onCreate before the icons are laid out, because isChannelAvailable asks it
     * whether WeChat is installed while setting each icon's opacity.
     */
    private IWXAPI shareClient;

    public static void start(Activity parentActivity, String promoCode) {
        Intent i = new Intent(parentActivity, PRFShareListActivity.class);
        // The key must match the one onCreate reads. PRFActivity only starts this screen with a
        // non-empty code.
        i.putExtra("PRF_PROMOCODE_KEY", promoCode);
        parentActivity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prf_list);

        shareClient = WXAPIFactory.createWXAPI(PRFShareListActivity.this, BuildConfigValues.wechatAppId, true);
        shareClient.registerApp(BuildConfigValues.wechatAppId);

        shareContainer = (LinearLayout) findViewById(R.id.linearlayout_promo_share);

        promoCode = getIntent().getStringExtra("PRF_PROMOCODE_KEY");
        findViewById(R.id.closeButton).setOnClickListener(new ShareListCloseListener(this));

        loadReferralCountry();

        if (referralCountry == null) {
            finish();
            return;
        }

        // Holds channel names from the server config. Names that ShareChannel does not recognise
        // become UNKNOWN items.
        shareTargets = referralCountry.shareTo;
        populateShareItems();
    }

    @Override
    protected String getScreenName() {
        return PRFShareListActivity.class.getSimpleName();
    }

    @Override
    protected Object createEventSubscriber() {
        return null;
    }

    /**
     * Populates the share channel icons, two per row
     */
    public void populateShareItems() {
        if (shareTargets == null || shareContainer == null) {
            return;
        }

        LayoutInflater inflater = getLayoutInflater();
        // Dividing by 2.0 avoids integer division. With 5 targets, ceil(2.5) gives 3 rows, where
        // integer division would give 2 and drop the fifth channel.
        int rows = (int) Math.ceil(shareTargets.size() / 2.0);

        for (int rowX = 0; rowX < rows; rowX++) {
            LinearLayout newLL = new LinearLayout(PRFShareListActivity.this);
            newLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            for (int rowY = 0; rowY < 2; rowY++) {
                // Ends the last row early when the count is odd. With 5 targets, row 2 adds index
                // 4 and then stops at index 5.
                if ((rowX * 2) + rowY >= shareTargets.size()) {
                    break;
                }

                ShareChannel channel = ShareChannel.fromName(shareTargets.get((rowX * 2) + rowY));
                ReferralShareItemView itemView = (ReferralShareItemView) inflater.inflate(R.layout.view_item_promoshare, newLL, false);
                itemView.item = channel;
                itemView.listener = this;
                itemView.initViews();
                // Converts 100 dp to pixels for this screen's density, so items keep the same
                // physical width. The margins set below are raw pixels.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(20, 30, 20, 30);
                itemView.setLayoutParams(params);
                itemView.icon.setImageDrawable(getResources().getDrawable(channel.getIconRes()));
                itemView.label.setText(getString(channel.getLabelRes()));
                // Unavailable channels are shown at half opacity rather than hidden, and
                // onItemClick ignores taps on them.
                itemView.setAlpha(isChannelAvailable(channel) ? 1.0f : 0.5f);
                newLL.addView(itemView);
            }
            shareContainer.addView(newLL);
        }
    }

    /**
     * Same lookup as in PRFActivity. referralCountry stays null on an empty country code, empty
     * cached JSON, or when no entry exists for the country.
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

    @Override
    public void onItemClick(ShareChannel channel) {
        if (!isChannelAvailable(channel)) {
            return;
        }

        switch (channel) {
            case FB_MESSANGER:
                shareViaFacebook();
                break;

            case LINE:
                shareViaLine();
                break;

            case PHONEBOOK:
                shareViaSms();
                break;

            case WECHAT:
                shareViaWeChat();
                break;

            case WHATSAPP:
                shareViaWhatsApp();
                break;

            case VIBER:
                shareViaViber();
                break;

            default:
                break;
        }

        AnalyticsTracker.getInstance().referralShare(UserPrefs2.getInstance().getFormattedPhone(), channel.ordinal());
    }

    /**
     * Sends only the link through Messenger, without the country message the other channels
     * include.
     */
    public void shareViaFacebook() {
        ShareLinkContent content = new ShareLinkContent.Builder()
            .setContentUrl(Uri.parse(referralCountry.url + promoCode))
            .build();
        MessageDialog.show(this, content);
    }

    public void shareViaLine() {
        if (isPackageInstalled("jp.naver.line.android")) {
            try {
                Intent lineIntent = new Intent();
                lineIntent.setAction(Intent.ACTION_SEND);
                // Text is the country message, a space, then the URL with the promo code appended.
                lineIntent.putExtra(Intent.EXTRA_TEXT, referralCountry.message + " " + referralCountry.url + promoCode);
                lineIntent.setType("text/plain");
                lineIntent.setPackage("jp.naver.line.android");
                startActivity(lineIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            openPlayStore("jp.naver.line.android");
        }
    }

    public void shareViaSms() {
        String message = referralCountry.message + " " + referralCountry.url + promoCode;
        // ACTION_VIEW on a bare "sms:" URI opens a messaging app with the body filled in and no
        // recipient. The resolveActivity check skips the share on devices with no such app,
        // instead of letting startActivity throw.
        Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
        smsIntent.putExtra("sms_body", message);
        smsIntent.setData(Uri.parse("sms:"));
        if (smsIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(smsIntent);
        }
    }

    public void shareViaWeChat() {
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = referralCountry.url + promoCode;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webPage;
        msg.description = referralCountry.message;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time gives each request a distinct transaction id. The link goes in
        // webpageUrl and the country message in the description.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        shareClient.sendReq(req);
    }

    public void shareViaWhatsApp() {
        if (isPackageInstalled("com.whatsapp")) {
            Intent whatsapp = new Intent();
            whatsapp.setAction(Intent.ACTION_SEND);
            whatsapp.putExtra(Intent.EXTRA_TEXT, referralCountry.message + " " + referralCountry.url + promoCode);
            whatsapp.setType("text/plain");
            whatsapp.setPackage("com.whatsapp");
            startActivity(whatsapp);
        } else {
            openPlayStore("com.whatsapp");
        }
    }

    public void shareViaViber() {
        if (isPackageInstalled("com.viber.voip")) {
            Intent viber = new Intent();
            viber.setAction(Intent.ACTION_SEND);
            viber.putExtra(Intent.EXTRA_TEXT, referralCountry.message + " " + referralCountry.url + promoCode);
            viber.setType("text/plain");
            viber.setPackage("com.viber.voip");
            startActivity(viber);
        } else {
            openPlayStore("com.viber.voip");
        }
    }

    /**
     * Returns false for UNKNOWN and for any channel not listed. PHONEBOOK is always offered, since
     * shareViaSms checks for a handler when it sends.
     */
    public boolean isChannelAvailable(ShareChannel channel) {
        boolean isAvailable = false;
        switch (channel) {
            case FB_MESSANGER:
                isAvailable = SupportUtils.isPackageInstalled(this, "com.facebook.orca");
                break;

            case WHATSAPP:
                isAvailable = SupportUtils.isPackageInstalled(this, "com.whatsapp");
                break;

            case LINE:
                isAvailable = SupportUtils.isPackageInstalled(this, "jp.naver.line.android");
                break;

            case PHONEBOOK:
                isAvailable = true;
                break;

            case WECHAT:
                isAvailable = shareClient.isWXAppInstalled();
                break;

            case VIBER:
                isAvailable = SupportUtils.isPackageInstalled(this, "com.viber.voip");
                break;

            case UNKNOWN:
                break;

            default:
                break;
        }

        return isAvailable;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is the only "not installed" signal used here.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        boolean isInstalled;

        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        return isInstalled;
    }

    /**
     * The market scheme opens the store app. When no app handles it, the same details page is
     * opened over https in whatever handles web links.
     */
    private void openPlayStore(String packageId) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id=" + packageId));
            startActivity(intent);
        }
    }
}
