/*
 * Opens the unallocated screen through LocatingActivity whenever the dialog closes, whether by a
 * button, by cancel or from code.
 */
package com.zalnonia.passenger.locate.locating;

import android.content.DialogInterface;

class LocatingDismissListener implements DialogInterface.OnDismissListener {
    final LocatingActivity activity;

    LocatingDismissListener(LocatingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.openUnallocatedScreen();
    }
}
