/*
 * Logs the same-gender-driver analytics event on every change of the checkbox, whether it becomes
 * checked or cleared; the new state itself is not recorded.
 */
package com.zalnonia.passenger.hitch;

import android.widget.CompoundButton;

import com.solrazo.passenger.analytics.AnalyticsTracker;

class HitchBookingCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final HitchPassengerBookingActivity activity;

    HitchBookingCheckedListener(HitchPassengerBookingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AnalyticsTracker.getInstance().sameGenderDriver();
    }

}
