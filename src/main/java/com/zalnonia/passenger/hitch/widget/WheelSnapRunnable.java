/*
 * Snaps a wheel whose scroll stopped between items, given the leftover pixels past a boundary
 * (offset) and the item index reached (itemIndex).
 */
package com.zalnonia.passenger.hitch.widget;

class WheelSnapRunnable implements Runnable {
    final WheelScrollRunnable scroller;
    final int offset;
    final int itemIndex;

    WheelSnapRunnable(WheelScrollRunnable scroller, int offset, int itemIndex) {
        this.scroller = scroller;
        this.offset = offset;
        this.itemIndex = itemIndex;
    }

    @Override
    public void run() {
        // Leftover pixels over half an item round up to the next boundary, otherwise back down.
        // Example: itemHeight 50, scrollY 130 and offset 30 scroll to 150 and set currentItem to 2
        // plus the wheel's offset plus 1.
        scroller.wheelView.smoothScrollTo(0, scroller.wheelView.scrollY
                - offset + (offset > scroller.wheelView.itemHeight / 2 ? scroller.wheelView.itemHeight : 0));
        scroller.wheelView.currentItem = itemIndex + scroller.wheelView.offset + (offset > scroller.wheelView.itemHeight / 2 ? 1 : 0);
        scroller.wheelView.notifySelected();
    }
}
