/*
 * Hides the located card when its progress animation ends and ignores the start, cancel and repeat
 * events. Because cancel also ends an animator, LocatedWidget removes this listener before
 * cancelling so that the card stays visible.
 */
package com.zalnonia.passenger.locate.located;

import android.animation.Animator;
import android.view.View;

class LocatedWidgetHideListener implements Animator.AnimatorListener {
    final LocatedWidget widget;

    LocatedWidgetHideListener(LocatedWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // do nothing
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        widget.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // do nothing
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // do nothing
    }
}
