/*
 * Shows the cashless payment management page in a WebView and lets PaymentWebViewClient choose
 * navigation through the package-private checks here. The WebView stays invisible until callCount,
 * which survives recreation, reaches 1 after the first finished page. Analytics are paused while
 * the screen lives, and destroying it makes CashlessManager fetch passenger features again, which
 * rebuilds its flags and cards.
 */
package com.zalnonia.passenger.cashless;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebViewClient;

import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.rest.GrabMoneyAPIConstant;
import com.zalnonia.passenger.WebViewActivity;

public class PaymentWebviewActivity extends WebViewActivity {
    static final String TAG = PaymentWebviewActivity.class.getSimpleName();
    private static final String CASHLESS_URL = GrabMoneyAPIConstant.API_URL_BASE + "/v1/passengers/self/cashless/";

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, PaymentWebviewActivity.class));
    }

    @Override
    protected String getScreenName() {
        return "PAYMENT_MANAGE";
    }

    int callCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored count above 0 shows the page at once instead of waiting for a load.
        callCount = savedInstanceState == null ? 0 : savedInstanceState.getInt("call_count", 0);
        webView.setVisibility(callCount == 0 ? View.INVISIBLE : View.VISIBLE);
        AnalyticsTracker.getInstance().pauseTracking();
        clearCookies();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("call_count", callCount);
        super.onSaveInstanceState(outState);
    }

    /**
     * Loads the cashless page with request headers, adding tester=true when CashlessManager's
     * debug flag is set.
     */
    final void clearCookies() {
        String url = CASHLESS_URL;
        if (CashlessManager.getInstance().getDebug()) {
            url = Uri.parse(CASHLESS_URL).buildUpon().appendQueryParameter("tester", String.valueOf(true)).build().toString();
        }
        webView.loadUrl(url, getRequestHeaders(true));
    }

    @Override
    protected void onDestroy() {
        CashlessManager.getInstance().fetchPassengerFeatures();
        AnalyticsTracker.getInstance().resumeTracking();
        super.onDestroy();
    }

    /**
     * While the WebView has history, back reloads the cashless page instead of stepping back; it
     * leaves the screen only when there is no history.
     */
    @Override
    public void onBackPressed() {
        if (webView == null || webView.canGoBack()) {
            clearCookies();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public WebViewClient createWebViewClient() {
        return new PaymentWebViewClient(this);
    }

    @Override
    public boolean shouldClearCookies() {
        return true;
    }

    /**
     * Skipped once the activity is no longer alive. Since the count only grows here, any counted
     * call makes the page visible.
     */
    final void incrementCallCount() {
        if (isActivityAlive()) {
            callCount++;
            webView.setVisibility(callCount == 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.title_payment;
    }

    void openExternalUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }

    /**
     * Boolean.parseBoolean accepts only "true" in any case, so openBrowser=1 or openBrowser=yes
     * stays in the WebView.
     */
    boolean shouldOpenInBrowser(String url) {
        boolean openBrowser = false;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String action = uri.getQueryParameter("openBrowser");
                if (!TextUtils.isEmpty(action)) {
                    openBrowser = Boolean.parseBoolean(action);
                }
            }
        }
        return openBrowser;
    }

    /**
     * Any non-empty closeModal value closes the screen, even "false".
     */
    boolean shouldCloseModal(String url) {
        boolean close = false;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                close = !TextUtils.isEmpty(uri.getQueryParameter("closeModal"));
            }
        }
        return close;
    }

    /**
     * As with closeModal, any non-empty action value counts.
     */
    final boolean isActionUrl(String url) {
        boolean action = false;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                action = !TextUtils.isEmpty(uri.getQueryParameter("action"));
            }
        }
        return action;
    }
}
