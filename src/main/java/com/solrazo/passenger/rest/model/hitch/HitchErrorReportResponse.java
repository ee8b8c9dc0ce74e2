/*
 * Adds nothing; only the inherited status, messages and request id apply.
 */
package com.solrazo.passenger.rest.model.hitch;

public class HitchErrorReportResponse extends DefaultHitchResponse {

}
