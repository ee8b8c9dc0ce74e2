/*
 * Wallet card record read through getters, where only the primary flag can be set. It is written
 * to and read from a Parcel field by field in one fixed order.
 */
package com.solrazo.passenger.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One payment method of the wallet (GET v1/wallet/info/ methods, add-card addedCardInfo). refNumber
 * holds the card's last digits; userGroupID 0 is a personal card, any other value a company group.
 * Parcelable so CashlessManager can keep cards in a Bundle.
 */
public class CreditCard implements Parcelable {

    private String paymentTypeID;
    private String type;
    private String refNumber;
    private String expiryDate;
    private boolean isPrimary;
    private int userGroupID;

    /**
     * Leaves the fields at their defaults: strings null, isPrimary false and userGroupID 0, which
     * means a personal card.
     */
    public CreditCard() {}

    public String getPaymentTypeID() {
        return paymentTypeID;
    }

    public String getType() {
        return type;
    }

    /**
     * The card number as shown to the user, e.g. "**** 1234" (the same form as the failed-payment
     * label).
     */
    public String getHiddenRefNumber() {
        // A null refNumber stays null instead of becoming "**** null"; the prefix is always four
        // stars, whatever the length of the number.
        return refNumber == null ? null : "**** " + refNumber;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public boolean isPrimary() {
        return isPrimary;
    }

    /**
     * Changes the mark on this object only.
     */
    public void setPrimary(boolean isPrimary) {
        this.isPrimary = isPrimary;
    }

    public int getUserGroupID() {
        return userGroupID;
    }

    /**
     * Reads in the order writeToParcel writes: four strings, the flag as a byte, then the group
     * id. Any change must be made in both places.
     */
    protected CreditCard(Parcel in) {
        this.paymentTypeID = in.readString();
        this.type = in.readString();
        this.refNumber = in.readString();
        this.expiryDate = in.readString();
        this.isPrimary = in.readByte() != 0;
        this.userGroupID = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.paymentTypeID);
        dest.writeString(this.type);
        dest.writeString(this.refNumber);
        dest.writeString(this.expiryDate);
        // Stored as byte 1 or 0; the constructor treats any nonzero byte as true.
        dest.writeByte(this.isPrimary ? (byte) 1 : (byte) 0);
        dest.writeInt(this.userGroupID);
    }

    public static final Creator<CreditCard> CREATOR = new Creator<CreditCard>() {
        @Override
        public CreditCard createFromParcel(Parcel source) {
            return new CreditCard(source);
        }

        @Override
        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };
}
