/*
 * Splits the 3D Secure screen into a view that shows HTML, opens the template and returns the
 * result, and a presenter that drives that view.
 */
package com.zalnonia.passenger.wallet.adyen;

import java.io.InputStream;

public interface AdyenContract {

  interface View2 {
    void loadHtml(String html);
    void returnResult(String result);
    InputStream openTemplateStream();
  }

  interface Presenter {
    void loadTemplate();

    void onPageFinished(String url);

    void buildChallenge(String md, String paRequest, String issuerUrl, String email);

    void onHtmlReceived(String html);
  }
}
