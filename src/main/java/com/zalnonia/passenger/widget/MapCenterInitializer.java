/*
 * Gives a starting map centre: the location provider's last fix when there is one, otherwise
 * DEFAULT_CENTER.
 */
package com.zalnonia.passenger.widget;

import android.location.Location;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.solrazo.passenger.location.LocationProvider;

/**
 * Picks where a map opens when the caller has no point of its own: the device's last known
 * location, else the centre of the home market (Singapore).
 */
public class MapCenterInitializer {

    static final LatLng DEFAULT_CENTER = new LatLng(1.2903, 103.8520);

    private final FragmentActivity activity;

    public MapCenterInitializer(FragmentActivity activity) {
        this.activity = activity;
    }

    public LatLng getCenter() {
        // A null result falls back to the fixed point; otherwise a new LatLng is built from the
        // fix's latitude and longitude on each call.
        Location location = LocationProvider.getInstance().getLastKnownLocation();
        if (location != null) {
            return new LatLng(location.getLatitude(), location.getLongitude());
        }
        return DEFAULT_CENTER;
    }
}
