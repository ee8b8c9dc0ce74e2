/*
 * Renders one HitchBooking row with its pickup time, addresses, fare and a status badge, and opens
 * a locating or tracking screen when the row is tapped. bind stores the booking for onClick and
 * sets the badge through updateStatus. The fragment passed in supplies the badge strings and is
 * the target of the started screens. Their results therefore reach
 * HitchBookingFragment.onActivityResult with the request codes it defines.
 */
package com.zalnonia.passenger.schedule.hitch;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.HitchBooking;
import com.solrazo.passenger.model.HitchBookingStateEnum;
import com.solrazo.passenger.preferences.Logger;
import com.zalnonia.passenger.hitch.locate.HitchPassengerLocatingActivity;
import com.zalnonia.passenger.hitch.tracking.HitchTrackingActivity;
import com.zalnonia.passenger.widget.ScrollingTextView;

import org.apache.commons.lang3.text.WordUtils;

final class HitchBookingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final String tag = getClass().getSimpleName();

    private final TextView statusView;
    private final TextView timeView;
    private final TextView pickUpView;
    private final TextView dropOffView;
    private final TextView currencyView;
    private final TextView fareView;
    private HitchBooking booking;
    private HitchBookingFragment fragment;

    public HitchBookingViewHolder(View itemView, HitchBookingFragment fragment) {
        super(itemView);
        this.fragment = fragment;

        this.statusView = (TextView) itemView.findViewById(R.id.hitch_booking_list_item_status_view);
        this.timeView = (TextView) itemView.findViewById(R.id.hitch_booking_list_item_time);
        this.pickUpView = (ScrollingTextView) itemView.findViewById(R.id.hitch_booking_pick_up_text);
        this.dropOffView = (ScrollingTextView) itemView.findViewById(R.id.hitch_booking_drop_off_text);
        this.currencyView = (TextView) itemView.findViewById(R.id.hitch_booking_list_item_currency_symbol);
        this.fareView = (TextView) itemView.findViewById(R.id.hitch_booking_list_item_fare);

        // the name is not shown in this list
        final View nameView = itemView.findViewById(R.id.hitch_booking_list_item_name);
        nameView.setVisibility(View.GONE);

        // The listener covers the whole row, so a tap anywhere in it runs onClick.
        itemView.setOnClickListener(this);
    }

    public void bind(HitchBooking booking) {
        this.booking = booking;

        // The formatted time is shown upper-cased; for example, "10:30 am" appears as "10:30 AM".
        this.timeView.setText(booking.getFormattedPickUpTime().toUpperCase());
        // A missing pickup or drop-off shows as an empty line instead of failing.
        pickUpView.setText(WordUtils.capitalizeFully(booking.getPickUp() != null ? booking.getPickUp().getAddress() : ""));
        dropOffView.setText(WordUtils.capitalizeFully(booking.getDropOff() != null ? booking.getDropOff().getAddress() : ""));
        fareView.setText(booking.getFormattedBookingFare());
        currencyView.setText(booking.getBookingCurrencySymbol());
        updateStatus(booking.getBookingStatus());
    }

    /**
     * Completed, cancelled, paying and unallocated bookings hide the badge. Waiting shows the
     * waiting badge, and picking up or dropping off shows the confirmed badge. The visible cases
     * set VISIBLE again because a recycled holder may have been hidden by an earlier bind.
     */
    public void updateStatus(HitchBookingStateEnum status) {
        switch (status) {
            case CANCELLED_OPERATOR:
            case CANCELLED_DRIVER:
            case CANCELLED_PASSENGER:
            case COMPLETED:
            case PAYING:
            case UNALLOCATED:
                statusView.setVisibility(View.GONE);
                break;
            case WAITING:
                statusView.setText(WordUtils.capitalize(fragment.getString(R.string.hitch_status_waiting)));
                statusView.setBackgroundResource(R.drawable.box_waiting);
                statusView.setVisibility(View.VISIBLE);
                break;
            case PICKING_UP:
            case DROPPING_OFF:
                statusView.setText(WordUtils.capitalize(fragment.getString(R.string.hitch_status_confirmed)));
                statusView.setBackgroundResource(R.drawable.box_current);
                statusView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // booking stays null until the first bind, and taps before that do nothing.
        if (booking != null) {
            Logger.debug(tag, "bookingStatus:" + booking.getBookingStatus());
            HitchBookingStateEnum bookingStatus = booking.getBookingStatus();
            // Rows come through showBookings' filter, so they are in one of these states. WAITING
            // opens the locating screen with the booking code and pickup time. The two active
            // states open tracking with the whole booking.
            switch (bookingStatus) {
                case WAITING:
                    HitchPassengerLocatingActivity.startForResult(fragment, booking.getBookingCode(), booking.getPickUpTime(), HitchBookingFragment.REQUEST_LOCATE_BOOKING);
                    break;
                case PICKING_UP:
                case DROPPING_OFF:
                    HitchTrackingActivity.launchForResult(fragment, booking, HitchBookingFragment.REQUEST_TRACKING);
                    break;
            }
        }
    }

}
