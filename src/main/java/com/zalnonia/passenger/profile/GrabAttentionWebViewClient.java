/*
 * Keeps every non-empty link clicked in the web view loading in that same view. It passes true to
 * the activity's getRequestHeaders when the URL starts with the API base URL and false otherwise.
 */
package com.zalnonia.passenger.profile;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrazo.passenger.rest.GrabAttentionAPIConstant;

class GrabAttentionWebViewClient extends WebViewClient {

    final GrabAttentionWebviewActivity activity;
    GrabAttentionWebViewClient(GrabAttentionWebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith(GrabAttentionAPIConstant.API_URL_BASE)) {
                view.loadUrl(url, activity.getRequestHeaders(true));
            }
            else {
                view.loadUrl(url, activity.getRequestHeaders(false));
            }
        }
        // Returning true tells the WebView the load was handled here, so an empty URL loads
        // nothing.
        return true;
    }
}
