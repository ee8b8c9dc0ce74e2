/*
 * Fades the booking activity's background in step with a view's vertical slide, using the distance
 * travelled from startY as a fraction of the full distance, inverted when reversed.
 */
package com.zalnonia.passenger.booking;

import android.support.v4.view.ViewPropertyAnimatorUpdateListener;
import android.view.View;

class SlideAnimationListener implements ViewPropertyAnimatorUpdateListener {

    final BookingTaxiActivity activity;

    final float startY;
    final float distance;
    final boolean reversed;

    SlideAnimationListener(BookingTaxiActivity activity, float startY, float distance, boolean reversed) {
        this.activity = activity;
        this.startY = startY;
        this.distance = distance;
        this.reversed = reversed;
    }

    @Override
    public void onAnimationUpdate(View view) {
        float offsetY = view.getTranslationY();
        // Example: startY 0, distance 400 and a translation of 100 give 0.25, or 0.75 when
        // reversed.
        float animatingAlpha = Math.abs(startY - offsetY) / distance;

        float alpha;
        if (reversed) {
            alpha = 1.0f - animatingAlpha;
        } else {
            alpha = animatingAlpha;
        }

        activity.updateBackgroundAlpha(alpha);
    }

}
