/*
 * Hides the soft keyboard of the fragment's activity as soon as the list starts moving, since
 * every scroll state other than idle triggers it.
 */
package com.zalnonia.passenger.poi;

import android.support.v7.widget.RecyclerView;

import com.zalnonia.passenger.utils.KeyboardUtils;

class HideKeyboardScrollListener extends RecyclerView.OnScrollListener {

    final PoiListFragment fragment;

    HideKeyboardScrollListener(PoiListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            KeyboardUtils.hideKeyboard(fragment.getActivity());
        }
    }
}
