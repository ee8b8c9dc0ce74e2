package com.solrazo.passenger.poi.model.eventbus;

import com.solrazo.passenger.poi.model.SolraZoPOI;
import com.solrazo.passenger.poi.response.DefaultSolraZoPOIResponse;

import java.util.List;

/**
 * Frequent places as SolraZoPOI entries, plus the inherited uuid. The list is null until set.
 */
public class PlacesFrequentlyResponse extends DefaultSolraZoPOIResponse {

    private List<SolraZoPOI> result;

    public final List<SolraZoPOI> getResult() {
        return result;
    }

    public final void setResult(List<SolraZoPOI> result) {
        this.result = result;
    }
}
