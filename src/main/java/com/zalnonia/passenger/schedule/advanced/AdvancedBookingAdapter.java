/*
 * Feeds a RecyclerView with Booking rows. Each row is inflated from the advanced-booking row
 * layout and filled by AdvancedBookingViewHolder.bind. setBookings replaces the whole list, asks
 * the view to redraw every row, and then tells the ScheduleCallback whether the list is now empty.
 * The owning fragment uses that report to show or hide its empty view. The listener has to be set
 * before setBookings is called, or that report is skipped.
 */
package com.zalnonia.passenger.schedule.advanced;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.Booking;
import com.zalnonia.passenger.schedule.ScheduleCallback;

import java.util.Collections;
import java.util.List;

public class AdvancedBookingAdapter extends RecyclerView.Adapter<AdvancedBookingViewHolder> {

    private ScheduleCallback listener;
    private List<Booking> bookings = Collections.emptyList();
    final LayoutInflater inflater;

    public AdvancedBookingAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setListener(ScheduleCallback listener) {
        this.listener = listener;
    }

    /**
     * A null list is stored as an empty list, so the bookings field is never null after this. For
     * example, setBookings(null) gives 0 items and reports onScheduleChanged(true).
     */
    public void setBookings(List<Booking> bookings) {
        this.bookings = (bookings == null) ? Collections.<Booking>emptyList() : bookings;
        notifyDataSetChanged();
        if (listener != null) {
            listener.onScheduleChanged(getItemCount() == 0);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public AdvancedBookingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_booking_advanced, parent, false);
        return new AdvancedBookingViewHolder(view);
    }

    /**
     * Valid positions run from 0 to getItemCount()-1; any other value fails inside List.get.
     */
    public Booking getBooking(int position) {
        return bookings.get(position);
    }

    @Override
    public void onBindViewHolder(AdvancedBookingViewHolder bookingViewHolder, int position) {
        bookingViewHolder.bind(getBooking(position));
    }

    @Override
    public int getItemCount() {
        return bookings == null ? 0 : bookings.size();
    }

}
