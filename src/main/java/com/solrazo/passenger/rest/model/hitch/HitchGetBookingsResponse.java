/*
 * Wraps a list of bookings beside the inherited status and messages; the list is null, not empty,
 * until it is set.
 */
package com.solrazo.passenger.rest.model.hitch;

import com.solrazo.passenger.model.HitchBooking;

import java.util.List;

public class HitchGetBookingsResponse extends DefaultHitchResponse {

	private List<HitchBooking> bookings;

	public List<HitchBooking> getBookings() {
		return bookings;
	}

	public void setBookings( List<HitchBooking> bookings ) {
		this.bookings = bookings;
	}
	
	

}
