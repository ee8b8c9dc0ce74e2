/*
 * Reveals the hitch fragment's emptyView for an empty list and hides it once bookings are present.
 */
package com.zalnonia.passenger.schedule.hitch;

import android.view.View;

import com.zalnonia.passenger.schedule.ScheduleCallback;

class HitchEmptyStateListener implements ScheduleCallback {

    final HitchBookingFragment fragment;

    HitchEmptyStateListener (HitchBookingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScheduleChanged(boolean isEmpty) {
        // Skipped while the fragment has not yet assigned emptyView in onCreateView.
        if (fragment.emptyView != null) {
            fragment.emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }
}
