/*
 * Supplies the bookings the rate-trip flow looks at, starting from a prompt time stored in
 * preferences. setLastPromptTime writes the same preference that getLastSyncTime reads, so each
 * recorded prompt moves the start of the next query forward.
 */
package com.zalnonia.passenger.rating;

import android.content.Context;

import com.solrazo.passenger.db.dao.BookingDao;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.preferences.PreferenceHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class BookingHistoryProvider implements RateTripContracts.BookingDataSource {

    private Context mContext;

    public BookingHistoryProvider(Context context) {
        this.mContext = context;
    }

    public long getLastSyncTime() {
        return PreferenceHelper.getRateFirst5StarsTime(mContext);
    }

    @Override
    public void setLastPromptTime(long timeInMillis) {
        PreferenceHelper.setRateFirst5StarsTime(mContext, timeInMillis);
    }

    @Override
    public List<Booking> getBookings() {

        long lastSync = getLastSyncTime();
        long lastSyncInDays = System.currentTimeMillis() - lastSync;
        long lastSyncInMillis = lastSync;
        // toDays truncates, so a gap of 14.9 days counts as 14. That is not more than 14, so the
        // query still starts at the stored time.
        lastSyncInDays = TimeUnit.MILLISECONDS.toDays(lastSyncInDays);

        long twoWeekAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(14);

        //If last sync is more than 2 weeks, we should look at last 2 weeks, else, we should look since lastsync
        long lookBack = (lastSyncInDays > 14 ? twoWeekAgo : lastSyncInMillis);

        // Example: a stored time 20 days ago gives 20 > 14, so only bookings from the last 14 days
        // are fetched. A stored time 3 days ago fetches everything since that moment.
        return BookingDao.getInstance().getBookingsSince(lookBack);
    }

}
