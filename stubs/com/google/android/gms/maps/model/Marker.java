package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' Marker (the served Maps library needs Google Play services on a
 * device): a marker the stand-in GoogleMap keeps and draws. Its owner is told of each change so
 * the map view can redraw.
 */
public final class Marker {

    /**
     * Told when a marker changes or is removed.
     */
    public interface Owner {
        void onMarkerChanged(Marker marker);

        void onMarkerRemoved(Marker marker);
    }

    private final String id;
    private final Owner owner;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private boolean infoWindowShown;
    private final float anchorU;
    private final float anchorV;

    public Marker(String id, MarkerOptions options, Owner owner) {
        this.id = id;
        this.owner = owner;
        // No title is taken from the options, so it stays null until setTitle, unlike the real
        // marker built from MarkerOptions.title().
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        changed();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        changed();
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        changed();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        changed();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void remove() {
        if (owner != null) {
            owner.onMarkerRemoved(this);
        }
    }

    private void changed() {
        if (owner != null) {
            owner.onMarkerChanged(this);
        }
    }

    @Override
    public String toString() {
        return "Marker{id=" + id + ", position=" + position + ", title=" + title + "}";
    }
}
