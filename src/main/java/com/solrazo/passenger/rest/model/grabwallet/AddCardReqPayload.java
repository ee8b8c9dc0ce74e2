/*
 * Carries three strings, a publishable key, a public key and a generation time, and makes them
 * Parcelable so they can travel inside Android Parcels. writeToParcel and the Parcel constructor
 * use one field order, and CREATOR rebuilds instances through that constructor.
 */
package com.solrazo.passenger.rest.model.grabwallet;

import android.os.Parcel;
import android.os.Parcelable;

public class AddCardReqPayload implements Parcelable {

    private String publishableKey;
    private String publicKey;
    private String generateTime;

    public AddCardReqPayload() {}

    public void setPublishableKey(String publishableKey) {
        this.publishableKey = publishableKey;
    }

    public String getPublishableKey() {
        return publishableKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setGenerateTime(String generateTime){
        this.generateTime = generateTime;
    }

    public String getGenerateTime(){
        return generateTime;
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them; adding or reordering a
     * field means changing both together, or values land in the wrong fields.
     */
    public AddCardReqPayload(Parcel in) {
        this.publishableKey = in.readString();
        this.publicKey = in.readString();
        this.generateTime = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.publishableKey);
        dest.writeString(this.publicKey);
        dest.writeString(this.generateTime);
    }

    /**
     * Android looks up this public static CREATOR field to unparcel instances; newArray only
     * allocates an array of nulls of the given size.
     */
    public static final Creator<AddCardReqPayload> CREATOR = new Creator<AddCardReqPayload>() {
        @Override
        public AddCardReqPayload createFromParcel(Parcel source) {
            return new AddCardReqPayload(source);
        }

        @Override
        public AddCardReqPayload[] newArray(int size) {
            return new AddCardReqPayload[size];
        }
    };
}
