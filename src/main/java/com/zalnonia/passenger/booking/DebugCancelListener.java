/*
 * Dialog button handler that cancels the debug settings fragment's dialog when pressed, so any
 * edits in the dialog are discarded without being saved.
 */
package com.zalnonia.passenger.booking;

import android.content.DialogInterface;

class DebugCancelListener implements DialogInterface.OnClickListener {

    final DebugSettingsDialogFragment dialogFragment;

    DebugCancelListener(DebugSettingsDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialogFragment.getDialog().cancel();
    }
}
