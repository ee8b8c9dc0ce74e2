/*
 * Shows the fragment's empty view when the adapter reports an empty list and hides it otherwise.
 * It does nothing while the view is not yet inflated.
 */
package com.zalnonia.passenger.favorite;

import android.view.View;

class FavoriteFragmentEmptyListener implements FavoriteAdapter.EmptyStateListener {

    final FavoriteFragment fragment;

    FavoriteFragmentEmptyListener(FavoriteFragment f) {
        fragment = f;
    }

    @Override
    public void onEmptyStateChanged(boolean isEmpty) {
        if (fragment.emptyView != null) {
            fragment.emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }
}
