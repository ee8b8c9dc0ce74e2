/*
 * Each row keeps six immutable values set once by a subclass constructor. The int id comes first
 * in the parcel, followed by the five strings, and the Parcel constructor reads them back in
 * exactly that order. Subclasses differ only in which values they fill and which view type they
 * report.
 */
package com.zalnonia.passenger.cancelbooking;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the cancel-booking list: the title (view type 0), a reason (1) or the comment (2).
 * Subclasses add no fields, so every row parcels the same six values.
 */
public abstract class ACancelBookingItem implements Parcelable {

    private final int id;
    private final String icon;
    private final String highlightedIcon;
    private final String text;
    private final String description;
    private final String hint;

    protected ACancelBookingItem(int id, String icon, String highlightedIcon, String text, String description, String hint) {
        this.id = id;
        this.icon = icon;
        this.highlightedIcon = highlightedIcon;
        this.text = text;
        this.description = description;
        this.hint = hint;
    }

    /**
     * Must read in the same order writeToParcel writes; reordering either side shifts every later
     * value into the wrong field.
     */
    protected ACancelBookingItem(Parcel in) {
        id = in.readInt();
        icon = in.readString();
        highlightedIcon = in.readString();
        text = in.readString();
        description = in.readString();
        hint = in.readString();
    }

    /**
     * Package-private, so only code in this package picks row layouts by it.
     */
    abstract int getViewType();

    public int getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getHighlightedIcon() {
        return highlightedIcon;
    }

    public String getText() {
        return text;
    }

    public String getDescription() {
        return description;
    }

    public String getHint() {
        return hint;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(icon);
        dest.writeString(highlightedIcon);
        dest.writeString(text);
        dest.writeString(description);
        dest.writeString(hint);
    }

    @Override
    public int describeContents() {
        // 0 means there are no file descriptors among the parcelled values.
        return 0;
    }
}
