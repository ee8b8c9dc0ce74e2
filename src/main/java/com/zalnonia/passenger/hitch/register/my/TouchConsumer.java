/*
 * Returns true from every touch callback, so touches on the view it is attached to are consumed
 * there; the activity is only stored.
 */
package com.zalnonia.passenger.hitch.register.my;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes every touch event it receives.
 */
class TouchConsumer implements View.OnTouchListener {

    final HitchSignUpActivity activity;

    TouchConsumer(HitchSignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        return true;
    }
}
