/*
 * Shows a web page full-screen in a WebView, under a toolbar whose title the caller chooses.
 * Callers open it with start, which packs the "url" and "title" extras. onCreate reads both back
 * and finishes at once if the intent or either extra is missing, so the screen never opens empty.
 * Links tapped inside the page are handled by TermsWebViewClient, which loads them into the same
 * WebView.
 */
package com.zalnonia.passenger.hitch.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.webkit.WebView;

import com.grabbike.passenger.R;
import com.zalnonia.passenger.BaseActivity;

public class HitchTermsAndConditionsActivity extends BaseActivity {

    private WebView webView;

    /**
     * Both extras must be non-missing keys, because onCreate closes the screen unless the bundle
     * contains both "url" and "title".
     */
    public static void start(Activity activity, String title, String url) {
        Intent i = new Intent(activity, HitchTermsAndConditionsActivity.class);
        Bundle b = new Bundle();
        b.putString("url", url);
        b.putString("title", title);
        i.putExtras(b);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hitch_terms_and_conditions);

        Intent i = getIntent();
        if (i == null) {
            finish();
        } else {
            Bundle b = i.getExtras();
            if (b != null && b.containsKey("url") && b.containsKey("title")) {
                webView = (WebView) findViewById(R.id.hitch_terms_and_conditions_webview);
                String url = b.getString("url");
                webView.loadUrl(url);
                // From here on, link taps inside the page go to TermsWebViewClient, which reloads
                // them in this same view.
                webView.setWebViewClient(new TermsWebViewClient(this));
                String title = b.getString("title");
                setupToolbar(title);
            } else {
                finish();
            }
        }
    }

    private void setupToolbar(String title) {
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.hitch_terms_and_conditions_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected Object createEventSubscriber() {
        return null;
    }

}
