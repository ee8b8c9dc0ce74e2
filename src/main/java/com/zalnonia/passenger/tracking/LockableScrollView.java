/*
 * ScrollView whose scrolling can be switched off. While disabled, it neither intercepts touches
 * from its children nor accepts ACTION_DOWN on itself, so no new gesture starts a scroll; other
 * actions still reach ScrollView. It starts enabled, and callers toggle it with
 * setScrollingEnabled.
 */
package com.zalnonia.passenger.tracking;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LockableScrollView extends ScrollView {

    private boolean scrollingEnabled = true;

    public LockableScrollView(Context context) {
        super(context);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LockableScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // Returning false for ACTION_DOWN tells the framework this view does not take the
            // gesture, so the rest of that gesture is not delivered to it.
            case MotionEvent.ACTION_DOWN:
                // if we can scroll pass the event to the superclass
                return scrollingEnabled ? super.onTouchEvent(ev) : scrollingEnabled;
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Don't scroll if scrolling is disabled
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    /**
     * Takes effect from the next touch event; MOVE events of a scroll already under way still go
     * to ScrollView.
     */
    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }


    public boolean isScrollingEnabled() {
        return scrollingEnabled;
    }
}
