/*
 * Dialog button listener whose click only dismisses the dialog it belongs to; the
 * EditProfileActivity it holds is not touched by the click.
 */
package com.zalnonia.passenger.register;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final EditProfileActivity activity;

    CancelClickListener(EditProfileActivity activity) {

        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.content.DialogInterface.OnClickListener#onClick(android.content
     * .DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Dismissing with no other step means this button just closes the dialog and changes
        // nothing else.
        dialog.dismiss();
    }
}
