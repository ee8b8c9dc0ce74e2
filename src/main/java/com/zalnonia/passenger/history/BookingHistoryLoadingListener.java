/*
 * Turns the adapter's empty flag into the BookingHistoryFragment's EmptyView visibility: shown
 * when true, removed from layout when false, and ignored while the view does not exist yet.
 */
package com.zalnonia.passenger.history;

import android.view.View;

class BookingHistoryLoadingListener implements OnFlagChangedListener {
    final BookingHistoryFragment fragment;

    BookingHistoryLoadingListener(BookingHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFlagChanged(boolean flag) {
        if (fragment.emptyView != null) {
            fragment.emptyView.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }
}
