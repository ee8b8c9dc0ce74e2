/*
 * Sends one of two fixed booking-cancellation event names to Apptimize, one static method per
 * event.
 */
package com.zalnonia.passenger.utils.helpers;

import com.apptimize.Apptimize;

public class BookingEvents {
    public static void trackCancelClicked() {
        Apptimize.track("CancelBookingClicked");
    }

    public static void trackCancelledByUser() {
        Apptimize.track("BookingCancelledByUser");
    }
}
