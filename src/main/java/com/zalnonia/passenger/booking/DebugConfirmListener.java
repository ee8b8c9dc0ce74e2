/*
 * Dialog button handler that passes a press on to the debug settings fragment's saveSettings,
 * which applies the addresses and flags entered in the dialog.
 */
package com.zalnonia.passenger.booking;

import android.content.DialogInterface;

class DebugConfirmListener implements DialogInterface.OnClickListener {

    final DebugSettingsDialogFragment dialogFragment;

    DebugConfirmListener(DebugSettingsDialogFragment me) {
        this.dialogFragment = me;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialogFragment.saveSettings();
    }
}
