package com.solrazo.passenger.rest.model.hitch;

/**
 * Answer to PUT /plan/{id}; only the status is read.
 */
public class HitchCancelPlanResponse extends DefaultHitchResponse {
}
