/*
 * When run, opens the booking panel using the extras widget's current height, which is only
 * meaningful after that widget is laid out.
 */
package com.zalnonia.passenger.booking;

class PanelHeightRunnable implements Runnable {

    final BookingTaxiActivity activity;

    PanelHeightRunnable(BookingTaxiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setPanelOpen(activity.bookingExtrasWidget.getHeight(), true);
    }

}
