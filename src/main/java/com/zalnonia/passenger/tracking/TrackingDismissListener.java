package com.zalnonia.passenger.tracking;

import android.content.DialogInterface;

/**
 * Finishes the {@link TrackingActivity}, if it is still alive, when a dialog is dismissed
 */
class TrackingDismissListener implements DialogInterface.OnDismissListener {
    final TrackingActivity activity;

    TrackingDismissListener(TrackingActivity activity) {
        this.activity = activity;
    }

    /**
     * Any dismissal, whatever its cause, finishes the activity if it is still alive.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (activity.isActivityAlive()) {
            activity.finish();
        }
    }
}
