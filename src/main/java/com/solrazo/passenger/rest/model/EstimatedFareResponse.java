/*
 * Fare estimate with lower and upper bounds and a currency symbol, a fixed-fare flag with a
 * signature, an estimated time, and surge and surcharge figures, next to the inherited status.
 * Every member is a plain field with a getter and setter.
 */
package com.solrazo.passenger.rest.model;

import java.math.BigDecimal;

public class EstimatedFareResponse extends DefaultResponse {

    private BigDecimal lowerBound;

    private BigDecimal upperBound;

    private String currencySymbol;

    /**
     * Starts false, so an estimate built without setting it is not fixed.
     */
    private boolean fixedFare = false;

    private String signature;

    /**
     * The primitive fields from here down read 0 or false when never set, unlike the BigDecimal
     * bounds, which read null.
     */
    private long estimatedTime;

    private boolean showSurgeNotice;

    private double surgeFactor;

    private double surcharges;

    public final BigDecimal getLowerBound() {
        return lowerBound;
    }

    public final void setLowerBound(BigDecimal lowerBound) {
        this.lowerBound = lowerBound;
    }

    public final BigDecimal getUpperBound() {
        return upperBound;
    }

    public final void setUpperBound(BigDecimal upperBound) {
        this.upperBound = upperBound;
    }

    public final String getCurrencySymbol() {
        return currencySymbol;
    }

    public final void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public final boolean isFixedFare() {
        return fixedFare;
    }

    /**
     * Unboxes its Boolean argument, so the argument must be non-null; a primitive boolean argument
     * picks the overload further down instead.
     */
    public final void setFixedFare(Boolean fixedFare) {
        this.fixedFare = fixedFare;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public long getEstimatedTime() {
        return estimatedTime;
    }

    public void setEstimatedTime(long estimatedTime) {
        this.estimatedTime = estimatedTime;
    }

    public void setFixedFare(boolean fixedFare) {
        this.fixedFare = fixedFare;
    }

    public boolean isShowSurgeNotice() {
        return showSurgeNotice;
    }

    public void setShowSurgeNotice(boolean showSurgeNotice) {
        this.showSurgeNotice = showSurgeNotice;
    }

    public double getSurgeFactor() {
        return surgeFactor;
    }

    public void setSurgeFactor(double surgeFactor) {
        this.surgeFactor = surgeFactor;
    }

    public double getSurcharges() {
        return surcharges;
    }

    public void setSurcharges(double surcharges) {
        this.surcharges = surcharges;
    }
}
