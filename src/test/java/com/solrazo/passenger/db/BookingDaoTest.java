/*
 * Saves bookings through the DAO and reads one back through its content provider. It checks that
 * saving a booking id again replaces the earlier row and leaves other ids alone.
 */
package com.solrazo.passenger.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.solrazo.passenger.db.dao.BookingDao;
import com.solrazo.passenger.db.providers.BookingContentProvider;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.model.PointOfInterest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookingDaoTest {

    /**
     * Only the drop-off address varies, so that column tells a replaced row apart; the pick-up is
     * always Orchard.
     */
    private static Booking booking(String id, String dropOffAddress) {
        Booking booking = new Booking();
        booking.setBookingId(id);
        booking.setPickUp(new PointOfInterest("p1", "Orchard", "Singapore", "1 Orchard Rd", 1.3048, 103.8318));
        booking.setDropOff(new PointOfInterest("d1", dropOffAddress, "Singapore", dropOffAddress + " St", 1.2834, 103.8607));
        return booking;
    }

    @Test
    public void savedBookingIsReadBackThroughItsProviderByKey() {
        BookingDao dao = BookingDao.getInstance();
        assertTrue(dao.insert2(booking("IOS-1", "Marina")));
        assertTrue(dao.insert2(booking("IOS-2", "Changi")));
        // Saving the same id again replaces the row.
        assertTrue(dao.insert2(booking("IOS-1", "Bugis")));

        // Appending the booking id as the last path segment selects a single row.
        Uri byKey = Uri.withAppendedPath(BookingContentProvider.getContentUri(), "IOS-1");
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(byKey, null, null, null, null);
        try {
            // One row, not two, shows that the second IOS-1 save replaced the first; Bugis shows
            // that the newer values won.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("IOS-1", cursor.getString(cursor.getColumnIndexOrThrow("bookingId")));
            assertEquals("Bugis", cursor.getString(cursor.getColumnIndexOrThrow("dropOffAddress")));
            assertEquals("Orchard", cursor.getString(cursor.getColumnIndexOrThrow("pickUpAddress")));
        } finally {
            cursor.close();
        }
        // This reads through the DAO rather than the provider and checks that the replace left
        // IOS-2 unchanged.
        assertEquals("Changi", dao.findByBookingId("IOS-2").getDropOff().getAddress());
    }
}
