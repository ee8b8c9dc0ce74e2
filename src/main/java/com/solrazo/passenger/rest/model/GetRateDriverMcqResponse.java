/*
 * Carries a list of RateDriverMCQ items whose getter never returns null.
 */
package com.solrazo.passenger.rest.model;

import com.solrazo.passenger.model.RateDriverMCQ;

import java.util.ArrayList;

public class GetRateDriverMcqResponse extends DefaultResponse {

    private ArrayList<RateDriverMCQ> mcqList;

    public final ArrayList<RateDriverMCQ> getMcqList() {
        // Returns a new empty list that is not stored back, so later additions to it do not reach
        // this object.
        if (mcqList == null) {
            return new ArrayList<RateDriverMCQ>();
        } else {
            return mcqList;
        }
    }

    public final void setMcqList(ArrayList<RateDriverMCQ> mcqList) {
        this.mcqList = mcqList;
    }
}
