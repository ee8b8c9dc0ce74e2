/*
 * Interfaces for the app-rating prompt: a policy decides and triggers it, a data source gives
 * bookings and records prompt time, and a view shows the widget.
 */
package com.zalnonia.passenger.rating;

import com.solrazo.passenger.model.Booking;

import java.util.List;

public interface RateTripContracts {
    interface BookingDataSource {

        List<Booking> getBookings();

        void setLastPromptTime(long time);

    }

    interface RatingPromptPolicy {

        boolean shouldShowPrompt();

        void promptRating();
    }


    interface RatingPromptView {
        void showRatingWidget();
    }
}
