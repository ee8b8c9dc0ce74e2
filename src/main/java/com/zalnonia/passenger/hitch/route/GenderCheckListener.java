/*
 * Stores the same-gender checkbox state on the activity's plan and logs an analytics event each
 * time the box changes.
 */
package com.zalnonia.passenger.hitch.route;

import android.widget.CompoundButton;

import com.solrazo.passenger.analytics.AnalyticsTracker;

class GenderCheckListener implements CompoundButton.OnCheckedChangeListener {

    final HitchCreatePlanActivity activity;

    GenderCheckListener(HitchCreatePlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // While no plan exists, changes are neither tracked nor stored.
        if (activity.plan != null) {
            AnalyticsTracker.getInstance().sameGenderPax();
            activity.plan.setSameGender(isChecked);
        }
    }
}
