/*
 * Defers deep link handling: when run, it passes the stored URI to the booking activity's
 * handleDeepLink.
 */
package com.zalnonia.passenger.booking;

import android.net.Uri;

class DeepLinkRunnable implements Runnable {

    final BookingTaxiActivity activity;
    final Uri uri;

    DeepLinkRunnable(BookingTaxiActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void run() {
        activity.handleDeepLink(uri);
    }

}
