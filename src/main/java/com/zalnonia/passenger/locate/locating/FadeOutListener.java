/*
 * Runs when the footer's fade-out from CancelBookingTimer ends. It makes the footer INVISIBLE,
 * which keeps its space, hides the info view and countdown text with GONE, and only after that
 * asks the activity to request the pending booking.
 */
package com.zalnonia.passenger.locate.locating;

import android.view.View;
import android.view.animation.Animation;

class FadeOutListener implements Animation.AnimationListener {
    final CancelBookingTimer timer;

    FadeOutListener(CancelBookingTimer timer) {
        this.timer = timer;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // do nothing
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        timer.activity.footerLayout.setVisibility(View.INVISIBLE);
        timer.activity.infoView.setVisibility(View.GONE);
        timer.activity.countDownText.setVisibility(View.GONE);

        timer.activity.requestPendingBooking();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // do nothing
    }
}
