/*
 * Holds one favorite booking row. bind fills the pickup, drop-off, payment and taxi texts, and the
 * row's three buttons are routed through a single onClick by view id. The switch and trash buttons
 * change the bound booking and save it through BookingDao. The book button returns the booking as
 * the activity result and finishes the activity.
 */
package com.zalnonia.passenger.favorite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.db.dao.BookingDao;
import com.solrazo.passenger.model.Booking;

import org.apache.commons.lang3.text.WordUtils;

final class FavoriteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final View itemView;
    private final TextView pickupText;
    private final TextView dropoffText;
    private final TextView paymentText;
    private final TextView taxiText;
    private Booking booking;

    public FavoriteViewHolder(View itemView, boolean hasBookings) {
        super(itemView);
        this.itemView = itemView;
        pickupText = (TextView) itemView.findViewById(R.id.history_item_pickup);
        dropoffText = (TextView) itemView.findViewById(R.id.history_item_dropoff);
        paymentText = (TextView) itemView.findViewById(R.id.history_item_payment);
        taxiText = (TextView) itemView.findViewById(R.id.history_item_taxi);
        itemView.findViewById(R.id.history_item_trash).setOnClickListener(this);
        itemView.findViewById(R.id.history_item_switch).setOnClickListener(this);
        TextView button = (TextView) itemView.findViewById(R.id.history_item_book);
        // The book button is enabled only when hasBookings is false, that is, when no recent
        // active bookings were found.
        button.setEnabled(hasBookings ? false : true);
        button.setOnClickListener(this);
    }

    public void bind(Booking booking) {
        this.booking = booking;

        // The pickup location must be non-null, while a missing drop-off shows as an empty string.
        final String pickUp = booking.getPickUp().getAddress();
        final String dropOff = booking.getDropOff() == null ? "" : booking.getDropOff().getAddress();
        // With showReverse set, the two addresses swap rows, so the top line reads the drop-off.
        // Both are capitalised word by word, so "MAIN STREET" becomes "Main Street".
        pickupText.setText(booking.isShowReverse() ? WordUtils.capitalizeFully(dropOff) : WordUtils.capitalizeFully(pickUp));
        dropoffText.setText(booking.isShowReverse() ? WordUtils.capitalizeFully(pickUp) : WordUtils.capitalizeFully(dropOff));

        paymentText.setText(booking.isCashlessSelected() ? R.string.payments_method_card : R.string.payments_method_cash);

        taxiText.setText(booking.getRequestedTaxiTypeName());
    }

    private void returnBookingResult() {
        Context context = itemView.getContext();
        // Only an Activity context can carry a result; with any other context the click does
        // nothing. The booking goes back under the extra key "FavoriteActivity.FavBooking".
        if (context instanceof Activity) {
            Intent intent = new Intent();
            intent.putExtra("FavoriteActivity.FavBooking", booking);
            ((Activity)context).setResult(Activity.RESULT_OK, intent);
            ((Activity)context).finish();
        }
    }

    private void removeFavorite() {
        // A favorite is removed by clearing its flag and saving the booking back through insert2,
        // not by deleting it.
        booking.setFavorite(false);
        BookingDao.getInstance().insert2(booking);
    }

    private void toggleShowReverse() {
        booking.setShowReverse(!booking.isShowReverse());
        BookingDao.getInstance().insert2(booking);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.history_item_switch:
                toggleShowReverse();
                break;
            case R.id.history_item_trash:
                removeFavorite();
                break;
            case R.id.history_item_book:
                returnBookingResult();
                break;
            default:
                break;
        }
    }
}
