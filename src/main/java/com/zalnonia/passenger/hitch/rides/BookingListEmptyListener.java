/*
 * Shows the owning fragment's empty view when the booking adapter reports an empty list and hides
 * it otherwise, doing nothing until onCreateView has bound that view.
 */
package com.zalnonia.passenger.hitch.rides;

import android.view.View;

class BookingListEmptyListener implements ProgressListener {

    final BookingListFragment fragment;

    BookingListEmptyListener(BookingListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(final boolean empty) {
        if (fragment.emptyView != null) {
            fragment.emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }
}
