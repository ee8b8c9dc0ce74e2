/*
 * Read-only journal entry with getters only; amount is a plain double paired with its currency
 * string.
 */
package com.solrazo.passenger.model;

/**
 * One entry of the driver's wallet, as listed by GET /user/wallet. Field names are the JSON keys.
 * type is one of EarnFromBooking, CashOutRequest, CashOutReject or PayRevoke; time is in seconds.
 */
public class HitchDriverWalletJournal {
  private String type;
  private String currency;
  private double amount;
  private long time;

  public String getType() {
    return type;
  }

  public String getCurrency() {
    return currency;
  }

  public double getAmount() {
    return amount;
  }

  /**
   * Seconds, so multiply by 1000 before building a java.util.Date.
   */
  public long getTime() {
    return time;
  }
}
