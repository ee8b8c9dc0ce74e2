/*
 * Ends the permission activity with a not-granted result when its rationale dialog is cancelled,
 * such as by the back key.
 */
package com.zalnonia.passenger.runtimePermission;

import android.content.DialogInterface;

/**
 * Convenience class for dialog's event.
 *
 */
class PermissionCancelListener implements DialogInterface.OnCancelListener {
    final RuntimePermissionActivity activity;

    PermissionCancelListener(RuntimePermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finishWithResult(false);
    }
}
