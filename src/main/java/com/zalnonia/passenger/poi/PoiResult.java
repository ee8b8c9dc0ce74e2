/*
 * Holds a list of points of interest together with the request that produced it, so a loader can
 * return both as one result; the getters return the stored references.
 */
package com.zalnonia.passenger.poi;

import com.solrazo.passenger.model.PointOfInterest;
import com.solrazo.passenger.poi.model.PlacesAPIRequest;

import java.util.List;

public class PoiResult {
    List<PointOfInterest> places;
    PlacesAPIRequest request;

    public PoiResult(List<PointOfInterest> places, PlacesAPIRequest request) {
        this.places = places;
        this.request = request;
    }

    public List<PointOfInterest> getPlaces() {
        return places;
    }

    public PlacesAPIRequest getRequest() {
        return request;
    }
}
