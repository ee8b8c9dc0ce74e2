/*
 * Finishes the share-list screen it holds when the close button that onCreate wires it to is
 * tapped.
 */
package com.zalnonia.passenger.referral;

import android.view.View;

class ShareListCloseListener implements View.OnClickListener{

    final PRFShareListActivity activity;

    ShareListCloseListener(PRFShareListActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
