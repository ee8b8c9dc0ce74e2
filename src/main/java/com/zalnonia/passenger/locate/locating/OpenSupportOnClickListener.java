/*
 * On any dialog button press, opens SupportActivity with a null second argument and then finishes
 * LocatingActivity, so the support screen takes this screen's place.
 */
package com.zalnonia.passenger.locate.locating;

import android.content.DialogInterface;

import com.zalnonia.passenger.support.SupportActivity;

class OpenSupportOnClickListener implements DialogInterface.OnClickListener {
    final LocatingActivity activity;

    OpenSupportOnClickListener(LocatingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SupportActivity.start(activity, null);
        activity.finish();
    }
}
