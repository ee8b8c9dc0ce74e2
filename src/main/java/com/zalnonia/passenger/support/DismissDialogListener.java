/*
 * Dialog button listener that only closes the dialog it was clicked in. onClick does not use the
 * stored fragment.
 */
package com.zalnonia.passenger.support;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener
{
    final SupportCallListFragment fragment;

    DismissDialogListener(SupportCallListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
