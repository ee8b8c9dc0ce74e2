/*
 * Screen that runs a 3D Secure challenge in a WebView and returns the outcome to its caller. start
 * packs the challenge fields into the intent. onCreate registers a JavaScript bridge, loads the
 * template from assets and asks the presenter to build the page. When the presenter sees the
 * callback page, returnResult puts that page's text under "result" and finishes with RESULT_OK.
 */
package com.zalnonia.passenger.wallet.adyen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import com.grabbike.passenger.R;
import com.zalnonia.passenger.WebViewActivity;

import java.io.IOException;
import java.io.InputStream;

public class ValidateWebActivity extends WebViewActivity implements AdyenContract.View2 {

  public static final String TAG = ValidateWebActivity.class.getSimpleName();

  AdyenContract.Presenter presenter;

  public static void start(Activity from, String md, String paRequest, String issuerUrl, String email, int requestCode) {
    // If any argument is empty, start returns silently, so no screen opens and no result ever
    // arrives for requestCode.
    if (TextUtils.isEmpty(md) || TextUtils.isEmpty(paRequest) || TextUtils.isEmpty(issuerUrl)  || TextUtils.isEmpty(email)) {
      return;
    }

    Intent intent = new Intent(from, ValidateWebActivity.class);
    // The email travels under the key "urlInfo"; onCreate reads it back under that same key.
    intent.putExtra("md", md)
            .putExtra("paRequest", paRequest)
            .putExtra("issuerUrl", issuerUrl)
            .putExtra("urlInfo", email);
    from.startActivityForResult(intent, requestCode);
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    presenter = new AdyenPresenter(this);
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    if (intent == null) {
      finish();
      return;
    }

    // Registered under the bridge's simple class name, which is the same name the script in
    // PageLoadClient calls.
    webView.addJavascriptInterface(new JsBridge(presenter), JsBridge.class.getSimpleName());

    // Must run before buildChallenge, which does nothing until the template is loaded.
    presenter.loadTemplate();
    String md = intent.getStringExtra("md");
    String paRequest = intent.getStringExtra("paRequest");
    String issuerUrl = intent.getStringExtra("issuerUrl");
    String email = intent.getStringExtra("urlInfo");
    presenter.buildChallenge(md, paRequest, issuerUrl, email);
  }

  @Override
  public void loadHtml(String html) {
    if (!isActivityAlive() || (TextUtils.isEmpty(html))) {
      return;
    }

    webView.loadData(html, "text/html", "utf-8");
  }

  @Override
  public WebViewClient createWebViewClient() {
    return new PageLoadClient(this);
  }

  @Override
  public InputStream openTemplateStream() {
    InputStream stream = null;
    try {
      // If opening fails, the stream stays null, readStream returns null and no challenge page is
      // built.
      stream = getAssets().open("adyen.html");
    } catch (IOException e) {
      e.printStackTrace();
    }

    return stream;
  }

  @Override
  public void returnResult(String result) {
    if (!isActivityAlive()) {
      return;
    }
    Intent data = new Intent();
    data.putExtra("result", result);
    // The caller receives RESULT_OK with the callback page's body text in the "result" extra.
    setResult(RESULT_OK, data);
    finish();
  }

  @Override
  public int getTitleResId() {
    return R.string.adyen;
  }

  @Override
  protected String getScreenName() {
    return null;
  }

  @Override
  public boolean shouldClearCookies() {
    return false;
  }

  /**
   * PageLoadClient calls the first method that getDeclaredMethods reports for this class, so
   * declaring only processHTML keeps that call pointed at it.
   */
  static class JsBridge {

    private AdyenContract.Presenter presenter;

    public JsBridge(AdyenContract.Presenter presenter) {
      this.presenter = presenter;
    }

    @JavascriptInterface
    public void processHTML(String html) {
      presenter.onHtmlReceived(html);
    }
  }
}
