package com.zalnonia.passenger.runtimePermission;

import android.content.DialogInterface;

/**
 * Convenience listener for showing post runtime permission dialog.
 * This always requests the system runtime permissions.
 *
 */
class PermissionPositiveListener implements DialogInterface.OnClickListener {
    final RuntimePermissionActivity activity;
    final String[] permissions;

    PermissionPositiveListener(RuntimePermissionActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.requestSystemPermissions(permissions);
    }
}
