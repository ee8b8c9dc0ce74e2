/*
 * Feeds a list of bookings to a RecyclerView, one favorite row per booking. After each replacement
 * it reports through an EmptyStateListener whether the list is empty. The hasBookings flag from
 * the constructor is passed unchanged into every view holder it creates.
 */
package com.zalnonia.passenger.favorite;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.Booking;

import java.util.Collections;
import java.util.List;

public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteViewHolder> {

    /**
     * Starts as an immutable empty list so that counting and binding work before the first
     * setBookings call.
     */
    private List<Booking> bookings = Collections.emptyList();

    final LayoutInflater inflater;

    private EmptyStateListener emptyStateListener;

    private boolean hasBookings = false;

    public FavoriteAdapter(Context context, boolean hasBookings) {
        this.inflater = LayoutInflater.from(context);
        this.hasBookings = hasBookings;
    }

    public void setEmptyStateListener(EmptyStateListener listener) {
        this.emptyStateListener = listener;
    }

    public void setBookings(List<Booking> bookings) {
        // Null is mapped to an empty list, so passing null both clears the rows and reports an
        // empty state.
        this.bookings = bookings == null ? Collections.<Booking> emptyList() : bookings;
        notifyDataSetChanged();
        // The listener is told after the refresh. A listener attached after this call does not
        // learn the current empty state until the next setBookings.
        if (emptyStateListener != null) {
            emptyStateListener.onEmptyStateChanged(getItemCount() == 0);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = inflater.inflate(R.layout.row_booking_favorite, parent, false);
        final FavoriteViewHolder holder = new FavoriteViewHolder(itemView, hasBookings);
        return holder;
    }

    @Override
    public void onBindViewHolder(FavoriteViewHolder holder, int position) {
        holder.bind(bookings.get(position));
    }

    @Override
    public int getItemCount() {
        return bookings == null ? 0 : bookings.size();
    }

    public interface EmptyStateListener {
        public void onEmptyStateChanged(boolean isEmpty);
    }
}
