/*
 * Lazily builds a PointOfInterest from a parsed place through the subclass's createPointOfInterest
 * and caches it on the first getPointOfInterest call. Coordinates passed to addReferrenceLatLng
 * are kept for subclasses and only matter if set before that first call.
 */
package com.solrazo.passenger.poi.model;

import com.solrazo.passenger.model.PointOfInterest;

public abstract class AbstractPointOfInterest {

    protected transient Double refLat;
    protected transient Double refLng;

    private transient PointOfInterest mPointOfInterest;

    public PointOfInterest getPointOfInterest() {
        if (mPointOfInterest == null) {
            mPointOfInterest = createPointOfInterest();
        }
        return mPointOfInterest;
    }

    public abstract PointOfInterest createPointOfInterest();

    public void addReferrenceLatLng(double latitude, double longtitude) {
        this.refLat = latitude;
        this.refLng = longtitude;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AbstractPointOfInterest [");
        // toString never triggers creation, so nothing is printed here before the first
        // getPointOfInterest call.
        if (mPointOfInterest != null) {
            builder.append("mPointOfInterest=");
            builder.append(mPointOfInterest);
        }
        builder.append("]");
        return builder.toString();
    }

}
