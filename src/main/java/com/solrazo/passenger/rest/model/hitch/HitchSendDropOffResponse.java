/*
 * Wraps one booking beside the inherited status, messages and request id; the booking stays null
 * until it is set.
 */
package com.solrazo.passenger.rest.model.hitch;

import com.solrazo.passenger.model.HitchBooking;

public class HitchSendDropOffResponse extends DefaultHitchResponse {

    private HitchBooking booking;

    public HitchBooking getBooking() {
        return booking;
    }

    public void setBooking(HitchBooking booking) {
        this.booking = booking;
    }

}
