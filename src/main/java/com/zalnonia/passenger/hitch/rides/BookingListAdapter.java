/*
 * Feeds a list of hitch bookings to a RecyclerView, inflating one item_hitch_booking_list row per
 * booking and leaving the binding to HitchBookingViewHolder. setBookings replaces the whole list,
 * redraws it and reports through the optional ProgressListener whether the list is now empty.
 * BookingListFragment uses that report to toggle its empty view.
 */
package com.zalnonia.passenger.hitch.rides;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.HitchBooking;

import java.util.Collections;
import java.util.List;

/**
 * Booking list adapter
 */
public class BookingListAdapter extends RecyclerView.Adapter {

    private final LayoutInflater inflater;
    /**
     * Starts as an immutable empty list so counts work before any data arrives. setBookings then
     * keeps the caller's list reference itself.
     */
    private List<HitchBooking> bookings = Collections.emptyList();

    private ProgressListener emptyListener;

    public BookingListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setEmptyListener(final ProgressListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    public void setBookings(final List<HitchBooking> bookings) {
        // A null list is treated as empty. The listener is told after notifyDataSetChanged,
        // receiving true when there are zero items.
        this.bookings = bookings == null ? Collections.<HitchBooking>emptyList() : bookings;
        notifyDataSetChanged();

        if (emptyListener != null) {
            emptyListener.onProgressChanged(getItemCount() == 0);
        }
    }

    public HitchBookingViewHolder createBookingViewHolder(ViewGroup parent, int viewType) {
        View rootView = inflater.inflate(R.layout.item_hitch_booking_list, parent, false);
        HitchBookingViewHolder viewHolder = new HitchBookingViewHolder(rootView);
        return viewHolder;
    }

    /**
     * Returns null for a position past the end instead of throwing, and bindBooking passes that
     * null on to the holder.
     */
    public HitchBooking getBooking(int position) {
        return (bookings != null && bookings.size() > position) ? bookings.get(position) : null;
    }

    public void bindBooking(HitchBookingViewHolder holder, int position) {
        holder.bind(getBooking(position));
    }

    @Override
    public int getItemCount() {
        return bookings == null ? 0 : bookings.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBookingViewHolder(parent, viewType);
    }

    /**
     * The adapter is declared without a holder type, so the holder made by onCreateViewHolder is
     * cast back here.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBooking((HitchBookingViewHolder) holder, position);
    }
}
