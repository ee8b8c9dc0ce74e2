/*
 * Routes a tap on a candidate row to the next screen. A booking whose status is PICKING_UP or
 * DROPPING_OFF opens the driver tracking screen. Any other booking opens the bid screen with the
 * whole list, the tapped position and the activity's plan.
 */
package com.zalnonia.passenger.hitch.candidate;

import com.solrazo.passenger.model.HitchBooking;
import com.solrazo.passenger.model.HitchBookingStateEnum;
import com.zalnonia.passenger.hitch.bid.HitchBidActivity;
import com.zalnonia.passenger.hitch.tracking.HitchDriverTrackingActivity;

import java.util.ArrayList;

class CandidateBookingClickListener implements CandidateListAdapter.OnCandidateClickListener {

    final HitchCandidateActivity activity;

    CandidateBookingClickListener(HitchCandidateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ArrayList<HitchBooking> bookings, int position) {
        // A null list, an out-of-range position or a null entry makes the tap do nothing instead
        // of throwing.
        if (bookings != null && position >= 0 && position < bookings.size()) {
            final HitchBooking booking = bookings.get(position);
            if (booking != null) {
                if (HitchBookingStateEnum.PICKING_UP == booking.getBookingStatus() ||
                        HitchBookingStateEnum.DROPPING_OFF == booking.getBookingStatus()) {
                    HitchDriverTrackingActivity.start(activity, booking, 1000);
                } else {
                    HitchBidActivity.start(activity, activity.plan, bookings, position, 1);
                }
            }
        }
    }

}
