/*
 * Used as the update button of both version dialogs in SplashActivity. It opens the market page
 * first, then finishes the splash, after which moveOnWhenComplete no longer opens the booking
 * screen.
 */
package com.zalnonia.passenger.splash;

import android.content.DialogInterface;

import com.zalnonia.passenger.utils.SupportUtils;

/**
 * The update button of the version dialogs: opens the app's market page and closes the splash.
 */
class OpenMarketClickListener implements DialogInterface.OnClickListener
{
	final SplashActivity activity;

	OpenMarketClickListener(SplashActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		SupportUtils.openMarketPage(activity);
		activity.finish();
	}
}
