/*
 * Loads one booking by id on the loader's background thread through BookingDao. When
 * observeChanges is set, it registers the loader's gated observer on the booking content URI, so
 * that changes there can start a reload. Values that ObservingLoader releases (the replaced one, a
 * cancelled one, the one held at reset) reach onBookingLoaded, which subclasses override.
 */
package com.zalnonia.passenger.utils.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.text.TextUtils;

import com.solrazo.passenger.db.dao.BookingDao;
import com.solrazo.passenger.db.providers.BookingContentProvider;
import com.solrazo.passenger.model.Booking;

public class BookingByIdLoader extends ObservingLoader<Booking> {
    final String bookingId;
    final boolean observeChanges;

    public BookingByIdLoader(Context context, String bookingId, boolean observeChanges) {
        super(context);
        this.bookingId = bookingId;
        this.observeChanges = observeChanges;
    }

    public static BookingByIdLoader newInstance(Context context, String bookingId, boolean observeChanges) {
        return new BookingByIdLoader(context, bookingId, observeChanges);
    }

    @Override
    public Booking loadInBackground() {
        return loadBooking();
    }

    public Booking loadBooking() {
        // A null or empty id gives null without querying the DAO.
        return TextUtils.isEmpty(bookingId) ? null
            : BookingDao.getInstance().findByBookingId(bookingId);
    }

    @Override
    protected void registerObserver(ContentObserver observer) {
        if (observeChanges) {
            // Passing true also fires the observer for URIs beneath the booking content URI.
            getContext().getContentResolver()
                .registerContentObserver(BookingContentProvider.getContentUri(), true, observer);
        }
    }

    @Override
    protected void unregisterObserver(ContentObserver observer) {
        // Unregisters only when observeChanges is set, which matches the condition under which
        // registerObserver registered.
        if (observeChanges) {
            getContext().getContentResolver().unregisterContentObserver(observer);
        }
    }

    @Override
    protected void onValueChanged(Booking value) {
        onBookingLoaded(value);
    }

    /**
     * Empty hook that receives each value passed to onValueChanged.
     */
    protected void onBookingLoaded(Booking booking) {
    }
}
