/*
 * Handles the rationale dialog's Cancel button: a click finishes the permission activity with a
 * not-granted result, without asking the system.
 */
package com.zalnonia.passenger.runtimePermission;

import android.content.DialogInterface;

/**
 * Convenience class for dialog's event.
 *
 */
class PermissionNegativeListener implements DialogInterface.OnClickListener {
    final RuntimePermissionActivity activity;

    PermissionNegativeListener(RuntimePermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finishWithResult(false);
    }
}
