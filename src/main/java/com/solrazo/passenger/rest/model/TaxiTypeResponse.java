/*
 * Response carrying a list of taxi types. When the field is null, the getter returns a new empty
 * list, so callers never see null, but items added to that substitute list are not stored.
 */
package com.solrazo.passenger.rest.model;

import com.solrazo.passenger.model.TaxiType;

import java.util.ArrayList;
import java.util.List;

public class TaxiTypeResponse extends DefaultResponse {
    private List<TaxiType> taxiTypeList;

    public final List<TaxiType> getTaxiTypeList() {
        return taxiTypeList == null ? new ArrayList<TaxiType>() : taxiTypeList;
    }

    public final void setTaxiTypeList(List<TaxiType> taxiTypeList) {
        this.taxiTypeList = taxiTypeList;
    }
}
