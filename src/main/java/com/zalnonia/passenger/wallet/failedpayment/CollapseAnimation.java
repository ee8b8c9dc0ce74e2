/*
 * Shrinks a payment row's details panel to nothing, changing its layout height each frame and
 * hiding it at the end.
 */
package com.zalnonia.passenger.wallet.failedpayment;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class CollapseAnimation extends Animation {

    final FailedPaymentAdapter.PaymentViewHolder viewHolder;
    final int startHeight;

    CollapseAnimation(FailedPaymentAdapter.PaymentViewHolder viewHolder, int startHeight) {
        this.viewHolder = viewHolder;
        this.startHeight = startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The last frame hides the view rather than leaving it at height 0.
        if (interpolatedTime == 1F) {
            viewHolder.detailsView.setVisibility(View.GONE);
        } else {
            // Height falls linearly, e.g. 200 px at time 0.25 gives 200 - 50 = 150.
            viewHolder.detailsView.getLayoutParams().height = startHeight - (int) (startHeight * interpolatedTime);
            viewHolder.detailsView.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
