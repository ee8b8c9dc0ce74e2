/*
 * Finishes LocatingActivity when a button of its dialog is pressed; which button it was does not
 * change anything.
 */
package com.zalnonia.passenger.locate.locating;

import android.content.DialogInterface;

class FinishOnConfirmListener implements DialogInterface.OnClickListener {
    final LocatingActivity activity;

    FinishOnConfirmListener(LocatingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
