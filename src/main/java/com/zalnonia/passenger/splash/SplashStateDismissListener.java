/*
 * When the state dialog is dismissed, marks the state step COMPLETE on the SplashActivity, then
 * posts SplashCompleteEvent so the status is already set when subscribers receive it.
 */
package com.zalnonia.passenger.splash;

import android.content.DialogInterface;

import com.solrazo.passenger.preferences.EventBus;

class SplashStateDismissListener implements DialogInterface.OnDismissListener
{
	final SplashActivity activity;

	SplashStateDismissListener(SplashActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		activity.stateDialogStatus = SplashActivity.SplashStepStatus.COMPLETE;
		EventBus.post(new SplashActivity.SplashCompleteEvent());
	}
}
