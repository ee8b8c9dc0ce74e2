/*
 * Fills an HTML template with 3D Secure challenge fields, hands the page to the view, and watches
 * later pages for a callback URL. loadTemplate must run before buildChallenge, because
 * buildChallenge returns early while the template is null or empty. buildChallenge also fixes the
 * callback URL. onPageFinished records each loaded URL, and onHtmlReceived passes page text to the
 * view as the result only when the last recorded URL equals that callback, ignoring case.
 */
package com.zalnonia.passenger.wallet.adyen;

import com.solrazo.passenger.rest.GrabWalletAPIConstant;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public class AdyenPresenter implements AdyenContract.Presenter {

  /**
   * Held weakly so the presenter does not keep the screen alive; each entry point fetches it and
   * returns if it is gone.
   */
  private WeakReference<AdyenContract.View2> view;
  private String challengeHtml;
  private String callbackUrl;
  private final String callbackBase = GrabWalletAPIConstant.getAddCardCallbackIssuer();
  private String currentUrl;

  // Template file for 3D secure authentication.
  private StringBuilder template;

  // 3DS validation result.
  private String result;

  public AdyenPresenter(AdyenContract.View2 view) {
    this.view = new WeakReference<>(view);
  }

  @Override
  public void loadTemplate() {
    AdyenContract.View2 view = this.view.get();
    if (view == null) {
      return;
    }

    setTemplate(readStream(view.openTemplateStream()));
  }

  /**
   * Reads the whole stream as UTF-8 and appends a newline after every line, so lines "a" and "b"
   * give "a\nb\n". A null stream or any exception yields null, which makes buildChallenge do
   * nothing.
   */
  private StringBuilder readStream(InputStream inputStream) {
    if (inputStream != null) {
      try {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        try {
          StringBuilder builder = new StringBuilder();
          String line = reader.readLine();
          while (line != null) {
            builder.append(line);
            builder.append("\n");
            line = reader.readLine();
          }
          return builder;
        } catch (FileNotFoundException e) {
            System.out.println(e.getMessage());
        } finally {
          reader.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return null;
  }

  @Override
  public void buildChallenge(String md, String paRequest, String issuerUrl, String email) {
    AdyenContract.View2 view = this.view.get();
    if (template == null || template.length() < 1 || view == null) {
      return;
    }

    // Each replace swaps every occurrence of a placeholder for literal text; String.replace throws
    // if any argument is null.
    String challengeBody = template.toString()
            .replace("${IssuerUrl}", issuerUrl)
            .replace("${MD}", md)
            .replace("${PaReq}", paRequest);

    // The email is appended directly to callbackBase, with no separator or encoding, and this
    // exact string is later compared with the loaded URLs.
    setCallbackUrl(callbackBase + email);
    challengeBody = challengeBody.replace("${TermUrl}", getCallbackUrl());
    challengeHtml = challengeBody;

    view.loadHtml(getChallengeHtml());
  }

  @Override
  public void onHtmlReceived(String html) {

    AdyenContract.View2 view = this.view.get();
    if (view == null) {
      return;
    }

    // Text from pages loaded before the callback, and blank text, is dropped, so only the callback
    // page's body becomes the result.
    if (isCallbackReached() && html != null && !html.isEmpty()) {
      setResult(html);
      view.returnResult(html);
    }
  }

  @Override
  public void onPageFinished(String url) {
    setCurrentUrl(url);
  }

  public void setCallbackUrl(String callbackUrl) {
    this.callbackUrl = callbackUrl;
  }

  public String getCallbackUrl() {
    return callbackUrl;
  }

  public void setCurrentUrl(String currentUrl) {
    this.currentUrl = currentUrl;
  }

  public String getCurrentUrl() {
    return currentUrl;
  }

  public void setTemplate(StringBuilder template) {
    this.template = template;
  }

  private boolean isCallbackReached() {
    String callback = getCallbackUrl();
    String url = getCurrentUrl();

    // Stays false until buildChallenge has set the callback, so no result can be returned before a
    // challenge is built.
    return callback != null && callback.equalsIgnoreCase(url);
  }

  public String getChallengeHtml() {
    return challengeHtml;
  }

  public void setResult(String result) {
    this.result = result;
  }
}
