/*
 * When the expense popup overlay is dismissed, clears the activity's overlay reference, sets the
 * Concur tooltip preference to true, then asks the activity to show any further popups.
 */
package com.zalnonia.passenger.booking;

import com.solrazo.passenger.preferences.PreferenceHelper;
import com.zalnonia.passenger.widget.PopupOverlay;

class ExpenseBookingCallback implements PopupOverlay.OnDismissListener {

    final BookingTaxiActivity activity;

    ExpenseBookingCallback(BookingTaxiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.popupOverlay = null;
        PreferenceHelper.setConcurTooltip(activity, true);
        activity.showPopups();
    }

}
