/*
 * WebView client that, after each page load, reports the URL to the activity's presenter and then
 * runs JavaScript that passes the text of the page body to the bridge.
 */
package com.zalnonia.passenger.wallet.adyen;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrazo.passenger.preferences.Logger;

class PageLoadClient extends WebViewClient {

  final ValidateWebActivity activity;

  PageLoadClient(ValidateWebActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    Logger.debug(ValidateWebActivity.TAG, "onPageFinished " + url);
    // The URL is recorded before the script runs, so when the bridge delivers this page's text,
    // the presenter checks the callback against this URL.
    activity.presenter.onPageFinished(url);
    // Hand the page's body text to the JavaScript bridge.
    view.loadUrl("javascript:window." + ValidateWebActivity.JsBridge.class.getSimpleName()
            + "."
            + ValidateWebActivity.JsBridge.class.getDeclaredMethods()[0].getName()
            + "(document.getElementsByTagName('body')[0].innerText);");
  }
}
