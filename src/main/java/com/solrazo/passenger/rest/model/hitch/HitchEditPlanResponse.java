/*
 * Exposes only the plan id string, read-only, on top of DefaultHitchResponse.
 */
package com.solrazo.passenger.rest.model.hitch;

/**
 * Answer to POST /plan/{id}: the id of the plan edited.
 */
public class HitchEditPlanResponse extends DefaultHitchResponse {

    private String id;

    public String getId() {
        return id;
    }
}
