/*
 * A ViewPager whose swipe paging is off until setScanScroll(true) is called. While it is off, both
 * touch hooks return false, so the pager neither intercepts nor consumes touches and its pages
 * still receive them. Page changes through setCurrentItem keep working.
 */
package com.zalnonia.passenger.hitch.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DisabledSlideViewPager extends ViewPager {

    /**
     * Starts false, so a newly created pager ignores swipes.
     */
    private boolean scanScrollEnabled = false;

    public DisabledSlideViewPager(Context context) {
        super(context);
    }

    public DisabledSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean scan) {
        this.scanScrollEnabled = scan;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scanScrollEnabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scanScrollEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;

    }

}
