/*
 * When a seat item is picked, copies the matching seat count into the activity's plan and logs an
 * analytics event.
 */
package com.zalnonia.passenger.hitch.route;

import android.view.View;
import android.widget.AdapterView;

import com.solrazo.passenger.analytics.AnalyticsTracker;

class SeatSelectedListener implements AdapterView.OnItemSelectedListener {

    final HitchCreatePlanActivity activity;

    SeatSelectedListener(HitchCreatePlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (activity.plan != null) {
            AnalyticsTracker.getInstance().selectSeats();
            // The position indexes activity.seatCounts, so the adapter's items must match that
            // array's order and length.
            activity.plan.setSeatNum(activity.seatCounts[position]);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
