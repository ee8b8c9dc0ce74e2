/*
 * Finishes LocatingActivity when any button of its dialog is pressed, since the button index is
 * ignored.
 */
package com.zalnonia.passenger.locate.locating;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final LocatingActivity activity;

    FinishOnClickListener(LocatingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
