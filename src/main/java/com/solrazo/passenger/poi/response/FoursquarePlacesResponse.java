/*
 * Mirrors a nested shape where venues sit under a response object, so callers read
 * getResponse().getVenues(); either level may be null until set.
 */
package com.solrazo.passenger.poi.response;

import com.solrazo.passenger.poi.model.FoursquarePOI;

import java.util.List;

public class FoursquarePlacesResponse {

    public static final class Venue {
        private List<FoursquarePOI> venues;

        public final List<FoursquarePOI> getVenues() {
            return venues;
        }

        public final void setVenues(List<FoursquarePOI> venues) {
            this.venues = venues;
        }
    }

    private Venue response;

    public final Venue getResponse() {
        return response;
    }

    public final void setResponse(Venue response) {
        this.response = response;
    }

}
