/*
 * Exposes only the plan id string, read-only, on top of DefaultHitchResponse.
 */
package com.solrazo.passenger.rest.model.hitch;

/**
 * Answer to POST /plan: the id of the plan created.
 */
public class HitchCreatePlanResponse extends DefaultHitchResponse {

    private String id;

    public String getId() {
        return id;
    }
}
