/*
 * Fills in the fraud-ban dialog's message once the dialog is shown and makes links, emails, phone
 * numbers and map addresses in it clickable. It works on the AlertDialog given at construction,
 * not on the callback argument, and does nothing while the activity is finishing.
 */
package com.zalnonia.passenger.locate.locating;

import android.content.DialogInterface;
import android.text.util.Linkify;
import android.widget.TextView;

import com.grabbike.passenger.R;

class FraudBanDialogShowListener implements DialogInterface.OnShowListener {
    final LocatingActivity activity;
    final android.support.v7.app.AlertDialog dialog;

    FraudBanDialogShowListener(LocatingActivity activity, android.support.v7.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {

        if (!activity.isFinishing() && this.dialog != null) {
            TextView messageView = (TextView) this.dialog.findViewById(android.R.id.message);
            messageView.setAutoLinkMask(Linkify.ALL);
            // The auto-link mask is set before the text because TextView applies the mask when
            // text is set.
            messageView.setText(R.string.account_fraud_ban_dialog_msg);
        }
    }
}
