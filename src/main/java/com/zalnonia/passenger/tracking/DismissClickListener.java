package com.zalnonia.passenger.tracking;

import android.content.DialogInterface;

/**
 * Dialog button listener which will dismiss the dialog
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
    /**
     * Any button this is attached to closes the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
