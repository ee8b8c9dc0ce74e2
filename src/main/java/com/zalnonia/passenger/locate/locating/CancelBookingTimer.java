/*
 * Ties a CountDownTimer to LocatingActivity. Each tick shows the whole seconds left in
 * countDownText. On finish it sets countedDown and, only when footerLayout exists and is not
 * already invisible, starts a fade whose FadeOutListener does the hiding and the booking request.
 */
package com.zalnonia.passenger.locate.locating;

import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.grabbike.passenger.R;
import com.solrazo.passenger.preferences.Logger;

/**
 * Counts down in the footer, then fades the footer out and requests the pending booking.
 */
class CancelBookingTimer extends CountDownTimer {

    final LocatingActivity activity;


    CancelBookingTimer(LocatingActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // update the countdown text
        int time = (int) (millisUntilFinished / 1000);
        // Integer division drops the fraction: 4,999 ms left shows "4".
        activity.countDownText.setText(String.valueOf(time));
    }

    @Override
    public void onFinish() {

        Logger.debug(LocatingActivity.LOG_TAG, "Finish cancel booking CountDownTimer");

        // Set before the visibility check, so it is true even when no fade runs.
        activity.countedDown = true;
        // When the footer is null or already invisible, no fade starts, and so
        // requestPendingBooking is not reached from this timer.
        if (activity.footerLayout != null && View.INVISIBLE != activity.footerLayout.getVisibility()) {
            // Stops any animation running on the footer so that the fade-out takes its place.
            activity.footerLayout.clearAnimation();
            Animation fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
            fadeOut.setAnimationListener(new FadeOutListener(this));
            activity.footerLayout.startAnimation(fadeOut);
        }
    }
}
