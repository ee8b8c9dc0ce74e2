/*
 * When the notice dialog is dismissed, marks the notice step COMPLETE on the SplashActivity, then
 * posts SplashCompleteEvent so the status is already set when subscribers receive it.
 */
package com.zalnonia.passenger.splash;

import android.content.DialogInterface;

import com.solrazo.passenger.preferences.EventBus;

class SplashNoticeDismissListener implements DialogInterface.OnDismissListener
{
	final SplashActivity activity;

	SplashNoticeDismissListener(SplashActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		activity.noticeDialogStatus = SplashActivity.SplashStepStatus.COMPLETE;
		EventBus.post(new SplashActivity.SplashCompleteEvent());
	}
}
