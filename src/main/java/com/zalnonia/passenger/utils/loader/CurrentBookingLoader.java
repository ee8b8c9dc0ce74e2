/*
 * Picks the booking to show as current: the first of the recent active bookings, or else the first
 * upcoming advance booking, or null when both lists are null or empty. Both observer hooks do
 * nothing, so data changes never trigger a reload and a new result needs a new load. Released
 * values go to the overridable onBookingLoaded.
 */
package com.zalnonia.passenger.utils.loader;

import android.content.Context;
import android.database.ContentObserver;

import com.solrazo.passenger.db.dao.BookingDao;
import com.solrazo.passenger.model.Booking;

import java.util.List;

public class CurrentBookingLoader extends ObservingLoader<Booking> {
    public CurrentBookingLoader(Context context) {
        super(context);
    }

    public static CurrentBookingLoader newInstance(Context context) {
        return new CurrentBookingLoader(context);
    }

    @Override
    public Booking loadInBackground() {
        return loadCurrentBooking();
    }

    public Booking loadCurrentBooking() {
        List<Booking> bookings = BookingDao.getInstance().getRecentActiveBookings();

        //if there are no active bookings, then fall back to
        //the upcoming advance bookings
        if (bookings == null || bookings.isEmpty()) {
            // Upcoming advance bookings are queried only when no active booking was found.
            bookings = BookingDao.getInstance().getUpcomingAdvanceBookings();
        }

        // The first list element is taken as the current booking.
        return (bookings == null || bookings.isEmpty()) ? null : bookings.get(0);
    }

    /**
     * No source is registered, so the gated observer never receives changes.
     */
    @Override
    protected void registerObserver(ContentObserver observer) {

    }

    @Override
    protected void unregisterObserver(ContentObserver observer) {

    }

    @Override
    protected void onValueChanged(Booking value) {
        onBookingLoaded(value);
    }

    protected void onBookingLoaded(Booking booking) {
    }
}
