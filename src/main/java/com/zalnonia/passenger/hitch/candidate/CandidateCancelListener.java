/*
 * Refreshes the candidate list whenever the dialog it is attached to is cancelled, by asking the
 * owning activity to fetch candidates again.
 */
package com.zalnonia.passenger.hitch.candidate;

import android.content.DialogInterface;

class CandidateCancelListener implements DialogInterface.OnCancelListener {

    final HitchCandidateActivity activity;

    CandidateCancelListener(HitchCandidateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.fetchCandidates();
    }

}
