/*
 * onCreate builds the screen in a fixed order: layout, title, back button, WebView settings, the
 * subclass's client, then optional cookie clearing. All of this happens before a subclass loads
 * its first page. getRequestHeaders gives subclasses the extra headers to send with a load.
 * onDestroy stops and destroys the WebView before the base teardown runs.
 */
package com.zalnonia.passenger;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalnonia.passenger.R;
import com.solrazo.passenger.preferences.HeaderUtils;
import com.solrazo.passenger.prefs.UserPrefs2;

import java.util.HashMap;
import java.util.Map;

/**
 * A screen with a title bar and one WebView. Subclasses supply the WebViewClient, the title and
 * whether cookies are cleared, then load their page into {@link #webView} after super.onCreate.
 */
public abstract class WebViewActivity extends BaseActivity implements View.OnClickListener {

    protected WebView webView;

    public abstract WebViewClient createWebViewClient();

    public abstract boolean shouldClearCookies();

    public abstract int getTitleResId();

    /**
     * No bus subscriber, so BaseActivity registers nothing for these screens.
     */
    @Override
    protected Object createEventSubscriber() {
        return null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide tvTitle, ibBack and webview; the lookups below assume all three
        // exist.
        setContentView(R.layout.activity_webview);

        TextView title = (TextView) findViewById(R.id.tvTitle);
        // A resource id of 0 means no title, which leaves the layout's own text.
        if (getTitleResId() != 0) {
            title.setText(getTitleResId());
        }
        findViewById(R.id.ibBack).setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(createWebViewClient());

        // Requested before any subclass load. On newer platforms the removal is asynchronous, and
        // no callback is passed.
        if (shouldClearCookies()) {
            removeAllCookies();
        }
    }

    private void removeAllCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // removeAllCookies with a callback exists from API 21; older versions use the synchronous
        // removeAllCookie.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }
    }

    /**
     * The headers sent with each page: the language always, and the session's Authorization
     * header when withAuth is set and a session exists.
     */
    public Map<String, String> getRequestHeaders(boolean withAuth) {
        // A new map is built on every call, so callers may add to it.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept-Language", HeaderUtils.getAcceptLanguage());
        if (withAuth) {
            String sessionId = UserPrefs2.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                headers.putAll(HeaderUtils.buildAuthHeaders(sessionId));
            }
        }
        return headers;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibBack) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // webView is null if onCreate did not reach the lookup. Loading is stopped before the
        // WebView is destroyed.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
