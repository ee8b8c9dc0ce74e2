package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' BitmapDescriptor (the served Maps library needs Google Play services
 * on a device): the image of a marker, a drawable resource id or 0 for the default pin.
 */
public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * The drawable resource id, or 0 for the default pin.
     */
    public int getResourceId() {
        // The real BitmapDescriptor exposes no resource id.
        return resourceId;
    }
}
