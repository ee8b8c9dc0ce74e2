/*
 * RecyclerView adapter that shows a list of Booking rows, inflating each row from
 * row_booking_history and filling it through BookingHistoryViewHolder. setBookings replaces the
 * whole list, refreshes the view and tells the optional OnFlagChangedListener whether the list is
 * now empty. bindRow decides for each row whether to show a date header by comparing its date with
 * the row above. Headers therefore group only adjacent rows: two same-day bookings with a booking
 * from another day between them get two headers.
 */
package com.zalnonia.passenger.history;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.Booking;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class BookingHistoryAdapter extends RecyclerView.Adapter<BookingHistoryViewHolder> {
    private final LayoutInflater inflater;
    /**
     * Starts as an empty list rather than null, so getItemCount returns 0 before the first
     * setBookings call.
     */
    private List<Booking> bookings = Collections.emptyList();
    private OnFlagChangedListener listener;


    public BookingHistoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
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
    public void setBookings(List<Booking> newBookings) {
        // Null becomes the empty list so later reads never see null; a non-null list is kept by
        // reference, not copied.
        bookings = newBookings == null ? Collections.<Booking>emptyList() : newBookings;
        notifyDataSetChanged();
        if (listener != null) {
            // The flag is true when nothing is left to show: setBookings(null) reports true, a
            // list of three bookings reports false.
            listener.onFlagChanged(getItemCount() == 0);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0L; // no ids supported
    }

    @Override
    public BookingHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newRowHolder(parent, viewType);
    }

    public BookingHistoryViewHolder newRowHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.row_booking_history, parent, false);
        return new BookingHistoryViewHolder(view);
    }

    public Booking getBooking(int pos) {
        return bookings.get(pos);
    }

    @Override
    public void onBindViewHolder(BookingHistoryViewHolder holder, int position) {
        bindRow(holder, position);
    }

    public void bindRow(BookingHistoryViewHolder holder, int position) {
        final Booking booking = getBooking(position);
        // The first row always starts a day group, so position 0 always gets a header.
        boolean showHeader = true;
        final Calendar current = booking.getDateTime();
        if (position > 0) {
            final Calendar last = getBooking(position - 1).getDateTime();
            // Both fields are compared because DAY_OF_YEAR repeats every year: day 64 of one year
            // and day 64 of the next differ only in YEAR, and still get separate headers.
            showHeader = current.get(Calendar.YEAR) != last.get(Calendar.YEAR) || current.get(Calendar.DAY_OF_YEAR) != last.get(Calendar.DAY_OF_YEAR);
        }
        holder.bind(booking, showHeader);
    }
}
