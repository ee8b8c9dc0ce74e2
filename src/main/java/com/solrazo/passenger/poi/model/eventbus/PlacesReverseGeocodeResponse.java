/*
 * Carries a reverse-geocoded PointOfInterest together with the request that produced it and the
 * API type, on top of the inherited uuid. The fields are plain holders filled by whoever builds
 * the response.
 */
package com.solrazo.passenger.poi.model.eventbus;

import com.solrazo.passenger.model.PointOfInterest;
import com.solrazo.passenger.poi.PlacesAPIType;
import com.solrazo.passenger.poi.model.PlacesAPIRequest;
import com.solrazo.passenger.poi.response.DefaultSolraZoPOIResponse;

public class PlacesReverseGeocodeResponse extends DefaultSolraZoPOIResponse {

    private PlacesAPIRequest request;
    private PlacesAPIType type;

    private PointOfInterest pointOfInterest;

    /**
     * Never returns null: an unset type reads as PlacesAPIType.UNKNOWN, while the field itself
     * stays null.
     */
    public final PlacesAPIType getType() {
        return type == null ? PlacesAPIType.UNKNOWN : type;
    }

    public final void setType(PlacesAPIType type) {
        this.type = type;
    }

    public final PointOfInterest getPointOfInterest() {
        return pointOfInterest;
    }

    public final void setPointOfInterest(PointOfInterest pointOfInterest) {
        this.pointOfInterest = pointOfInterest;
    }

    public PlacesAPIRequest getRequest() {
        return request;
    }

    public void setRequest(PlacesAPIRequest request) {
        this.request = request;
    }

}
