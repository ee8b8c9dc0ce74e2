package com.zalnonia.passenger.hitch.route;

import android.view.MotionEvent;
import android.view.View;

/**
 * When users touch the pager, repeated day should be reset
 */
class WeekResetTouchListener implements View.OnTouchListener
{
    final HitchRouteDateDialog owner;

    WeekResetTouchListener(HitchRouteDateDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Returns false so the pager still receives the touch and scrolls normally.
        owner.switchToDayMode();
        return false;
    }
}
