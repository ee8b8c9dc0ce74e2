/*
 * Shows the HitchHistoryFragment's EmptyView when the adapter reports an empty list and hides it
 * otherwise, doing nothing before the view exists.
 */
package com.zalnonia.passenger.history;

import android.view.View;

class HitchLoadingListener implements OnFlagChangedListener {
    final HitchHistoryFragment fragment;

    HitchLoadingListener(HitchHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFlagChanged(boolean visible) {
        if (fragment.emptyView != null) {
            fragment.emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
