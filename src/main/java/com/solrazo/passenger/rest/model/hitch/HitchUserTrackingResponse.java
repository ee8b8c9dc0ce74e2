/*
 * Adds a frequency with a getter only; it reads 0 unless assigned.
 */
package com.solrazo.passenger.rest.model.hitch;

public class HitchUserTrackingResponse extends DefaultHitchResponse {

    private long frequency;

    public long getFrequency () {
        return frequency;
    }


}
