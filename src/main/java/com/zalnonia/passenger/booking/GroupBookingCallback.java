/*
 * When the group popup overlay is dismissed, clears the activity's overlay reference, sets the
 * user group tooltip preference to true, then asks the activity to show further popups.
 */
package com.zalnonia.passenger.booking;

import com.solrazo.passenger.preferences.PreferenceHelper;
import com.zalnonia.passenger.widget.PopupOverlay;

class GroupBookingCallback implements PopupOverlay.OnDismissListener {

    final BookingTaxiActivity activity;

    GroupBookingCallback(BookingTaxiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.popupOverlay = null;
        PreferenceHelper.setUserGroupTooltip(activity, true);
        activity.showPopups();
    }

}
