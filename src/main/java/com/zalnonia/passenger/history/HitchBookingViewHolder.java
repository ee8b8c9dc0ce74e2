/*
 * Fills one hitch booking row from a HitchBooking: upper-cased pick-up time, capitalized addresses
 * that are blank when missing, fare with currency symbol, and a status badge chosen by showStatus.
 * The fragment passed in supplies localized strings and is the target for the rating screen
 * started from onClick. A tap on a completed or paying booking with a qualifying rating state
 * opens HitchPassengerTripRatedActivity with request code 101, the code
 * HitchHistoryFragment.onActivityResult reloads the list on.
 */
package com.zalnonia.passenger.history;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.HitchBooking;
import com.solrazo.passenger.model.HitchBookingStateEnum;
import com.solrazo.passenger.preferences.Logger;
import com.zalnonia.passenger.hitch.tracking.HitchPassengerTripRatedActivity;
import com.zalnonia.passenger.widget.ScrollingTextView;

import org.apache.commons.lang3.text.WordUtils;

final class HitchBookingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final String logTag = getClass().getSimpleName();
    private final TextView statusView;
    private final TextView timeView;
    private final TextView pickUpView;
    private final TextView dropOffView;
    private final TextView currencyView;
    private final TextView fareView;
    private HitchBooking booking;
    private HitchHistoryFragment fragment;

    public HitchBookingViewHolder(View itemView, HitchHistoryFragment fragment) {
        super(itemView);

        this.fragment = fragment;

        statusView = (TextView) itemView.findViewById(R.id.hitch_booking_list_item_status_view);
        timeView = (TextView) itemView.findViewById(R.id.hitch_booking_list_item_time);
        // Held as TextView but cast to ScrollingTextView, so the layout must use that widget for
        // these ids or the cast fails.
        pickUpView = (ScrollingTextView) itemView.findViewById(R.id.hitch_booking_pick_up_text);
        dropOffView = (ScrollingTextView) itemView.findViewById(R.id.hitch_booking_drop_off_text);
        currencyView = (TextView) itemView.findViewById(R.id.hitch_booking_list_item_currency_symbol);
        fareView = (TextView) itemView.findViewById(R.id.hitch_booking_list_item_fare);

        // The row layout has a name field that this list never shows.
        itemView.findViewById(R.id.hitch_booking_list_item_name).setVisibility(View.GONE);

        itemView.setOnClickListener(this);
    }

    public void bind(HitchBooking hitchBooking) {
        booking = hitchBooking;

        // toUpperCase without a locale follows the device's default locale rules.
        timeView.setText(booking.getFormattedPickUpTime().toUpperCase());

        // A missing pick-up or drop-off shows as an empty line instead of failing.
        pickUpView.setText(WordUtils.capitalizeFully(booking.getPickUp() != null ? booking.getPickUp().getAddress() : ""));
        dropOffView.setText(WordUtils.capitalizeFully(booking.getDropOff() != null ? booking.getDropOff().getAddress() : ""));
        fareView.setText(booking.getFormattedBookingFare());
        currencyView.setText(booking.getBookingCurrencySymbol());
        showStatus(booking.getBookingStatus());
    }

    public void showStatus(HitchBookingStateEnum bookingStatus) {
        // The three cancelled variants share one label; UNALLOCATED is shown as expired on the
        // cancelled background; WAITING, PICKING_UP and DROPPING_OFF hide the badge.
        switch (bookingStatus) {
            case CANCELLED_OPERATOR:
            case CANCELLED_DRIVER:
            case CANCELLED_PASSENGER: {
                statusView.setText(WordUtils.capitalize(fragment.getString(R.string.hitch_status_cancelled)));
                statusView.setBackgroundResource(R.drawable.box_cancelled);
                statusView.setVisibility(View.VISIBLE);
                break;
            }

            case UNALLOCATED: {
                statusView.setText(WordUtils.capitalize(fragment.getString(R.string.hitch_status_expired)));
                statusView.setBackgroundResource(R.drawable.box_cancelled);
                statusView.setVisibility(View.VISIBLE);
                break;
            }

            case COMPLETED: {
                statusView.setText(WordUtils.capitalize(fragment.getString(R.string.hitch_status_completed)));
                statusView.setBackgroundResource(R.drawable.box_completed);
                statusView.setVisibility(View.VISIBLE);
                break;
            }

            case PAYING: {
                statusView.setText(WordUtils.capitalize(fragment.getString(R.string.hitch_status_paying)));
                statusView.setBackgroundResource(R.drawable.box_paying);
                statusView.setVisibility(View.VISIBLE);
                break;
            }

            case WAITING:
            case PICKING_UP:
            case DROPPING_OFF: {
                statusView.setVisibility(View.GONE);
                break;
            }

            // Any other status leaves the badge text, background and visibility as the reused
            // holder last set them.
            default: {
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (booking != null) {
            // Logged before the switch so every tap on a bound row leaves a trace, whether or not
            // it opens anything.
            Logger.debug(logTag, "bookingStatus:" + booking.getBookingStatus());

            HitchBookingStateEnum bookingStatus = booking.getBookingStatus();

            switch (bookingStatus) {
                case COMPLETED:
                case PAYING: {
                    // The rating screen opens only when the rating state is non-null and equals 0
                    // or 2; any other value does nothing.
                    if (booking.getRatingState() != null && (booking.getRatingState().intValue() == 0 || booking.getRatingState().intValue() == 2)) {
                        // Passes the fragment and request code 101, the code
                        // HitchHistoryFragment.onActivityResult reloads the list on.
                        HitchPassengerTripRatedActivity.startForResult(fragment, booking, 101);
                    }

                    break;
                }

                default:
                    break;
            }
        }
    }
}
