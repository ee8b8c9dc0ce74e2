/*
 * Dialog button listener that passes the stored url string, together with the SplashActivity, to
 * SupportUtils.dialPhone on any button click.
 */
package com.zalnonia.passenger.splash;

import android.content.DialogInterface;

import com.zalnonia.passenger.utils.SupportUtils;

class OpenUrlClickListener implements DialogInterface.OnClickListener
{
	final SplashActivity activity;
	final String url;

	OpenUrlClickListener(SplashActivity activity, String url)
	{
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		SupportUtils.dialPhone(activity, url);
	}
}
