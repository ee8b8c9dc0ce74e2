/*
 * Records that the splash activity's version step is complete when the dialog it listens to is
 * dismissed, then posts a SplashCompleteEvent on EventBus.
 */
package com.zalnonia.passenger.splash;

import android.content.DialogInterface;

import com.solrazo.passenger.preferences.EventBus;

/**
 * Marks the version step COMPLETE before posting, so subscribers see the updated status.
 */
class SplashVersionDismissListener implements DialogInterface.OnDismissListener
{
	/**
	 * The listener writes this activity's versionDialogStatus directly, so that field cannot be
	 * private.
	 */
	final SplashActivity activity;

	SplashVersionDismissListener(SplashActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		activity.versionDialogStatus = SplashActivity.SplashStepStatus.COMPLETE;
		EventBus.post(new SplashActivity.SplashCompleteEvent());
	}
}
