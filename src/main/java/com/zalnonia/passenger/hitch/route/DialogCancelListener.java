/*
 * Reloads the driver's plans on HitchDriverMainActivity whenever the dialog it is attached to is
 * cancelled, as the bid-result dialog does.
 */
package com.zalnonia.passenger.hitch.route;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {

    final HitchDriverMainActivity activity;

    DialogCancelListener(HitchDriverMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.loadPlans();
    }
}
