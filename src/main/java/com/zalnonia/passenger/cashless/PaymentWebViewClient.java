/*
 * Routes each link the payment page opens through the owning activity: it closes the screen,
 * reloads the cashless page, hands the link to an external app, or loads it in place, adding
 * request headers for API URLs. After each page finishes, it bumps the activity's call count and
 * clicks the first "item center pointer" element by script.
 */
package com.zalnonia.passenger.cashless;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.rest.GrabMoneyAPIConstant;

class PaymentWebViewClient extends WebViewClient {
    final PaymentWebviewActivity activity;

    PaymentWebViewClient(PaymentWebviewActivity activity) {
        this.activity = activity;
    }

    /**
     * Always returns true, so the WebView never navigates by itself. closeModal is checked first
     * and wins over action and openBrowser.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.debug(PaymentWebviewActivity.TAG, url);
        if (!TextUtils.isEmpty(url)) {
            if (activity.shouldCloseModal(url)) {
                activity.finish();
            } else if (activity.isActionUrl(url)) {
                // Resetting and then incrementing leaves the count at 1, so the page stays visible
                // while the cashless page reloads.
                activity.callCount = 0;
                activity.incrementCallCount();
                activity.clearCookies(); //reload the main payment page
            } else if (activity.shouldOpenInBrowser(url)) {
                activity.openExternalUrl(view.getContext(), url);
            } else if (isApiUrl(url)) {
                view.loadUrl(url, activity.getRequestHeaders(true));
            } else {
                view.loadUrl(url);
            }
        }
        return true;
    }

    /**
     * The base must end at a boundary: with base B, "B", "B/x" and "B?x" match but "Bx" does not.
     */
    private static boolean isApiUrl(String url) {
        String base = GrabMoneyAPIConstant.API_URL_BASE;
        if (!url.startsWith(base)) {
            return false;
        }
        if (url.length() == base.length() || base.endsWith("/")) {
            return true;
        }
        char next = url.charAt(base.length());
        return next == '/' || next == '?' || next == '#';
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Logger.debug(PaymentWebviewActivity.TAG, "finished " + url);
        activity.incrementCallCount();
        view.loadUrl("javascript:document.getElementsByClassName(\"item center pointer\")[0].click()");
        view.clearHistory();
    }
}
