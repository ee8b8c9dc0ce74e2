/*
 * Closes the referral screen it was created for when the toolbar's back button, wired in
 * setupToolbar, is tapped.
 */
package com.zalnonia.passenger.referral;

import android.view.View;

class PRFBackClickListener implements View.OnClickListener{

    final PRFActivity activity;

    PRFBackClickListener(PRFActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
