/*
 * Plain data holder read through getters, where only pickUp and dropOff have setters. The implicit
 * constructor leaves every object field null and amount 0.
 */
package com.solrazo.passenger.model;

import java.util.Date;

/**
 * One unpaid booking from GET v1/booking/failedpayment/search/: amount and currency, the card it
 * was charged to (type, last digits in refNumber, paymentTypeID) and when. pickUp and dropOff are
 * not filled by the server; CashlessManager copies them from the local booking with bookingCode.
 */
public class FailedPayment {

    private String bookingCode;
    private String currency;
    /**
     * A primitive double, so the amount is never null; show it together with currency.
     */
    private double amount;
    private String paymentTypeID;
    private String type;
    private String refNumber;
    /**
     * getCreated returns this Date object itself, not a copy, so changing it changes the record.
     */
    private Date created;
    private String pickUp;
    private String dropOff;

    public String getBookingCode() {
        return bookingCode;
    }

    public String getCurrency() {
        return currency;
    }

    public double getAmount() {
        return amount;
    }

    public String getPaymentTypeID() {
        return paymentTypeID;
    }

    public String getType() {
        return type;
    }

    public String getRefNumber() {
        return refNumber;
    }

    public Date getCreated() {
        return created;
    }

    public String getPickUp() {
        return pickUp;
    }

    public void setPickUp(String pickUp) {
        this.pickUp = pickUp;
    }

    public String getDropOff() {
        return dropOff;
    }

    public void setDropOff(String dropOff) {
        this.dropOff = dropOff;
    }
}
