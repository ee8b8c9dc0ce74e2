/*
 * A tag is built either by the two factories or by setting id and displayName, and passes through
 * Parcels as an int followed by a string. Each factory call returns a new object. equals is not
 * overridden, so two personal tags are different objects under equals.
 */
package com.solrazo.passenger.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A booking tag: the personal tag or the default business tag (both id 0, told apart by name), or
 * one of the user's groups from the feature response. "PERSONAL" and "BUSINESS" are shown with localised labels.
 */
public class TagType implements Parcelable {
    private static final int PERSONAL_ID = 0;
    private static final int BUSINESS_ID = 0;

    private int id;
    private String displayName;

    public static TagType getPersonalTag() {
        TagType tag = new TagType();
        tag.setId(PERSONAL_ID);
        tag.setDisplayName("PERSONAL");
        return tag;
    }

    public static TagType getBusinessTag() {
        TagType tag = new TagType();
        tag.setId(BUSINESS_ID);
        tag.setDisplayName("BUSINESS");
        return tag;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // id goes first, then displayName; CREATOR reads them back in this order.
        out.writeInt(id);
        out.writeString(displayName);
    }

    public static final Creator<TagType> CREATOR = new Creator<TagType>() {
        @Override
        public TagType createFromParcel(Parcel in) {
            // Builds the tag through the setters, reading in the order writeToParcel wrote, so no
            // Parcel constructor is needed.
            TagType tag = new TagType();
            tag.setId(in.readInt());
            tag.setDisplayName(in.readString());
            return tag;
        }

        @Override
        public TagType[] newArray(int size) {
            return new TagType[size];
        }
    };
}
