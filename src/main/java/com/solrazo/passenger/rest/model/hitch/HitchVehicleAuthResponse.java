/*
 * Adds only a string constant to the inherited status and message fields.
 */
package com.solrazo.passenger.rest.model.hitch;

public class HitchVehicleAuthResponse extends DefaultHitchResponse {
    public static final String HTTP_MESSAGE_CODE_INVALID_REFERRAL_CODE = "401";
}
