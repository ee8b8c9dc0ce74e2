/*
 * Decides when to ask the passenger to rate the app, based on the booking history from a data
 * source. shouldShowPrompt returns true only when the list has at least three bookings and holds
 * three 5.0 ratings in a row, in list order. promptRating asks the weakly held view to show its
 * rating widget and records the current time through the data source.
 */
package com.zalnonia.passenger.rating;

import com.solrazo.passenger.model.Booking;

import java.lang.ref.WeakReference;
import java.util.List;

public class DefaultRatingPromptPolicy implements RateTripContracts.RatingPromptPolicy {

    private RateTripContracts.BookingDataSource dataSource;
    /**
     * A weak reference, so if the view has been collected promptRating does nothing.
     */
    private WeakReference<RateTripContracts.RatingPromptView> viewRef;

    public DefaultRatingPromptPolicy(final RateTripContracts.BookingDataSource dataSource,
            final RateTripContracts.RatingPromptView view) {
        this.dataSource = dataSource;
        viewRef = new WeakReference<>(view);
    }

    @Override
    public boolean shouldShowPrompt() {
        final List<Booking> bookings = dataSource.getBookings();
        // Fewer than three bookings cannot contain a run of three.
        if (bookings == null || bookings.size() < 3) {
            return false;
        }

        int lastRatings = 0;
        for (final Booking booking : bookings) {
            // The null check guards the unboxing of the rating. Example: ratings 5, 5, 4, 5, 5, 5
            // move the counter 1, 2, 0, 1, 2, 3 and return true on the sixth booking.
            if (booking.getRating() != null && booking.getRating() == 5.0f) {
                lastRatings++;
                if (lastRatings == 3) {
                    return true;
                }
            } else {
                lastRatings = 0;
            }
        }
        return false;
    }

    @Override
    public void promptRating() {
        final RateTripContracts.RatingPromptView view = viewRef.get();
        if (view != null) {
            view.showRatingWidget();
            // The time is recorded only when a view was there to show the widget.
            dataSource.setLastPromptTime(System.currentTimeMillis());
        }
    }

}
