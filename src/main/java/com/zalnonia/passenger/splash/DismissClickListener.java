/*
 * Dialog button listener that closes the dialog it belongs to and leaves the activity open.
 */
package com.zalnonia.passenger.splash;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{
	final SplashActivity activity;

	DismissClickListener(SplashActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
