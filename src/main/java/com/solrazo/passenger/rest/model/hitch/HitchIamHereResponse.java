/*
 * Wraps one booking beside the inherited status and messages; the booking stays null until set.
 */
package com.solrazo.passenger.rest.model.hitch;

import com.solrazo.passenger.model.HitchBooking;

public class HitchIamHereResponse extends DefaultHitchResponse {

	private HitchBooking booking;

	public HitchBooking getBooking() {
		return booking;
	}

	public void setBooking(HitchBooking booking) {
		this.booking = booking;
	}

}
