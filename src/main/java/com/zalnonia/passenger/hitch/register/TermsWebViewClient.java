/*
 * Keeps navigation inside the WebView: every URL the page navigates to is loaded into the same
 * view, and returning true stops the system from handling it elsewhere.
 */
package com.zalnonia.passenger.hitch.register;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class TermsWebViewClient extends WebViewClient {
    final HitchTermsAndConditionsActivity activity;

    TermsWebViewClient(HitchTermsAndConditionsActivity hitchTermsAndConditionsActivity) {
        activity = hitchTermsAndConditionsActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
