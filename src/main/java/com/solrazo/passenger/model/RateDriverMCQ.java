/*
 * Read-only choice record with getters only, copied into and out of a Parcel as four strings in
 * one fixed order.
 */
package com.solrazo.passenger.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One improvement choice from GET mcq/improvement: its id (sent back in rateDriver's responseIds),
 * the text shown and the plain and highlighted icon URLs. Parcelable so the rating screen can keep
 * the list across a restart.
 */
public class RateDriverMCQ implements Parcelable {

    private String id;
    private String response;
    private String iconUrl;
    private String highlightedIconUrl;

    /**
     * The fields stay null until they are filled from JSON or from a Parcel.
     */
    public RateDriverMCQ() {}

    public String getId() {
        return id;
    }

    public String getResponse() {
        return response;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getHighlightedIconUrl() {
        return highlightedIconUrl;
    }

    /**
     * Reads the four strings in the order writeToParcel writes them; a field added on one side
     * must go at the same place on the other.
     */
    protected RateDriverMCQ(Parcel in) {
        this.id = in.readString();
        this.response = in.readString();
        this.iconUrl = in.readString();
        this.highlightedIconUrl = in.readString();
    }

    @Override
    public int describeContents() {
        // 0, because nothing in the parcel is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.response);
        dest.writeString(this.iconUrl);
        dest.writeString(this.highlightedIconUrl);
    }

    public static final Creator<RateDriverMCQ> CREATOR = new Creator<RateDriverMCQ>() {
        @Override
        public RateDriverMCQ createFromParcel(Parcel source) {
            return new RateDriverMCQ(source);
        }

        @Override
        public RateDriverMCQ[] newArray(int size) {
            // Creates an empty array of the requested size for Parcel to fill.
            return new RateDriverMCQ[size];
        }
    };
}
