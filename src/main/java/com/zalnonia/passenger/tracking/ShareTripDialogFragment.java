/*
 * Dialog offering to share a trip link through Facebook, Twitter, SMS or a generic share helper.
 * The booking id and plate number travel in the arguments bundle and are read back in
 * onCreateView. onClick builds the share URL and a localized message from them and routes by
 * button id; Facebook and Twitter try their installed apps before falling back to a web share
 * page. openShareLink is a static helper that opens the same URL in whichever app handles it.
 * Every click, including the close button, records a shareRide event.
 */
package com.zalnonia.passenger.tracking;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.preferences.FlavorLookup;
import com.zalnonia.passenger.BaseDialogFragment;
import com.zalnonia.passenger.utils.SupportUtils;

public class ShareTripDialogFragment extends BaseDialogFragment implements View.OnClickListener {

	public static final String TAG = ShareTripDialogFragment.class.getSimpleName();

	private static final String BOOKING_ID = "BOOKING_ID";
	private static final String VEHICLE_PLATE_NUMBER= "VEHICLE_PLATE_NUMBER";

	private String bookingId;
	private String vehiclePlateNumber;

	@Override
	protected String getScreenName() {
		return "";
	}

	public static ShareTripDialogFragment newInstance(String bookingId, String vehiclePlateNumber) {
		ShareTripDialogFragment fragment = new ShareTripDialogFragment();
		Bundle args = new Bundle();
		args.putString(BOOKING_ID, bookingId);
		args.putString(VEHICLE_PLATE_NUMBER, vehiclePlateNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle must be called before the dialog is created, which onCreate is.
		setStyle(STYLE_NO_TITLE, R.style.ShareETA_Dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle args = getArguments();
		if (args != null) {
			// A booking id must be supplied, because onClick passes it straight to buildShareUrl,
			// whose replace call does not accept null.
			bookingId = args.getString(BOOKING_ID);
			vehiclePlateNumber = args.getString(VEHICLE_PLATE_NUMBER);
		}

		// Inflating with a null parent means layout parameters declared on the root view are not
		// applied.
		View view = getActivity().getLayoutInflater().inflate(R.layout.share_trip_dialog_fragment, null);

		// Facebook
		View button = view.findViewById(R.id.tvFacebook);
		button.setOnClickListener(this);
		// Twitter
		button = view.findViewById(R.id.tvTwitter);
		button.setOnClickListener(this);
		// SMS
		button = view.findViewById(R.id.tvSMS);
		button.setOnClickListener(this);
		// More
		button = view.findViewById(R.id.tvMore);
		button.setOnClickListener(this);

		// Close dialog
		button = view.findViewById(R.id.ibCloseDialog);
		button.setOnClickListener(this);

		return view;
	}

	/**
	 * Build the URL to be shared.
	 */
	private static String buildShareUrl(String bookingId) {
		// Replaces the placeholder with the booking id, so id "ABC123" gives a URL ending in
		// "/ABC123"; the id is inserted without URL encoding.
		final String  shareUrl = "https://share.ridehail.example/%bookingId%";
		return shareUrl.replace("%bookingId%", bookingId);
	}

	@Override
	protected Object createTrackingToken() {
		return null;
	}

	@Override
	public void onClick(View v) {

		// Build the share-booking URL
		final String webShareUrl = buildShareUrl(bookingId);

		final String plateNumber = vehiclePlateNumber;
		final String packageName = getString(R.string.share_your_trip_with);
		String flavor = FlavorLookup.getCurrentFlavor().getDisplayName();
		// flavor is passed twice because share_trip_content takes four arguments. The message and
		// URL are built even when the tap is on the close button.
		String message = getString(R.string.share_trip_content, plateNumber, flavor, webShareUrl, flavor);

		switch (v.getId()) {
			case R.id.tvFacebook: {
				shareToFacebook(message, webShareUrl);
				break;
			}
			case R.id.tvTwitter: {
				shareToTwitter(message);
				break;
			}
			case R.id.tvSMS: {
				shareViaSms(message);
				break;
			}
			case R.id.tvMore: {
				SupportUtils.shareText(getActivity(), packageName, message);
				break;
			}
			case R.id.ibCloseDialog: {
				this.getDialog().dismiss();
				break;
			}
		}

		AnalyticsTracker.getInstance().shareRide(bookingId);

	}

	/**
	 * Share to Facebook. Try to use app, otherwise use web.
	 */
	private void shareToFacebook(String message, String imageUrl) {
		final String PACKAGE_NAME_FACEBOOK = "com.facebook.katana";
		final String CLASS_NAME_FACEBOOK = "com.facebook.composer.shareintent.ImplicitShareIntentHandler";
		
		// The composer activity is targeted directly. If starting it throws for any reason, the
		// web sharer is opened with the share URL.
		if (SupportUtils.isPackageInstalled(getActivity(), PACKAGE_NAME_FACEBOOK)) {
			
			try {
				Intent facebookIntent = new Intent(Intent.ACTION_SEND);
				facebookIntent.setType("text/plain");
				facebookIntent.putExtra(Intent.EXTRA_TEXT, message);
				// EXTRA_STREAM receives the share URL as a plain string.
				facebookIntent.putExtra(Intent.EXTRA_STREAM, imageUrl);
				facebookIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED); 
				facebookIntent.setComponent(new ComponentName(PACKAGE_NAME_FACEBOOK, CLASS_NAME_FACEBOOK));
				this.startActivity(facebookIntent);
			} catch (Exception e) {
				// failover to open Facebook share URL
				String urlToShare = String.format("https://www.facebook.com/sharer/sharer.php?u=%s", imageUrl);
				SupportUtils.openUrl(getActivity(), urlToShare);
			}
		} else {
			// Facebook app not installed
			String urlToShare = String.format("https://www.facebook.com/sharer/sharer.php?u=%s", imageUrl);
			SupportUtils.openUrl(getActivity(), urlToShare);
		}
	}

	/**
	 * Twitter
	 * Try to use app, otherwise use web.
	 */
	private void shareToTwitter(String message) {
		final String PACKAGE_NAME_TWITTER = "com.twitter.android";
		final String CLASS_NAME_TWITTER = "com.twitter.android.composer.ComposerActivity";
		// The web fallback places the whole message, unencoded, into the tweet text parameter.
		String urlTwitterTemplate = "http://www.twitter.com/intent/tweet?text=%s";

		if (SupportUtils.isPackageInstalled(getActivity(), PACKAGE_NAME_TWITTER)) {
			try {
				Intent twitterIntent = new Intent(Intent.ACTION_SEND);
				twitterIntent.setClassName(PACKAGE_NAME_TWITTER, CLASS_NAME_TWITTER);
				twitterIntent.setType("text/plain");
				twitterIntent.putExtra(Intent.EXTRA_TEXT, message);
				this.startActivity(twitterIntent);
			} catch (Exception e) {
				// failover to open Twitter web intent
				String urlToShare = String.format(urlTwitterTemplate, message);
				SupportUtils.openUrl(getActivity(), urlToShare);
			}
		} else {
			// Twitter app not installed
			String urlToShare = String.format(urlTwitterTemplate, message);
			SupportUtils.openUrl(getActivity(), urlToShare);
		}
	}

	/**
	 * Share to viaSms.
	 */
	private void shareViaSms(String message) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("sms_body", message);
		intent.setData(Uri.parse("sms:"));
		// resolveActivity checks that an SMS app exists first; with none installed, the tap does
		// nothing beyond the analytics event.
		if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
			startActivity(intent);
		}
	}
	
	/**
	 * Invoke implicit intent to handle the Share Ride link
     */
	public static void openShareLink(Context context, String bookingId) {
		// A null context or an empty id returns at once. If no app can open the link, the
		// ActivityNotFoundException is caught and nothing happens.
		if (context == null || TextUtils.isEmpty(bookingId)) {
			return;
		}
		String webShareUrl = buildShareUrl(bookingId);
		Intent implicitIntent = new Intent(Intent.ACTION_VIEW);
		implicitIntent.setData(Uri.parse(webShareUrl));

		try {
			context.startActivity(implicitIntent);
		} catch (ActivityNotFoundException e) {
			// Nowhere to open this link
		}
	}

}
