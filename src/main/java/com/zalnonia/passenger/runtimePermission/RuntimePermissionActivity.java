/*
 * Runs a runtime-permission request as its own activity and reports the outcome to the caller as
 * an activity result. The static requestPermissions starts it with the permission list and a
 * rationale string id. onCreate drops permissions already granted, then shows a rationale dialog,
 * asks the system directly, or finishes at once. The dialog listeners call back into
 * requestSystemPermissions or finishWithResult, and onRequestPermissionsResult turns the system's
 * answer into one boolean for finishWithResult.
 */
package com.zalnonia.passenger.runtimePermission;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.grabbike.passenger.R;
import com.zalnonia.passenger.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Helper activity to show pre and post runtime permission dialog.
 * If all permissions are already granted, the activity will
 * return result code RESULT_OK with extra information
 * of requested_permission extra.
 *
 */
public class RuntimePermissionActivity extends BaseActivity {
    /**
     * This key is used twice: for the permission list in the starting intent and for the boolean
     * outcome in the result intent.
     */
    private static final String EXTRA_REQUESTED_PERMISSIONS = "requested_permission";
    private static final String EXTRA_RATIONALE = "permission_rationale";
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * The first permission is required by the signature and the varargs add more, so CAMERA plus
     * one optional permission gives a two-element list. The caller receives the result in
     * onActivityResult under its own requestCode.
     */
    public static void requestPermissions(FragmentActivity activity, int requestCode, int rationale, String permission, String... optionalPermissions) {
        Intent target = new Intent(activity, RuntimePermissionActivity.class);
        int size = optionalPermissions == null? 1 : optionalPermissions.length + 1;
        ArrayList<String> permissionList = new ArrayList<>(size);
        permissionList.add(permission);
        if(optionalPermissions != null) {
            permissionList.addAll(Arrays.asList(optionalPermissions));
        }
        target.putStringArrayListExtra(EXTRA_REQUESTED_PERMISSIONS, permissionList);
        target.putExtra(EXTRA_RATIONALE, rationale);
        activity.startActivityForResult(target, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ArrayList<String> rawRequestedPermissions = intent.getStringArrayListExtra(EXTRA_REQUESTED_PERMISSIONS);
        ArrayList<String> ungrantedPermissions = getUngrantedPermissions(rawRequestedPermissions);
        ArrayList<String> filteredPermissions = getRationalePermissions(ungrantedPermissions);
        // Falls back to the mandatory-permissions text when the caller set no rationale.
        int rationale = getIntent().getIntExtra(EXTRA_RATIONALE, R.string.request_mandatory_permissions);
        // If any ungranted permission needs a rationale, the dialog is shown, and Ok then requests
        // every ungranted permission, not only those needing one. For example, two ungranted
        // permissions with one needing a rationale give a dialog followed by a request for both.
        if(!filteredPermissions.isEmpty()) {
            String msg = getString(rationale);
            String[] permissions = ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]);
            showRationaleDialog(msg, permissions);
        } else if(!ungrantedPermissions.isEmpty()) {
            String[] permissions = ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]);
            requestSystemPermissions(permissions);
        } else {
            finishWithResult(true);
        }
    }

    private ArrayList<String> getUngrantedPermissions(ArrayList<String> permissions) {
        ArrayList<String> ungrantedPermissions = new ArrayList<>(permissions.size());
        for(String permission : permissions) {
            if(ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ungrantedPermissions.add(permission);
            }
        }
        return ungrantedPermissions;
    }

    /**
     * Keeps the permissions for which the platform says a rationale should be shown before asking
     * again.
     */
    private ArrayList<String> getRationalePermissions(ArrayList<String> permissions) {
        ArrayList<String> filteredPermissions = new ArrayList<>(permissions.size());
        for(String permission : permissions) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                filteredPermissions.add(permission);
            }
        }
        return filteredPermissions;
    }

    private void showRationaleDialog(String msg, String[] permissions) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton("Ok", new PermissionPositiveListener(this, permissions))
                .setNegativeButton("Cancel", new PermissionNegativeListener(this))
                .setOnCancelListener(new PermissionCancelListener(this))
                .create()
                .show();
    }

    void requestSystemPermissions(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only this activity's own request code is handled here; any other code is passed to the
        // superclass.
        switch(requestCode) {
            case PERMISSION_REQUEST_CODE:
                boolean granted = true;
                // One denied entry makes the outcome false; an empty results array leaves it true
                // because the loop never runs.
                for(int result : grantResults) {
                    if(result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
                finishWithResult(granted);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The result code is RESULT_OK on every path, so callers read the grant outcome from the
     * boolean extra, not from the code.
     */
    void finishWithResult(boolean isGranted) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_REQUESTED_PERMISSIONS, isGranted);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected Object createEventSubscriber() {
        return null;
    }

}
