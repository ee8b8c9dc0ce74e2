/*
 * Keeps one sonar ring pulsing. The ring is shown at full alpha as a pulse starts and hidden when
 * it ends, and the same set restarts while SonarView is running.
 */
package com.zalnonia.passenger.locate.locating;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

class SonarAnimationListener implements Animation.AnimationListener {
    final SonarView sonarView;
    final View view;
    final AnimationSet animationSet;

    SonarAnimationListener(SonarView sonarView, View view, AnimationSet animationSet) {
        this.sonarView = sonarView;
        this.view = view;
        this.animationSet = animationSet;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.setAlpha(1.0f);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setAlpha(0.0f);
        // Resetting the start offset means a staggered delay applies only to the first pulse.
        animationSet.setStartOffset(0);
        if (sonarView.running) {
            view.startAnimation(animationSet);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // do nothing
    }
}
