/*
 * Forwards a click on a ReferralShareItemView to its listener with the view's ShareChannel item,
 * and does nothing while no listener is set.
 */
package com.zalnonia.passenger.referral.view;

import android.view.View;

class ItemClickListener implements View.OnClickListener {

    final ReferralShareItemView view;

    ItemClickListener(ReferralShareItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.listener != null) {
            view.listener.onItemClick(view.item);
        }
    }
}
