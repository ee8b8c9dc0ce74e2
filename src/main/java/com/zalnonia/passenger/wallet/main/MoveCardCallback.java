/*
 * Once the RecyclerView's item animations have finished, calls the presenter's moveCard with a
 * stored card index, completing the second step of making a card primary.
 */
package com.zalnonia.passenger.wallet.main;

import android.support.v7.widget.RecyclerView;

class MoveCardCallback implements RecyclerView.ItemAnimator.ItemAnimatorFinishedListener {
    final CreditCardListActivity activity;
    final int index;

    MoveCardCallback(CreditCardListActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onAnimationsFinished() {
        activity.presenter.moveCard(index);
    }
}
