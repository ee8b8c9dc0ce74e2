/*
 * Handles the two buttons of the cancel-reason dialog for the tracking activity, reading its
 * booking and cancelDialog fields directly. Cancel logs an analytics event and closes the dialog;
 * confirm, when a booking exists, logs, shows a progress dialog, sends the cancellation with the
 * chosen reason and then closes the dialog.
 */
package com.zalnonia.passenger.hitch.tracking;

import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.rest.GrabHitchAPI;
import com.zalnonia.passenger.hitch.widget.HitchCancelReasonView;

class HitchCancelReasonListener implements HitchCancelReasonView.CancelReasonListener {
    final HitchTrackingActivity activity;

    HitchCancelReasonListener(HitchTrackingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        AnalyticsTracker.getInstance().cancelBookingCancel("passenger",
                activity.mBooking == null ? "" : activity.mBooking.getBookingCode());

        if (activity.cancelDialog != null && activity.cancelDialog.isShowing()) {
            activity.cancelDialog.dismiss();
        }
    }

    @Override
    public void onConfirm(int reasonIndex, String reasonText) {
        // Without a booking there is no code to send, so confirm does nothing and the dialog stays
        // open.
        if (activity.mBooking != null) {
            AnalyticsTracker.getInstance().cancelBookingConfirm("passenger",
                    activity.mBooking.getBookingCode());

            activity.showProgressDialog(activity.getString(R.string.sending), false);
            GrabHitchAPI.getInstance().cancelBooking(activity.mBooking.getBookingCode(), reasonIndex, reasonText);

            activity.cancelDialog.dismiss();
        }
    }
}
