/*
 * Event carrying the search results one provider returned, together with the PlacesAPIRequest they
 * answer and the API that produced them. The responding code fills it through the setters.
 * Subscribers read it through getters that turn an unset type or list into UNKNOWN or an empty
 * list, so they need no null checks for those two.
 */
package com.solrazo.passenger.poi.model.eventbus;

import com.solrazo.passenger.poi.PlacesAPIType;
import com.solrazo.passenger.poi.model.AbstractPointOfInterest;
import com.solrazo.passenger.poi.model.PlacesAPIRequest;
import com.solrazo.passenger.poi.response.DefaultSolraZoPOIResponse;

import java.util.Collections;
import java.util.List;

/**
 * Search results from one provider, posted on the event bus with the request and API type they answer.
 */
public class PlacesSearchResponse extends DefaultSolraZoPOIResponse {

    /**
     * The request this event answers; subscribers can compare it with PlacesAPIRequest.equals
     * against the search they currently show and drop stale replies. Null until setRequest is
     * called.
     */
    private PlacesAPIRequest request;
    private PlacesAPIType type;

    private List<? extends AbstractPointOfInterest> pointOfInterestList;

    /**
     * Never returns null. An unset type reads as UNKNOWN.
     */
    public final PlacesAPIType getType() {
        return type == null ? PlacesAPIType.UNKNOWN : type;
    }

    public final void setType(PlacesAPIType type) {
        this.type = type;
    }

    /**
     * Never returns null: a failed or invalid call, which leaves the list unset, reads as empty.
     */
    public final List<? extends AbstractPointOfInterest> getPointOfInterestList() {
        if (pointOfInterestList == null) {
            return Collections.emptyList();
        }
        return pointOfInterestList;
    }

    public final void setPointOfInterestList(List<? extends AbstractPointOfInterest> pointOfInterestList) {
        this.pointOfInterestList = pointOfInterestList;
    }

    public PlacesAPIRequest getRequest() {
        return request;
    }

    public void setRequest(PlacesAPIRequest request) {
        this.request = request;
    }

}
