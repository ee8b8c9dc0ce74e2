/*
 * Shows one hitch booking as a list row and opens live driver tracking when the row is tapped. The
 * constructor looks up the row's views once and registers the holder as the row's click listener.
 * bind copies the booking's name, pick-up time, fare and addresses into those views and keeps the
 * booking for the click handler. The status badge's colour and text are chosen from the booking
 * status. A tap only acts on bookings that are picking up or dropping off.
 */
package com.zalnonia.passenger.hitch.rides;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.HitchBooking;
import com.solrazo.passenger.model.PointOfInterest;
import com.zalnonia.passenger.hitch.tracking.HitchDriverTrackingActivity;
import com.zalnonia.passenger.widget.ScrollingTextView;

public class HitchBookingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView nameView;
    private TextView timeView;
    private TextView currencySymbolView;
    private TextView fareView;
    private ScrollingTextView pickUpView;
    private ScrollingTextView dropOffView;
    private TextView statusView;

    /**
     * Last booking passed to bind. It is null until the first bind, so a tap before then does
     * nothing.
     */
    private HitchBooking booking;

    public HitchBookingViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        this.nameView = (TextView) itemView.findViewById(R.id.hitch_booking_list_item_name);
        this.timeView = (TextView) itemView.findViewById(R.id.hitch_booking_list_item_time);
        this.currencySymbolView = (TextView) itemView.findViewById(R.id.hitch_booking_list_item_currency_symbol);
        this.fareView = (TextView) itemView.findViewById(R.id.hitch_booking_list_item_fare);
        this.pickUpView = (ScrollingTextView) itemView.findViewById(R.id.hitch_booking_pick_up_text);
        this.dropOffView = (ScrollingTextView) itemView.findViewById(R.id.hitch_booking_drop_off_text);
        this.statusView = (TextView) itemView.findViewById(R.id.hitch_booking_list_item_status_view);
    }

    /**
     * A null booking is ignored, so the row keeps showing whatever it was last bound to.
     */
    public final void bind(HitchBooking booking) {
        if (booking != null) {
            this.booking = booking;

            nameView.setText(this.booking.getPassengerName());
            timeView.setText(booking.getFormattedPickUpTime().toUpperCase());
            currencySymbolView.setText(this.booking.getBookingCurrencySymbol());
            fareView.setText(this.booking.getFormattedDriverIncome());

            PointOfInterest pickUp = this.booking.getPickUp();
            PointOfInterest dropOff = this.booking.getDropOff();

            // A missing point of interest gives an empty string, so a reused row never keeps an
            // earlier booking's address.
            pickUpView.setText(pickUp != null ? pickUp.getAddress() : "");
            dropOffView.setText(dropOff != null ? dropOff.getAddress() : "");

            // Every branch sets visibility because rows are reused: a badge hidden by the default
            // case for one booking must be shown again when the row is bound to the next one.
            switch (booking.getBookingStatus()) {
                case CANCELLED_OPERATOR:
                case CANCELLED_DRIVER:
                case CANCELLED_PASSENGER:
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setBackgroundResource(R.drawable.box_cancelled);
                    statusView.setText(R.string.hitch_status_cancelled);
                    break;
                case PICKING_UP:
                case DROPPING_OFF:
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setBackgroundResource(R.drawable.box_current);
                    statusView.setText(R.string.hitch_status_confirmed);
                    break;
                case COMPLETED:
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setBackgroundResource(R.drawable.box_completed);
                    statusView.setText(R.string.hitch_status_completed);
                    break;
                case PAYING:
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setBackgroundResource(R.drawable.box_paying);
                    statusView.setText(R.string.hitch_status_paying);
                    break;
                default:
                    statusView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        final Context context = v.getContext();

        // The tracking screen is started for a result, which needs an Activity. A tap from any
        // other context, or before bind, does nothing.
        if (booking != null && context != null && context instanceof Activity) {
            // Only the two in-progress states open tracking; cancelled, completed, paying and any
            // other status ignore the tap.
            switch (booking.getBookingStatus()) {
                case PICKING_UP:
                case DROPPING_OFF:
                    // Start tracking
                    HitchDriverTrackingActivity.start((Activity) context, booking, 1001);
                    break;
            }
        }
    }
}
