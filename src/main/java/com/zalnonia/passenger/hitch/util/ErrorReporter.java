/*
 * Collects device, OS, app, network and telephony details, the last known location and the line-1
 * phone number, and passes them with a caller-supplied exception name and message to
 * GrabHitchAPI.reportError. reportError2 is the entry point. The private helpers each read a
 * system service from the PassengerApplication2 instance, and the network and telephony texts come
 * back empty when their service is unavailable. No state is kept between calls.
 */
package com.zalnonia.passenger.hitch.util;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.grabbike.passenger.R;
import com.solrazo.passenger.location.LocationProvider;
import com.solrazo.passenger.rest.GrabHitchAPI;
import com.solrazo.passenger.PassengerApplication2;

public class ErrorReporter
{
	public static void reportError2( String exception, String message )
	{
		final Location gps = LocationProvider.getInstance().getLastKnownLocation();
		GrabHitchAPI rest = GrabHitchAPI.getInstance();
		String mobileInfo = Build.MANUFACTURER + "," + Build.BRAND + "," + Build.MODEL;
		String OSInfo = "Android" + Build.VERSION.RELEASE;
		String appInfo = PassengerApplication2.getInstance().getString( R.string.app_name ) + " " + PassengerApplication2.getInstance().getVersionLabel();
		// Both parts are runs of bracketed fields, such as "[networkType:WIFI][subType:]" followed
		// by the telephony fields, and either part is empty when its service is missing.
		String networkInfo = getNetworkInfoText() + getTelephonyInfo();
		String bookingNo = "";
		// Without a known location, an empty string goes in this slot of the report.
		if( gps == null )
		{
			bookingNo = "";
		}
		else
		{
			// Longitude comes first, so a fix at longitude 103.8 and latitude 1.3 is sent as
			// "103.8,1.3" in the bookingNo position of reportError.
			bookingNo = gps.getLongitude() + "," + gps.getLatitude();
		}
		rest.reportError( mobileInfo, OSInfo, appInfo, exception, message, networkInfo, bookingNo, getPhoneNumber() );
	}

	private static String getNetworkInfoText()
	{
		StringBuilder builder = new StringBuilder();
		ConnectivityManager nConnect = (ConnectivityManager) PassengerApplication2.getInstance().getSystemService( Context.CONNECTIVITY_SERVICE );
		if( nConnect != null )
		{
			NetworkInfo nInfo = nConnect.getActiveNetworkInfo();
			// Type and subtype are written only for a connected active network, so offline the
			// result is an empty string.
			if( nInfo != null && nInfo.isConnected() )
			{
				builder.append( "[networkType:" );
				builder.append( nInfo.getTypeName() );
				builder.append( "]" );
				builder.append( "[subType:" );
				builder.append( nInfo.getSubtypeName() );
				builder.append( "]" );
			}
		}

		return builder.toString();
	}

	private static String getTelephonyInfo()
	{
		StringBuilder builder = new StringBuilder();
		TelephonyManager manager = (TelephonyManager) PassengerApplication2.getInstance().getSystemService( Context.TELEPHONY_SERVICE );
		if( manager != null )
		{
			builder.append( "[networkOperater:" ).append( manager.getNetworkOperator() ).append( "]" );
			builder.append( "[networkCountryIso:" ).append( manager.getNetworkCountryIso() ).append( "]" );
			builder.append( "[networkOperatorName:" ).append( manager.getNetworkOperatorName() ).append( "]" );
			builder.append( "[simCountryIso:" ).append( manager.getSimCountryIso() ).append( "]" );
			builder.append( "[simOperator:" ).append( manager.getSimOperator() ).append( "]" );
			builder.append( "[simOperatorName:" ).append( manager.getSimOperatorName() ).append( "]" );
			builder.append( "[subscriberId:" );
			// getSubscriberId can throw SecurityException without the phone-state permission. The
			// closing bracket is appended after the try, so the text still ends as
			// "[subscriberId:]".
			try
			{
				builder.append( manager.getSubscriberId() );
			}
			catch( SecurityException e )
			{
				// The subscriber id is not readable here; the field is left empty.
			}
			builder.append( "]" );
		}

		return builder.toString();
	}

	/**
	 * Returns "" when the telephony service is unavailable or the number is not readable,
	 * otherwise whatever getLine1Number returns.
	 */
	private static String getPhoneNumber()
	{
		String phoneNumber = "";
		TelephonyManager manager = (TelephonyManager) PassengerApplication2.getInstance().getSystemService( Context.TELEPHONY_SERVICE );
		if( manager != null )
		{
			try
			{
				phoneNumber = manager.getLine1Number();
			}
			catch( SecurityException e )
			{
				// The number is not readable without the phone-state permission; it is left empty.
			}
		}

		return phoneNumber;
	}
}
