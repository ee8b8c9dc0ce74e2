/*
 * Holds a list of NearbyTaxiDriver entries and one TaxiType, next to the inherited status.
 */
package com.solrazo.passenger.rest.model;

import com.solrazo.passenger.model.TaxiType;

import java.util.ArrayList;
import java.util.List;

public class NearbyTaxiResponse extends DefaultResponse {

    private List<NearbyTaxiDriver> nearbyDriverList;

    private TaxiType taxiType;

    public final List<NearbyTaxiDriver> getNearbyDriverList() {
        // Never returns null: an absent list gives a new empty list on each call, and that list is
        // not stored.
        return nearbyDriverList == null ? new ArrayList<NearbyTaxiDriver>() : nearbyDriverList;
    }

    public final void setNearbyDriverList(List<NearbyTaxiDriver> nearbyDriverList) {
        this.nearbyDriverList = nearbyDriverList;
    }

    public TaxiType getTaxiType() {
        return taxiType;
    }

    public void setTaxiType(TaxiType taxiType) {
        this.taxiType = taxiType;
    }
}
