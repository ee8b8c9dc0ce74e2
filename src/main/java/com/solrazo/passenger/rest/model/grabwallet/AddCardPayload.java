/*
 * Holds the payload of an add-card result: the added CreditCard, a failed-payment flag and four
 * strings that supportsAdyen3D checks together. Every field is a plain getter and setter pair with
 * a no-argument constructor, so the object is filled field by field.
 */
package com.solrazo.passenger.rest.model.grabwallet;

import com.solrazo.passenger.model.CreditCard;

public class AddCardPayload {

    private CreditCard addedCardInfo;

    private boolean hasFailedPayment;
    private String md;
    private String paRequest;
    private String issuerUrl;
    private String urlInfo;

    public AddCardPayload() {}

    public void setAddedCardInfo(CreditCard addedCardInfo) {
        this.addedCardInfo = addedCardInfo;
    }

    public CreditCard getAddedCardInfo() {
        return addedCardInfo;
    }

    public void setHasFailedPayment(boolean hasFailedPayment) {
        this.hasFailedPayment = hasFailedPayment;
    }

    public boolean hasFailedPayment() {
        return hasFailedPayment;
    }

    public void setMd(String md) {
        this.md = md;
    }

    public String getMd() {
        return md;
    }

    public void setPaRequest(String paRequest) {
        this.paRequest = paRequest;
    }

    public String getPaRequest() {
        return paRequest;
    }

    public void setIssuerUrl(String issuerUrl) {
        this.issuerUrl = issuerUrl;
    }

    public String getIssuerUrl() {
        return issuerUrl;
    }

    public void setUrlInfo(String urlInfo) {
        this.urlInfo = urlInfo;
    }

    public String getUrlInfo() {
        return urlInfo;
    }

    /**
     * True only when all four of md, paRequest, issuerUrl and urlInfo are non-null and non-empty;
     * a single missing or empty one, such as urlInfo = "", makes it false. Neither
     * hasFailedPayment nor addedCardInfo affects the result.
     */
    public boolean supportsAdyen3D() {
        return md != null && !md.isEmpty() &&
                paRequest != null && !paRequest.isEmpty() &&
                issuerUrl != null && !issuerUrl.isEmpty() &&
                urlInfo != null && !urlInfo.isEmpty();
    }
}
