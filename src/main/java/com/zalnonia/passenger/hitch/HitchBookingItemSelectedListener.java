/*
 * Logs the number-of-passengers analytics event each time a spinner item is selected, without
 * passing on the chosen position or id; clearing the selection records nothing.
 */
package com.zalnonia.passenger.hitch;

import android.view.View;
import android.widget.AdapterView;

import com.solrazo.passenger.analytics.AnalyticsTracker;

class HitchBookingItemSelectedListener implements AdapterView.OnItemSelectedListener {

    final HitchPassengerBookingActivity activity;

    HitchBookingItemSelectedListener(HitchPassengerBookingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        AnalyticsTracker.getInstance().numberOfPax();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
