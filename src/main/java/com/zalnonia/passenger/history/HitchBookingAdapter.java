/*
 * RecyclerView adapter for HitchBooking rows, built like BookingHistoryAdapter but with no date
 * headers: rows are inflated from item_hitch_booking_list and filled by HitchBookingViewHolder. It
 * keeps the owning HitchHistoryFragment and hands it to each holder, which uses it for strings and
 * to start the rating screen for a result. setBookings swaps the whole list and reports to the
 * listener whether it is now empty.
 */
package com.zalnonia.passenger.history;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.HitchBooking;

import java.util.Collections;
import java.util.List;

public class HitchBookingAdapter extends RecyclerView.Adapter<HitchBookingViewHolder> {
    private final LayoutInflater inflater;
    /**
     * Starts empty, so getItemCount returns 0 until the first setBookings call.
     */
    private List<HitchBooking> bookings = Collections.emptyList();
    private HitchHistoryFragment fragment;
    private OnFlagChangedListener listener;


    public HitchBookingAdapter(HitchHistoryFragment fragment) {
        this.fragment = fragment;
        // The inflater takes the fragment's context at construction, so the adapter must be built
        // once the fragment is attached; HitchHistoryFragment builds it in onViewCreated.
        inflater = LayoutInflater.from(fragment.getContext());
    }

    public void setListener(OnFlagChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return bookings == null ? 0 : bookings.size();
    }

    /**
     * Setter that can be used for adding or removing bookings from the model
     *
     * @param newBookings a list of bookings to show or null or emptyList to clear
     */
    public void setBookings(List<HitchBooking> newBookings) {
        // Null becomes the empty list; a non-null list is kept by reference, not copied.
        bookings = newBookings == null ? Collections.<HitchBooking>emptyList() : newBookings;
        notifyDataSetChanged();
        if (listener != null) {
            // True means empty: setBookings(null) or an empty list makes the listener show the
            // EmptyView.
            listener.onFlagChanged(getItemCount() == 0);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0L; // no ids supported
    }

    @Override
    public HitchBookingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newRowHolder(parent, viewType);
    }

    public HitchBookingViewHolder newRowHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.item_hitch_booking_list, parent, false);
        return new HitchBookingViewHolder(view, fragment);
    }

    public HitchBooking getBooking(int pos) {
        return bookings.get(pos);
    }

    @Override
    public void onBindViewHolder(HitchBookingViewHolder holder, int position) {
        bindRow(holder, position);
    }

    public void bindRow(HitchBookingViewHolder holder, int position) {
        final HitchBooking booking = getBooking(position);
        holder.bind(booking);
    }
}
