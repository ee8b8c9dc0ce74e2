/*
 * Copies the map's markers() into a new ArrayList, so tests can read or change the copy without
 * touching the list the map returned.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Test access to the markers the map stand-in keeps, in the order they were added.
 */
public final class StandInMarkers {
    private StandInMarkers() {
    }

    public static List<Marker> of(GoogleMap map) {
        return new ArrayList<Marker>(map.markers());
    }
}
