/*
 * Response to deleting a card, on top of DefaultResponse, describing a payment method: its type
 * ID, type, reference number, two extra reference strings, a primary flag and a card image string.
 * Each field is a plain getter and setter pair with no checks.
 */
package com.solrazo.passenger.rest.model.grabwallet;

import com.solrazo.passenger.rest.model.DefaultResponse;

public class DeleteCardResponse extends DefaultResponse {

    private String paymentTypeID;
    private String type;
    private String refNumber;
    private String refInfo1;
    private String refInfo2;
    /**
     * The field is named isPrimary while its accessors are setPrimary and isPrimary; field-based
     * mapping uses the field name.
     */
    private boolean isPrimary;
    private String cardImage;

    public void setPaymentTypeID(String id) {
        paymentTypeID = id;
    }

    public String getPaymentTypeID() {
        return paymentTypeID;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setRefNumber(String refNumber) {
        this.refNumber = refNumber;
    }

    public String getRefNumber() {
        return refNumber;
    }

    /**
     * refInfo1 and refInfo2 each have their own setter; each writes only its own field.
     */
    public void setRefInfo1(String refInfo) {
        this.refInfo1 = refInfo;
    }

    public String getRefInfo1() {
        return refInfo1;
    }

    public void setRefInfo2(String refInfo) {
        this.refInfo2 = refInfo;
    }

    public String getRefInfo2() {
        return refInfo2;
    }

    public void setPrimary(boolean isPrimary) {
        this.isPrimary = isPrimary;
    }

    public boolean isPrimary() {
        return isPrimary;
    }

    public void setCardImage(String cardImage) {
        this.cardImage = cardImage;
    }

    public String getCardImage() {
        return cardImage;
    }
}
