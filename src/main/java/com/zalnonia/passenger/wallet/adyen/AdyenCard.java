/*
 * Holds card details as strings (number, holder name, CVC, expiry month and year, and a generation
 * time) with plain getters and setters, and renders itself as JSON through the shared plain Gson
 * instance.
 */
package com.zalnonia.passenger.wallet.adyen;

import com.solrazo.passenger.preferences.GsonHolder;

public class AdyenCard {

  private String number;
  /**
   * Defaults to "CardHolder", so a card whose setter is never called still carries a holder name.
   */
  private String holderName = "CardHolder";
  private String cvc;
  private String expiryMonth;
  private String expiryYear;
  private String generationtime;

  public void setNumber(String number) {
    this.number = number;
  }

  public String getNumber() {
    return number;
  }

  public void setHolderName(String holderName) {
    this.holderName = holderName;
  }

  public String getHolderName() {
    return holderName;
  }

  public void setCvc(String cvc) {
    this.cvc = cvc;
  }

  public String getCvc() {
    return cvc;
  }

  public void setExpiryMonth(String expiryMonth) {
    this.expiryMonth = expiryMonth;
  }

  public String getExpiryMonth() {
    return expiryMonth;
  }

  public void setExpiryYear(String expiryYear) {
    this.expiryYear = expiryYear;
  }

  public String getExpiryYear() {
    return expiryYear;
  }

  public void setGenerationtime(String generationtime) {
    this.generationtime = generationtime;
  }

  public String getGenerationtime() {
    return generationtime;
  }

  @Override
  public String toString() {
    // The JSON is built from this object's fields, so it includes the card number and CVC when
    // they are set.
    return GsonHolder.getPlainGson().toJson(this);
  }
}
