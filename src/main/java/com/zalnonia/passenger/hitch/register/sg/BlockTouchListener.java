package com.zalnonia.passenger.hitch.register.sg;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes all touches so the view pager cannot be scrolled by swiping
 */

class BlockTouchListener implements View.OnTouchListener {
    final HitchSignUpActivity activity;

    BlockTouchListener(HitchSignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch, so swipes never reach the pager.
        return true;
    }
}
