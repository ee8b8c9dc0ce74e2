package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' MarkerOptions (the served Maps library needs Google Play services on
 * a device).
 */
public final class MarkerOptions {
    /**
     * Only position, icon and anchor are kept; the real options also carry title, snippet,
     * visibility and more.
     */
    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorU = 0.5F;
    private float anchorV = 1.0F;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }
}
