/*
 * Handles an incoming link, starts SplashActivity for most routes and then always finishes itself.
 * A link with no path, or whose first path segment isn't "passenger", opens nothing. "passenger"
 * with no second segment, or with one other than "launch", opens the splash screen.
 * "passenger/launch" with the query parameter name=BOOKING opens the splash screen carrying the
 * whole encoded query string as an extra.
 */
package com.zalnonia.passenger.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.grabbike.passenger.R;
import com.solrazo.passenger.preferences.Logger;
import com.zalnonia.passenger.BaseActivity;

import java.util.List;

public class DeepLinkingActivity extends BaseActivity
{
	private static final String LOG_TAG = DeepLinkingActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		setContentView(R.layout.activity_splash);

		Intent intent = getIntent();

		Uri deepLinkUri = null;

		if (intent == null)
		{
			finish();
		}
		else
		{
			deepLinkUri = intent.getData();
			// Any exception during handling is swallowed so the activity still finishes.
			try
			{
				handleDeepLink(deepLinkUri);
			}
			catch (Exception e)
			{
				//ignore
			}
			finish();
		}
	}

	private void handleDeepLink(Uri uri)
	{
		if (uri == null)
		{
			return;
		}
		Logger.debug(LOG_TAG, "Received Deep Link Data: " + uri);
		List<String> segments = uri.getPathSegments();

		if (segments == null || segments.isEmpty())
		{
			return;
		}
		if (!"passenger".equals(segments.get(0)))
		{
			return;
		}

		// The raw encoded query is what gets forwarded; for /passenger/launch?name=BOOKING&id=7
		// the extra is "name=BOOKING&id=7".
		String value = uri.getEncodedQuery();

		String type = null;

		if (segments.size() >= 2)
		{
			type = segments.get(1);
		}

		if (TextUtils.isEmpty(type))
		{
			goToSplash();
			return;
		}

		if ("launch".equals(type))
		{
			// type is reused to hold the decoded name parameter; a missing parameter gives null,
			// which leads to the splash screen.
			type = uri.getQueryParameter("name");
			openBooking(type, value);
			return;
		}

		goToSplash();
	}

	private void goToSplash()
	{
		Intent intent = new Intent(this, SplashActivity.class);
		startActivity(intent);
		finish();
	}

	private void openBooking(String type, String value)
	{
		if ("BOOKING".equals(type))
		{
			Intent intent = new Intent(this, SplashActivity.class);
			intent.putExtra("com.zalnonia.passenger.splash.DeepLinkingActivity.EXTRA_DEEP_LINK_PARAM", value);
			startActivity(intent);
		}
		else
		{
			goToSplash();
		}
	}

	@Override
	protected Object createEventSubscriber()
	{
		return null;
	}

	@Override
	protected String getScreenName()
	{
		return "";
	}
}
