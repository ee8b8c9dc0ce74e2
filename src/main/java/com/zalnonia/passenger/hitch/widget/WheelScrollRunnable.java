/*
 * Polls the wheel's scroll position until it stops changing, then either selects the item it rests
 * on or posts a WheelSnapRunnable to settle on the nearest item boundary.
 */
package com.zalnonia.passenger.hitch.widget;

class WheelScrollRunnable implements Runnable {
    final WheelView wheelView;

    WheelScrollRunnable(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public void run() {
        int scrollY = wheelView.getScrollY();
        // Equal values mean the view has not moved since the last poll, so scrolling has settled.
        if (wheelView.scrollY - scrollY == 0) {
            int remainder = wheelView.scrollY % (wheelView.itemHeight);
            int divided = wheelView.scrollY / wheelView.itemHeight;
            if (remainder == 0) {
                wheelView.currentItem = divided + wheelView.offset;
                wheelView.notifySelected();
            } else {
                // Example: itemHeight 50 and scrollY 130 give divided 2 and remainder 30, which
                // the snap runnable rounds to a neighbouring item.
                wheelView.post(new WheelSnapRunnable(this, remainder, divided));
            }
        } else {
            // Still moving, so store this position for the next comparison and run scrollerTask
            // again after scrollDelay ms.
            wheelView.scrollY = wheelView.getScrollY();
            wheelView.postDelayed(wheelView.scrollerTask, wheelView.scrollDelay);
        }
    }
}
