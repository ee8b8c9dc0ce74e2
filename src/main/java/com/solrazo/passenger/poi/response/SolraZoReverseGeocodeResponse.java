package com.solrazo.passenger.poi.response;

import com.solrazo.passenger.poi.model.SolraZoPOI;

/**
 * Holds a single SolraZoPOI rather than a list. It is null until set.
 */
public class SolraZoReverseGeocodeResponse extends DefaultSolraZoPOIResponse {

    private SolraZoPOI result;

    public final SolraZoPOI getResult() {
        return result;
    }

    public final void setResult(SolraZoPOI result) {
        this.result = result;
    }

}
