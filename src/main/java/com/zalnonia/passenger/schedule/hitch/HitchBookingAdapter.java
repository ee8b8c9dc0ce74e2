/*
 * Supplies HitchBooking rows to a RecyclerView, inflating the hitch booking item layout and
 * handing each row to HitchBookingViewHolder.bind. It keeps the owning HitchBookingFragment and
 * gives it to every view holder. The holders use it for strings and for starting activities whose
 * results return to that fragment. setBookings replaces the list, redraws it and reports to the
 * ScheduleCallback whether it is empty.
 */
package com.zalnonia.passenger.schedule.hitch;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.HitchBooking;
import com.zalnonia.passenger.schedule.ScheduleCallback;

import java.util.Collections;
import java.util.List;

public class HitchBookingAdapter extends RecyclerView.Adapter<HitchBookingViewHolder> {

    private HitchBookingFragment fragment;
    private final LayoutInflater inflater;
    private List<HitchBooking> bookings = Collections.emptyList();
    private ScheduleCallback listener;

    public HitchBookingAdapter(HitchBookingFragment fragment) {
        this.fragment = fragment;
        // The inflater comes from the fragment's context at construction time;
        // HitchBookingFragment creates this adapter in onViewCreated, when that context is
        // available.
        this.inflater = LayoutInflater.from(fragment.getContext());
    }

    public void setListener(ScheduleCallback listener) {
        this.listener = listener;
    }

    public void setBookings(List<HitchBooking> bookings) {
        // Null becomes an empty list, so setBookings(null) leaves 0 rows and reports
        // onScheduleChanged(true); showError relies on this to reveal the empty view.
        this.bookings = bookings == null ? Collections.<HitchBooking>emptyList() : bookings;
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
    public HitchBookingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_hitch_booking_list, parent, false);
        return new HitchBookingViewHolder(view, fragment);
    }

    public HitchBooking getBooking(int position) {
        return bookings.get(position);
    }

    @Override
    public void onBindViewHolder(HitchBookingViewHolder holder, int position) {
        holder.bind(getBooking(position));
    }

    @Override
    public int getItemCount() {
        return bookings == null ? 0 : bookings.size();
    }

}
