/*
 * Wraps a single organization id and makes it Parcelable. writeToParcel writes the id as one
 * string, and the Parcel constructor, reached through CREATOR, reads it back. The no-argument
 * constructor leaves the id null until setId.
 */
package com.solrazo.passenger.rest.model.gw;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One organization of the passenger, as listed by GET profiles/organizations. Its id is what a
 * corporate booking sends as organization; parcelable so CorporateManager can keep it in a Bundle.
 */
public class Corporate implements Parcelable {

    private String id;

    public Corporate() {}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Corporate(Parcel in) {
        this.id = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added later must be written here and read in the Parcel constructor in the
        // same order, or unparcelled objects get shifted values.
        dest.writeString(this.id);
    }

    public static final Creator<Corporate> CREATOR = new Creator<Corporate>() {
        @Override
        public Corporate createFromParcel(Parcel source) {
            return new Corporate(source);
        }

        @Override
        public Corporate[] newArray(int size) {
            return new Corporate[size];
        }
    };
}
