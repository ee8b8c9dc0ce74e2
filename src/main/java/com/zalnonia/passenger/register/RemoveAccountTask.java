/*
 * Created from the profile screen and executed once. It holds only the application context and
 * issues one delete per content provider URI.
 */
package com.zalnonia.passenger.register;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import com.solrazo.passenger.db.providers.BookingContentProvider;
import com.solrazo.passenger.db.providers.CacheContentProvider;
import com.solrazo.passenger.db.providers.HitchBookingContentProvider;
import com.solrazo.passenger.db.providers.PointOfInterestContentProvider;
import com.solrazo.passenger.db.providers.RoutePointContentProvider;

/**
 * The stored-data half of removing an account: off the main thread, deletes every row the removed
 * user left in the app's database (bookings, places, hitch bookings, route points and the booking
 * draft cache). The preferences are cleared by RemoveAccountClickListener before this runs.
 */
class RemoveAccountTask extends AsyncTask<Void, Void, Void> {

    private final Context context;

    RemoveAccountTask(EditProfileActivity activity) {
        // The application context outlives the profile screen, so the task does not hold that
        // screen while it runs.
        this.context = activity.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {
        ContentResolver resolver = context.getContentResolver();
        // A null selection with null arguments deletes every row under each URI. The five deletes
        // are independent and run in this order.
        resolver.delete(BookingContentProvider.getContentUri(), null, null);
        resolver.delete(PointOfInterestContentProvider.getContentUri(), null, null);
        resolver.delete(HitchBookingContentProvider.getContentUri(), null, null);
        resolver.delete(RoutePointContentProvider.getContentUri(), null, null);
        resolver.delete(CacheContentProvider.getContentUri(), null, null);
        return null;
    }
}
