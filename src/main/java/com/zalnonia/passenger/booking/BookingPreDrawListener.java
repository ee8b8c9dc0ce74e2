package com.zalnonia.passenger.booking;

import android.view.ViewTreeObserver;

class BookingPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final BookingTaxiActivity activity;

    BookingPreDrawListener(BookingTaxiActivity activity) {
        this.activity = activity;
    }

    /**
     * The listener removes itself, so the extras position is updated on the first pre-draw pass
     * only.
     */
    @Override
    public boolean onPreDraw() {
        // update booking extras position
        activity.updateExtrasPosition();

        // remove listener
        ViewTreeObserver observer = activity.extrasLayout.getViewTreeObserver();
        observer.removeOnPreDrawListener(this);

        // return true so that the current drawing pass proceeds
        return true;
    }

}
