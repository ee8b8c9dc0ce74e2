/*
 * Logs an analytics rating-button event on every rating change, whether the user or code made it,
 * since the rating and fromUser are ignored.
 */
package com.zalnonia.passenger.hitch.tracking;

import android.widget.RatingBar;

import com.solrazo.passenger.analytics.AnalyticsTracker;

class HitchTripRatingListener implements RatingBar.OnRatingBarChangeListener {
    final HitchPassengerTripRatedActivity activity;

    HitchTripRatingListener(HitchPassengerTripRatedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        AnalyticsTracker.getInstance().ratingButton();
    }
}
