/*
 * Grows a payment row's details panel from zero to its measured height by rewriting its layout
 * height each frame.
 */
package com.zalnonia.passenger.wallet.failedpayment;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class ExpandAnimation extends Animation {

    final FailedPaymentAdapter.PaymentViewHolder viewHolder;
    final int startHeight;

    ExpandAnimation(FailedPaymentAdapter.PaymentViewHolder viewHolder, int startHeight) {
        this.viewHolder = viewHolder;
        this.startHeight = startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The last frame switches to WRAP_CONTENT so the panel can size to its content; before
        // that, 200 px at time 0.5 gives 100.
        viewHolder.detailsView.getLayoutParams().height = (interpolatedTime == 1F) ?
                ViewGroup.LayoutParams.WRAP_CONTENT : (int) (startHeight * interpolatedTime);
        viewHolder.detailsView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
