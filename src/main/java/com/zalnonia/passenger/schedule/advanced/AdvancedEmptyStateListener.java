/*
 * Shows the advanced fragment's emptyView when the adapter reports an empty list, and hides it
 * otherwise.
 */
package com.zalnonia.passenger.schedule.advanced;

import android.view.View;

import com.zalnonia.passenger.schedule.ScheduleCallback;

class AdvancedEmptyStateListener implements ScheduleCallback {

    final AdvancedBookingFragment fragment;

    AdvancedEmptyStateListener (AdvancedBookingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScheduleChanged(boolean isEmpty) {
        // Reports that arrive before the fragment has assigned emptyView are skipped.
        if (fragment.emptyView != null) {
            fragment.emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }
}
