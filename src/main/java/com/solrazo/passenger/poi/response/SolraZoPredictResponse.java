package com.solrazo.passenger.poi.response;

import com.solrazo.passenger.poi.model.SolraZoPOI;

import java.util.List;

/**
 * Predicted SolraZoPOI entries plus the inherited uuid. The list is null until set.
 */
public class SolraZoPredictResponse extends DefaultSolraZoPOIResponse {

    private List<SolraZoPOI> result;

    public final List<SolraZoPOI> getResult() {
        return result;
    }

    public final void setResult(List<SolraZoPOI> result) {
        this.result = result;
    }

}
