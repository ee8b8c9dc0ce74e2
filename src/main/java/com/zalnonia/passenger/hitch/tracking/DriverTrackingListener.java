/*
 * Handles the two outcomes of the cancel-reason view on HitchDriverTrackingActivity, logging each
 * one with the booking code, or with an empty code when no booking is held.
 */
package com.zalnonia.passenger.hitch.tracking;

import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.zalnonia.passenger.hitch.widget.HitchCancelReasonView;

class DriverTrackingListener implements HitchCancelReasonView.CancelReasonListener {

    final HitchDriverTrackingActivity activity;

    DriverTrackingListener(HitchDriverTrackingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        AnalyticsTracker.getInstance().cancelBookingCancel("driver", activity.booking == null ? "" : activity.booking.getBookingCode());
        // Cancel only closes the dialog, and only when one is showing.
        if (activity.cancelDialog != null && activity.cancelDialog.isShowing()) {
            activity.cancelDialog.dismiss();
        }
    }

    @Override
    public void onConfirm(int reason, String message) {
        AnalyticsTracker.getInstance().cancelBookingConfirm("driver", activity.booking == null ? "" : activity.booking.getBookingCode());
        // The reason index and free text go to the activity's cancel request before the dialog
        // closes.
        activity.cancelBookingWithReason(reason, message);
        activity.cancelDialog.dismiss();
    }
}
