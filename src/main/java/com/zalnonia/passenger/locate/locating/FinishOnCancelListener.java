/*
 * Finishes LocatingActivity when the dialog it is registered on is cancelled, so cancelling that
 * dialog also leaves the screen.
 */
package com.zalnonia.passenger.locate.locating;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    final LocatingActivity activity;

    FinishOnCancelListener(LocatingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
