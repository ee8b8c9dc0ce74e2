package com.zalnonia.passenger.hitch.route;

import android.view.MotionEvent;
import android.view.View;

/**
 * Forwards touches on the container to the pager; a tap beside the pager selects the tapped item
 */
class PagerTouchForwarder implements View.OnTouchListener
{
    final HitchRouteDateDialog owner;

    PagerTouchForwarder(HitchRouteDateDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Tap handling runs first. The same event then goes to the pager so swipes still scroll
        // it.
        owner.handleTouch(v, event);
        return owner.pager.dispatchTouchEvent(event);
    }
}
