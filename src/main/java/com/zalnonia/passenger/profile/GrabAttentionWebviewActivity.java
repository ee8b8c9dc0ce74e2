/*
 * Web screen that opens a page under the API base URL with the session id as auth_token, using
 * GrabAttentionWebViewClient so followed links stay in the view. Back from a message page, a URL
 * ending in /message/ and digits, reloads the start page instead of closing. From any other page
 * the screen closes. Cookies are cleared, as shouldClearCookies returns true.
 */
package com.zalnonia.passenger.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;

import com.grabbike.passenger.R;
import com.solrazo.passenger.PassengerApplication2;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.solrazo.passenger.rest.GrabAttentionAPIConstant;
import com.zalnonia.passenger.WebViewActivity;

import org.apache.commons.lang3.StringEscapeUtils;

public class GrabAttentionWebviewActivity extends WebViewActivity {

    private final static String url = GrabAttentionAPIConstant.API_URL_BASE +
            "/passenger/passenger.html";
    /**
     * escapeJava leaves this pattern unchanged, since it has no quotes, backslashes or control
     * characters. It matches e.g. .../message/42.
     */
    private final static String messagePattern = StringEscapeUtils.escapeJava("^.+/message/[0-9]+$");

    public static Intent createIntent(Activity activity) {
        return new Intent(activity, GrabAttentionWebviewActivity.class);
    }

    @Override
    protected String getScreenName() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openTemplateStream();
    }

    private void openTemplateStream() {
        Uri.Builder urlBuilder = Uri.parse(url).buildUpon();
        // The URL is rebuilt on each call, so the current session id is read every time the start
        // page opens.
        urlBuilder.appendQueryParameter("auth_token", PreferenceHelper.getSessionId(this));
        // The tester parameter is appended only when PassengerApplication2.appEnabled is set.
        if (PassengerApplication2.appEnabled) {
            urlBuilder.appendQueryParameter("tester", String.valueOf(true)).build();
        }
        String finalUrl = urlBuilder.toString();
        webView.loadUrl(finalUrl, getRequestHeaders(true));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack: {
                onBackPressed();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The whole current URL must match, so a message page with a query string or a trailing
        // slash closes the screen instead.
        if (webView != null && webView.getUrl() != null && webView.getUrl().matches(messagePattern)) {
            openTemplateStream();
        } else {
            finish();
        }
    }

    @Override
    public WebViewClient createWebViewClient() {
        return new GrabAttentionWebViewClient(this);
    }

    @Override
    public boolean shouldClearCookies() {
        return true;
    }

    @Override
    public int getTitleResId() {
        return R.string.menu_notification;
    }
}
