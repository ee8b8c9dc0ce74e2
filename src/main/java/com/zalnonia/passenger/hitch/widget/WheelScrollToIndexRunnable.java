/*
 * Smoothly scrolls the wheel to the item at index, whose top sits at index times itemHeight
 * pixels.
 */
package com.zalnonia.passenger.hitch.widget;

class WheelScrollToIndexRunnable implements Runnable {
    final WheelView wheelView;
    final int index;

    WheelScrollToIndexRunnable(WheelView wheelView, int index) {
        this.wheelView = wheelView;
        this.index = index;
    }

    @Override
    public void run() {
        wheelView.smoothScrollTo(0, index * wheelView.itemHeight);
    }
}
