/*
 * Loads a list of bookings off the main thread, picking the query from an integer type. It
 * registers a content observer on the booking content provider's URI through hooks overridden from
 * ObservingLoader. When a value changes, the previously delivered list is emptied in place.
 */
package com.zalnonia.passenger.history;

import android.content.Context;
import android.database.ContentObserver;

import com.solrazo.passenger.db.dao.BookingDao;
import com.solrazo.passenger.db.providers.BookingContentProvider;
import com.solrazo.passenger.model.Booking;
import com.zalnonia.passenger.utils.loader.ObservingLoader;

import java.util.Collections;
import java.util.List;

public class BookingListLoader extends ObservingLoader<List<Booking>> {

    /**
     * Selects the query: 0 gives recent active plus completed bookings, 1 gives favorites, 2 gives
     * upcoming advance bookings, and any other value gives an empty list.
     */
    int bookingType;

    public static BookingListLoader newInstance(Context pContext, int pBookingType) {
        return new BookingListLoader(pContext, pBookingType);
    }

    public BookingListLoader(Context pContext, int pBookingType) {
        super(pContext);
        bookingType = pBookingType;
    }

    @Override
    protected void registerObserver(ContentObserver pObserver) {
        // The true flag makes the observer fire for changes at descendant URIs too, not only the
        // exact content URI.
        getContext().getContentResolver().registerContentObserver(BookingContentProvider.getContentUri(), true, pObserver);
    }

    @Override
    protected void unregisterObserver(ContentObserver pObserver) {
        getContext().getContentResolver().unregisterContentObserver(pObserver);
    }

    @Override
    public List<Booking> loadInBackground() {
        return loadBookings();
    }

    public List<Booking> loadBookings() {
        List<Booking> result;

        switch (bookingType) {
            case 0:
                //Show the RecentActive bookings and completed booking
                result = BookingDao.getInstance().getRecentActiveBookings();
                // Completed bookings are appended after the recent active ones, so the list
                // returned by getRecentActiveBookings must be mutable.
                result.addAll(BookingDao.getInstance().getCompletedBookings());
                break;

            case 1:
                result = BookingDao.getInstance().getFavoriteBookings();
                break;

            case 2:
                result = BookingDao.getInstance().getUpcomingAdvanceBookings();
                break;
            default:
                // Collections.emptyList is immutable, so callers must not add to it.
                result = Collections.emptyList();
        }
        return result;
    }

    @Override
    protected void onValueChanged(List<Booking> data) {
        clearBookings(data);
    }

    protected void clearBookings(List<Booking> data) {
        if(data != null) {
            data.clear();
        }
    }
}
