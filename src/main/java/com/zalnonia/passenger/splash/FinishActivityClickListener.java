/*
 * Dialog button listener that finishes the SplashActivity it was built with, whichever button was
 * pressed.
 */
package com.zalnonia.passenger.splash;

import android.content.DialogInterface;

class FinishActivityClickListener implements DialogInterface.OnClickListener
{
	final SplashActivity activity;

	FinishActivityClickListener(SplashActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.finish();
	}
}
