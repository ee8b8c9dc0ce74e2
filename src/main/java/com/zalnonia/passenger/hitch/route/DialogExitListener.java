/*
 * Button handler that closes its dialog and then finishes HitchDriverMainActivity; the
 * authorization-failed dialog uses it, so pressing OK leaves the screen.
 */
package com.zalnonia.passenger.hitch.route;

import android.content.DialogInterface;

class DialogExitListener implements DialogInterface.OnClickListener {

    final HitchDriverMainActivity activity;

    DialogExitListener(HitchDriverMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.finish();
    }
}
