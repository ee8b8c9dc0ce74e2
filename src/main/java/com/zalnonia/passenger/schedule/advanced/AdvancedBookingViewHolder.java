/*
 * Displays one Booking in a list row and opens the matching screen when the row is tapped. bind
 * stores the booking and fills in the header date, the pickup and drop-off addresses, the fare
 * range and the expense tag. onClick later reads that stored booking. The click listener sits on
 * the advanced_item view inside the row, and onClick acts only for that view id.
 */
package com.zalnonia.passenger.schedule.advanced;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.model.BookingStateEnum;
import com.solrazo.passenger.preferences.DateFormatter;
import com.zalnonia.passenger.profile.BookingDetailsActivity;

import org.apache.commons.lang3.text.WordUtils;

public class AdvancedBookingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Set by bind and null until the first bind; while it is null, clicks are ignored.
     */
    private Booking booking;

    private final TextView headerView;
    private final TextView pickupView;
    private final TextView dropoffView;
    private final TextView currencyView;
    private final TextView fareView;
    private final TextView tagView;

    public AdvancedBookingViewHolder(View itemView) {
        super(itemView);

        headerView = (TextView) itemView.findViewById(R.id.advanced_item_header);
        pickupView = (TextView) itemView.findViewById(R.id.history_item_pickup);
        dropoffView = (TextView) itemView.findViewById(R.id.history_item_dropoff);
        currencyView = (TextView) itemView.findViewById(R.id.advanced_currency);
        fareView = (TextView) itemView.findViewById(R.id.advanced_fare);
        tagView = (TextView) itemView.findViewById(R.id.tag_type);

        itemView.findViewById(R.id.advanced_item).setOnClickListener(this);
    }

    public void bind(Booking booking) {
        this.booking = booking;

        headerView.setText(DateFormatter.formatDateTimeShort(booking.getDateTime()));
        // capitalizeFully lowercases each word and then capitalizes its first letter, so "12 MAIN
        // street" shows as "12 Main Street".
        pickupView.setText(WordUtils.capitalizeFully(booking.getPickUp().getAddress()));
        currencyView.setText(booking.getCurrencySymbol());
        fareView.setText(formatFare(booking));

        // A booking without a drop-off shows the history_no_drop_off string instead, which goes
        // through the same capitalization.
        String dropOffAddress = (booking.getDropOff() == null)
                ? dropoffView.getContext().getResources().getString(R.string.history_no_drop_off)
                : booking.getDropOff().getAddress();
        dropoffView.setText(WordUtils.capitalizeFully(dropOffAddress));

        // TextUtils.equals accepts null, so a missing tag, or any value other than "BUSINESS",
        // shows the personal label.
        if(TextUtils.equals(booking.getExpenseTag(),"BUSINESS")){
            tagView.setText(itemView.getResources().getString(R.string.business));
        } else {
            tagView.setText(itemView.getResources().getString(R.string.personal));
        }
    }

    /**
     * Builds the fare text from the lower and upper fare. Equal bounds give one number (100 and
     * 100 give "100"). Different bounds give a range (120 and 150 give "120 - 150"). A zero in
     * either bound gives an empty string.
     */
    private String formatFare(Booking booking) {
        int lowerFare = booking.getFareLower();
        int higherFare = booking.getFareUpper();

        if (lowerFare != 0 && higherFare != 0) {

            if (lowerFare == higherFare) {
                return String.valueOf(lowerFare);
            } else {
                return String.valueOf(lowerFare) + " - " + String.valueOf(higherFare);
            }
        }
        return "";
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();

        if (booking != null && context != null) {
            switch (view.getId()) {
                case R.id.advanced_item:
                    // Only an Activity context can be finished or used to start the details
                    // screen; with any other context the tap does nothing.
                    if (context instanceof Activity) {
                        BookingStateEnum state = booking.getState();
                        // For PICKING_UP and DROPPING_OFF the host activity is finished; every
                        // other state opens BookingDetailsActivity for this booking id.
                        switch (state) {
                            case PICKING_UP:
                            case DROPPING_OFF:
                                ((Activity) context).finish();
                                break;
                            default:
                                Intent intent = BookingDetailsActivity.createIntent(context, booking.getBookingId());
                                context.startActivity(intent);
                                break;
                        }
                    }
                    break;
            }
        }
    }
}
