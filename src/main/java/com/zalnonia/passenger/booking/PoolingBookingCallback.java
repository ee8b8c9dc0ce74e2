/*
 * When the pooling popup overlay is dismissed, clears the activity's overlay reference, sets the
 * corporate tooltip preference to true, then asks the activity to show further popups.
 */
package com.zalnonia.passenger.booking;

import com.solrazo.passenger.preferences.PreferenceHelper;
import com.zalnonia.passenger.widget.PopupOverlay;

class PoolingBookingCallback implements PopupOverlay.OnDismissListener {

    final BookingTaxiActivity activity;

    PoolingBookingCallback(BookingTaxiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.popupOverlay = null;
        PreferenceHelper.setCorporateTooltip(activity, true);
        activity.showPopups();
    }
}
