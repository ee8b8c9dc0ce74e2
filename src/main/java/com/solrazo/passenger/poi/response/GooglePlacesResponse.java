/*
 * Holds the list of GooglePOI results, which is null until set.
 */
package com.solrazo.passenger.poi.response;

import com.solrazo.passenger.poi.model.GooglePOI;

import java.util.List;

public class GooglePlacesResponse {

    private List<GooglePOI> results;

    public final List<GooglePOI> getResults() {
        return results;
    }

    public final void setResults(List<GooglePOI> results) {
        this.results = results;
    }

}
