/*
 * Runs a simplified sign-up in one activity that swaps fragments and keeps the collected name,
 * email, phone number and country in shared fields. Values come from device accounts, the SIM and
 * network, Facebook, a contact search by email, or the user's edits, which the fragments report
 * through listener callbacks. onDetailsComplete validates the values and sends a register request.
 * The register and activation responses return through the event subscriber's @Subscribe methods.
 * These lead to PIN entry, read from an incoming SMS or typed in, and then to the success screen.
 * errorCode records why an automatic step fell back and decides the next screen.
 */
package com.zalnonia.passenger.register.simplifiedregistration;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.solrazo.passenger.prefs.UserPrefs2;
import com.solrazo.passenger.rest.PassengerAPI;
import com.solrazo.passenger.rest.model.ProfileActivationResponse;
import com.solrazo.passenger.rest.model.ProfileRegisterResponse;
import com.zalnonia.passenger.BaseActivity;
import com.zalnonia.passenger.BaseFragment;
import com.zalnonia.passenger.booking.BookingTaxiActivity;
import com.zalnonia.passenger.cashless.CashlessManager;
import com.zalnonia.passenger.gcm.GCMRegistrationService;
import com.zalnonia.passenger.grabbiz.CorporateManager;
import com.zalnonia.passenger.register.CountryPickerDialog;
import com.zalnonia.passenger.register.simplifiedregistration.fragments.SimplifiedActivationFragment;
import com.zalnonia.passenger.register.simplifiedregistration.fragments.SimplifiedDetailsFragment;
import com.zalnonia.passenger.register.simplifiedregistration.fragments.SimplifiedSuccessFragment;
import com.zalnonia.passenger.register.simplifiedregistration.fragments.VerifyNumberFragment;
import com.zalnonia.passenger.register.simplifiedregistration.fragments.WelcomeFragment;
import com.zalnonia.passenger.runtimePermission.RuntimePermissionActivity;
import com.zalnonia.passenger.utils.PhoneNumberHelper;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SimplifiedRegisterActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, SimplifiedActivationFragment.ActivationEventListener, SimplifiedDetailsFragment.DetailsEventListener, SimplifiedSuccessFragment.SuccessEventListener, VerifyNumberFragment.VerifyNumberListener, WelcomeFragment.WelcomeListener
{
	/**
	 * Package-visible so that FacebookLoginCallback logs under the same tag. It also serves as the
	 * screen name.
	 */
	static final String LOG_TAG = SimplifiedRegisterActivity.class.getSimpleName();

	private CallbackManager facebookCallbackManager;

	private BroadcastReceiver smsReceiver;
	/**
	 * Set only by showFragment. onBackPressed and SmsReceiver read it, because back navigation and
	 * automatic PIN entry depend on the screen shown.
	 */
	private BaseFragment currentFragment;
	/**
	 * dialingCode and countryIso are set together, and only by updateCountry. getCountryCode
	 * derives the numeric code from countryIso.
	 */
	private String dialingCode;
	private String countryIso;

	/**
	 * Contact ID found by loader 0, used as the query argument of loader 1.
	 */
	private long contactId;
	/**
	 * These four fields are package-visible so that GraphUserCallback can write the Facebook
	 * profile straight into them. The fragments update them through onNameEntered and the other
	 * entry callbacks.
	 */
	String name;
	String email;
	String phoneNumber;
	String pictureUrl;
	/**
	 * Set to NO_AUTO_PHONENUMBER when validation fails, and to NO_AUTO_SMS_READ when the SMS
	 * cannot be read or automatic activation times out. It is passed on to every details screen.
	 */
	private RegistrationError errorCode = RegistrationError.ERROR_SIMPLIFIED_REGISTRATION_NO_ERROR;
	/**
	 * onCreate always replaces this true default with the intent extra, and the extra's own
	 * default is false.
	 */
	private boolean startBookingAfterRegister = true;

	public static void start(Activity activity, boolean startBookingAfterRegister)
	{
		Intent intent = new Intent(activity, SimplifiedRegisterActivity.class);
		intent.putExtra("startBookingAfterRegister", startBookingAfterRegister);
		activity.startActivity(intent);
	}

	public static Intent createIntent(Context context, boolean startBookingAfterRegister)
	{
		Intent intent = new Intent(context, SimplifiedRegisterActivity.class);
		intent.putExtra("startBookingAfterRegister", startBookingAfterRegister);
		return intent;
	}

	@Override
	protected String getScreenName()
	{
		return LOG_TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AnalyticsTracker.getInstance().closeSession();
		setContentView(R.layout.activity_simplified_registration);

		startBookingAfterRegister = getIntent().getBooleanExtra("startBookingAfterRegister", false);

		// The callback must be registered before any login result can arrive through
		// onActivityResult.
		initFacebook();
		// API 23 and above ask for permissions here, and on those levels the email is not
		// prefilled from this method. Lower levels read accounts directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// GET_ACCOUNTS later gates startContactLookup, and READ_CONTACTS gates loader 1, both
			// checked through hasPermission.
			RuntimePermissionActivity.requestPermissions(this, 99, R.string.request_sms_acct,
														 Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS);
		}
		else
		{
			prefillEmail();
		}
		// Runs on every API level. detectLine1Number catches any exception, so a missing
		// permission only leaves phoneNumber unset.
		initPhoneDetection();
		// The welcome screen comes first, and a back press on it finishes the activity.
		showFragment(WelcomeFragment.newInstance());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (facebookCallbackManager != null)
		{
			// Forwards results so the Facebook SDK can deliver the login outcome to
			// FacebookLoginCallback.
			facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The receiver is created once and reused. It is registered on each resume and
		// unregistered on each pause, so SMS are handled only while the activity is in the
		// foreground.
		if (smsReceiver == null)
		{
			smsReceiver = new SmsReceiver();
		}
		IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// Requiring BROADCAST_SMS accepts broadcasts only from senders that hold that permission.
		registerReceiver(smsReceiver, intentFilter, Manifest.permission.BROADCAST_SMS, null);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (smsReceiver != null)
		{
			unregisterReceiver(smsReceiver);
		}
	}

	private void initFacebook()
	{
		facebookCallbackManager = CallbackManager.Factory.create();
		// The shared LoginManager sends login results through this activity's CallbackManager to a
		// FacebookLoginCallback that holds this activity.
		LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookLoginCallback(this));
	}

	final void fetchFacebookProfile()
	{
		// get facebook user details from account connected through facebook
		GraphUserCallback graphUserCallback = new GraphUserCallback(this);
		// Uses the token from the login that just succeeded, and GraphUserCallback receives the
		// response.
		GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), graphUserCallback);
		Bundle parameters = request.getParameters();
		// picture.type(large) puts the image under picture.data, which is where GraphUserCallback
		// reads it.
		parameters.putString("fields", "name,email,picture.type(large)");
		request.setParameters(parameters);
		request.executeAsync();
	}

	private void initPhoneDetection()
	{
		detectSimCountry();
		detectLine1Number();
	}

	private void prefillEmail()
	{
		// get email from account
		findAccountEmail();
	}

	public void showFragment(BaseFragment fragment)
	{
		// Skips null fragments and activities that are no longer alive. currentFragment is updated
		// only here, so it always matches the last committed screen.
		if (fragment != null && isActivityAlive())
		{
			currentFragment = fragment;
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.fade_in_fast, R.anim.fade_out_fast);
			transaction.replace(R.id.sr_content_fragment_placeholder, fragment);
			// onBackPressed never calls super, so the back key does not pop this back stack. Back
			// navigation follows currentFragment instead.
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	/**
	 * Needs a number valid for the current country code plus a non-empty email and name. Any
	 * failure reopens the details screen flagged NO_AUTO_PHONENUMBER. On success the response
	 * reaches ActivationEventHandler.registerProfile, which dismisses the progress dialog shown
	 * here.
	 */
	@Override
	public void onDetailsComplete()
	{
		final String number = this.phoneNumber;
		Integer countryCode = getCountryCode();

		final String countryShort = this.countryIso;
		if (!PhoneNumberHelper.isValidNumber(getCountryCode(), this.phoneNumber) || TextUtils.isEmpty(this.email) || TextUtils.isEmpty(name))
		{
			errorCode = RegistrationError.ERROR_SIMPLIFIED_REGISTRATION_NO_AUTO_PHONENUMBER;
			onEditPhoneNumber();
		}
		else
		{
			showProgressDialog(getString(R.string.create_customer), false);

			// Sends the national form of the number with both the ISO country and the numeric
			// code.
			String trimmedNumber = PhoneNumberHelper.getNationalNumber(countryCode, number);
			// The Facebook token is sent only when a Facebook login exists, and null otherwise.
			String fbAccessToken = AccessToken.getCurrentAccessToken() == null ? null : AccessToken.getCurrentAccessToken().getToken();
			PassengerAPI.getInstance().registerProfile(trimmedNumber, countryShort, countryCode, name, email, null, fbAccessToken);
		}
	}

	@Override
	public void onVerifyPhoneRequested()
	{
		showFragment(SimplifiedActivationFragment.newInstance(getCountryCode(), dialingCode, phoneNumber));
	}

	@Override
	public void onPhoneNumberClicked()
	{
		// Choosing to edit clears any earlier error before the details screen is reopened.
		errorCode = RegistrationError.ERROR_SIMPLIFIED_REGISTRATION_NO_ERROR;
		onEditPhoneNumber();
	}

	/**
	 * Called by the PIN screens and by SmsReceiver with the last four characters of the SMS. The
	 * response arrives in ActivationEventHandler.onActivateCustomer.
	 */
	@Override
	public void onPinEntered(String pinEntered)
	{
		String trimmedNumber = PhoneNumberHelper.getNationalNumber(getCountryCode(), phoneNumber);
		PassengerAPI.getInstance().activateProfile(trimmedNumber, countryIso, getCountryCode(), pinEntered);
	}

	@Override
	public void onEditPhoneNumber()
	{
		// Builds the details screen afresh from the current fields, so edits reported through the
		// entry callbacks carry over.
		showFragment(SimplifiedDetailsFragment.newInstance(countryIso, email, name, phoneNumber, errorCode));
	}

	/**
	 * Tries the SIM country, then the network country, then the app's default resource. For
	 * example, with no SIM and a network ISO of "sg", the result is "sg".
	 */
	private void detectSimCountry()
	{
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String country2LetterISOCode = telephonyManager.getSimCountryIso();

		if (TextUtils.isEmpty(country2LetterISOCode))
		{
			country2LetterISOCode = telephonyManager.getNetworkCountryIso();

			if (TextUtils.isEmpty(country2LetterISOCode))
			{
				country2LetterISOCode = getString(R.string.default_country_iso_code);
			}
		}

		updateCountry(country2LetterISOCode);
	}

	/**
	 * An empty code keeps the previous country. For example, if getPhoneCode returns 65,
	 * dialingCode becomes "+65".
	 */
	private void updateCountry(String countryCodeStr)
	{
		if (!TextUtils.isEmpty(countryCodeStr))
		{
			dialingCode = "+" + CountryPickerDialog.getPhoneCode(countryCodeStr);
			countryIso = countryCodeStr;
		}
	}

	/**
	 * Fills phoneNumber from the line number only when that number is valid for the network
	 * country's code. A code of -1 is rejected.
	 */
	private void detectLine1Number()
	{
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try
		{
			String number = telephonyManager.getLine1Number();
			int countryCodeValue = CountryPickerDialog.getPhoneCode(telephonyManager.getNetworkCountryIso());
			if (!TextUtils.isEmpty(number) && countryCodeValue != -1 && PhoneNumberHelper.isValidNumber(countryCodeValue, number))
			{
				this.phoneNumber = PhoneNumberHelper.parseNationalNumber(number);
			}
		}
		catch (Exception err)
		{
			Logger.debug(SimplifiedRegisterActivity.class.getSimpleName(), err.getMessage());
			err.printStackTrace();
		}
	}

	/**
	 * Keeps the first account name that matches the email pattern and skips duplicates. With no
	 * match, email stays unchanged. For accounts named A (an address), B (not an address) and A
	 * again, the list holds only A.
	 */
	private void findAccountEmail()
	{
		final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(this).getAccounts();
		List<String> possibleEmailList = new ArrayList<>();
		for (Account account : accounts)
		{
			if (!TextUtils.isEmpty(account.name) && emailPattern.matcher(account.name).matches() && !possibleEmailList.contains(account.name))
			{
				possibleEmailList.add(account.name);
			}
		}

		if (possibleEmailList.size() > 0)
		{
			email = possibleEmailList.get(0);
		}
	}

	/**
	 * Recomputed from countryIso on every call, so it follows updateCountry at once.
	 */
	public int getCountryCode()
	{
		return CountryPickerDialog.getPhoneCode(countryIso);
	}

	@Override
	protected Object createEventSubscriber()
	{
		// The handler's @Subscribe methods receive the register and activation responses.
		return new ActivationEventHandler(this);
	}

	private void showSmsVerification()
	{
		// Automatic verification screen. SmsReceiver enters a PIN only while this screen is
		// current.
		showFragment(VerifyNumberFragment.newInstance(getCountryCode() + "", phoneNumber));
	}

	/**
	 * Called when Facebook supplied a name and an email but no phone number. restartLoader drops
	 * any earlier run of loader 0, so the search uses the current email and ends in
	 * onDetailsComplete.
	 */
	final void startContactLookup()
	{
		if (isActivityAlive())
		{
			if (!hasPermission(Manifest.permission.GET_ACCOUNTS))
			{
				// no permission to read the accounts data, proceed anyway
				onDetailsComplete();
			}
			else
			{
				// look up the contact matching the email to find a phone number
				getSupportLoaderManager().restartLoader(0, null, this);
			}
		}
	}

	/**
	 * Why an automatic step fell back. It is stored in errorCode and handed to
	 * SimplifiedDetailsFragment.
	 */
	public enum RegistrationError
	{
		ERROR_SIMPLIFIED_REGISTRATION_NO_AUTO_PHONENUMBER,
		ERROR_SIMPLIFIED_REGISTRATION_NO_AUTO_SMS_READ,
		ERROR_SIMPLIFIED_REGISTRATION_NO_ERROR
	}

	/**
	 * From the welcome screen, back closes the activity. From manual PIN entry it returns to
	 * details. From details after an SMS read failure, it clears the error and shows details
	 * again. From anything else it goes to welcome.
	 */
	@Override
	public void onBackPressed()
	{
		if (currentFragment instanceof WelcomeFragment)
		{
			finish();
		}
		else if (currentFragment instanceof SimplifiedActivationFragment)
		{
			showFragment(SimplifiedDetailsFragment.newInstance(countryIso, email, name, phoneNumber, errorCode));
		}
		else if (currentFragment instanceof SimplifiedDetailsFragment && errorCode == RegistrationError.ERROR_SIMPLIFIED_REGISTRATION_NO_AUTO_SMS_READ)
		{
			errorCode = RegistrationError.ERROR_SIMPLIFIED_REGISTRATION_NO_ERROR;
			showFragment(SimplifiedDetailsFragment.newInstance(countryIso, email, name, phoneNumber, errorCode));
		}
		else
		{
			showFragment(WelcomeFragment.newInstance());
		}
	}

	@Override
	public void onPhoneNumberEntered(String phoneNumber)
	{
		this.phoneNumber = phoneNumber;
	}

	@Override
	public void onCountryCodeEntered(String countryCode)
	{
		updateCountry(countryCode);
	}

	@Override
	public void onEmailEntered(String email)
	{
		this.email = email;
	}

	@Override
	public void onNameEntered(String name)
	{
		this.name = name;
	}

	private BaseFragment getCurrentFragment()
	{
		return currentFragment;
	}

	@Override
	public void onAutoActivationTimeout()
	{
		// With this flag, a successful register later shows manual PIN entry instead of automatic
		// SMS verification.
		errorCode = RegistrationError.ERROR_SIMPLIFIED_REGISTRATION_NO_AUTO_SMS_READ;
		onEditPhoneNumber();
	}

	@Override
	public void onContinue()
	{
		// Opens booking before finishing only when the starting intent asked for it.
		if (startBookingAfterRegister)
		{
			startActivity(BookingTaxiActivity.createIntent(this));
		}
		finish();
	}

	@Override
	public void onBackPressed2()
	{
		// Matches onBackPressed's details case; any other state goes to welcome.
		if (errorCode == RegistrationError.ERROR_SIMPLIFIED_REGISTRATION_NO_AUTO_SMS_READ)
		{
			errorCode = RegistrationError.ERROR_SIMPLIFIED_REGISTRATION_NO_ERROR;
			showFragment(SimplifiedDetailsFragment.newInstance(countryIso, email, name, phoneNumber, errorCode));
		}
		else
		{
			showFragment(WelcomeFragment.newInstance());
		}
	}

	@Override
	public void onBackRequested()
	{
		showFragment(SimplifiedDetailsFragment.newInstance(countryIso, email, name, phoneNumber, errorCode));
	}

	/**
	 * Static and weakly held, so a late response neither keeps the activity alive nor reaches one
	 * that has gone. Both methods return silently in that case.
	 */
	private static final class ActivationEventHandler
	{
		private final WeakReference<SimplifiedRegisterActivity> activityRef;

		public ActivationEventHandler(SimplifiedRegisterActivity activity)
		{
			activityRef = new WeakReference<>(activity);
		}

		/**
		 * Dismisses the progress dialog from onDetailsComplete. On success, NO_AUTO_SMS_READ leads
		 * to manual PIN entry and any other state to automatic SMS verification. On failure, the
		 * server's message is shown only for an invalid phone number that carries one; otherwise a
		 * generic failure text is shown.
		 */
		@Subscribe
		public void registerProfile(ProfileRegisterResponse registerResponse)
		{
			SimplifiedRegisterActivity activity = activityRef.get();
			if (activity != null && activity.isActivityAlive())
			{
				activity.dismissProgressDialog();

				AnalyticsTracker.getInstance().tripResumed();
				if (registerResponse != null && registerResponse.isSuccess())
				{
					// success
					if (activity.errorCode == RegistrationError.ERROR_SIMPLIFIED_REGISTRATION_NO_AUTO_SMS_READ)
					{
						// unable to do SMS automatic verification
						activity.showFragment(SimplifiedActivationFragment.newInstance(activity.getCountryCode(), activity.dialingCode, activity.phoneNumber));
					}
					else
					{
						activity.showSmsVerification();
					}
				}
				else
				{
					Logger.warn(LOG_TAG, "Failed to register");
					if (registerResponse != null && registerResponse.isInvalidPhoneNumber() && !TextUtils.isEmpty(registerResponse.getMessage()))
					{
						Toast.makeText(activity, registerResponse.getMessage(), Toast.LENGTH_LONG).show();
					}
					else
					{
						Toast.makeText(activity, R.string.register_failed, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		/**
		 * Ignores a null response. An empty session ID counts as a failed activation and clears
		 * any stored session. Otherwise the details, photo URL and session are stored before the
		 * follow-up fetches and GCM registration start. The result becomes RESULT_OK and the
		 * success screen follows.
		 */
		@Subscribe
		public void onActivateCustomer(ProfileActivationResponse activationResponse)
		{
			SimplifiedRegisterActivity activity = activityRef.get();
			if (activationResponse != null && activity != null && activity.isActivityAlive())
			{
				activity.dismissProgressDialog();

				AnalyticsTracker.getInstance().tripEnded();
				if (TextUtils.isEmpty(activationResponse.getSessionId()))
				{
					PreferenceHelper.clearSessionId(activity);
					Toast.makeText(activity, R.string.activation_failed, Toast.LENGTH_LONG).show();
				}
				else
				{
					int countryCode = activity.getCountryCode();
					// Stored in national form, the same form sent at registration and activation.
					String phoneNumber = PhoneNumberHelper.getNationalNumber(countryCode, activity.phoneNumber);
					UserPrefs2.getInstance().saveUserDetails(activity.email, activity.name, activity.countryIso, countryCode, phoneNumber);
					UserPrefs2.getInstance().setProfilePhotoUrl(activity.pictureUrl);

					// save sessionId
					PreferenceHelper.setSessionId(activity, activationResponse.getSessionId());
					PreferenceHelper.setActivationCodeResent(activity, false);
					PreferenceHelper.setActivationCodeWaitTime(activity, 45000L);

					CashlessManager.getInstance().fetchPassengerFeatures();
					CorporateManager.getInstance().fetchCorporates();
					PassengerAPI.getInstance().getBookingHistory(null, null);
					GCMRegistrationService.start(activity);
					AnalyticsTracker.getInstance().openHitchHome();
					AnalyticsTracker.getInstance().validActivationCode();

					activity.setResult(RESULT_OK);

					//everything is done.. show success screen
					activity.showFragment(SimplifiedSuccessFragment.newInstance());
				}
			}
		}
	}

	private boolean hasPermission(String permission)
	{
		// Below API 23 permissions are granted at install, so this returns true without checking.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Loader 0 finds the contact ID for the email. Loader 1, started from onLoadFinished, lists
	 * that contact's phone numbers. Returns null when the activity is gone or email is empty.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		CursorLoader loader = null;

		if (isActivityAlive() && !TextUtils.isEmpty(email))
		{
			Uri contactLookupUri;
			String selection = null;
			String[] selectionArgs = null;
			String sortOrder = null;
			String[] projections = null;
			switch (id)
			{
				case 0:
					// find contact from email
					contactLookupUri = Uri.withAppendedPath(Email.CONTENT_FILTER_URI, Uri.encode(email));
					projections = new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID};
					break;
				case 1:
					// query phone numbers of the found contact
					if (!hasPermission(Manifest.permission.READ_CONTACTS))
					{
						// no permission to read the contacts data, proceed anyway
						onDetailsComplete();
						// Returns null after handing off to onDetailsComplete, so no phone query
						// runs.
						return loader;
					}
					contactLookupUri = Phone.CONTENT_URI;
					selection = Phone.CONTACT_ID + "=?";
					// contactId was set from loader 0's result before loader 1 was started.
					selectionArgs = new String[]{String.valueOf(contactId)};
					break;
				default:
					throw new IllegalStateException("wrong loader id given " + id);
			}
			loader = new CursorLoader(this, contactLookupUri, projections, selection, selectionArgs, sortOrder);
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		// An empty result, or a null number from loader 1, falls back to onDetailsComplete with
		// whatever phoneNumber already holds. That validation may reopen the details screen.
		if (isActivityAlive() && data != null && loader != null)
		{
			if (data.moveToFirst())
			{
				int columnIndex;
				switch (loader.getId())
				{
					case 0:
						// query for contact ID
						columnIndex = data.getColumnIndex(Phone.CONTACT_ID);
						if (!data.isNull(columnIndex))
						{
							contactId = data.getLong(columnIndex);
							// Chains to the phone query, whose result comes back here under id 1.
							getSupportLoaderManager().restartLoader(1, null, this);
						}
						else
						{
							throw new IllegalStateException("Contact ID is not supposed to be null here");
						}
						break;
					case 1:
						columnIndex = data.getColumnIndex(Phone.NUMBER);
						if (!data.isNull(columnIndex))
						{
							String phoneNumber = data.getString(columnIndex);
							// Only the first row is read, so a contact with several numbers gives
							// the first one the provider returns.
							this.phoneNumber = PhoneNumberHelper.parseNationalNumber(phoneNumber);
							onDetailsComplete();
						}
						else
						{
							onDetailsComplete();
						}
						break;
					default:
						throw new IllegalStateException("wrong loader id given");
				}
			}
			else
			{
				onDetailsComplete();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
	}

	/**
	 * Inner class, so it can read currentFragment, set errorCode and call onPinEntered directly.
	 */
	public class SmsReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				// track sms receive
				AnalyticsTracker.getInstance().receiveSms();
				SmsMessage[] msgs = extractMessages(intent);

				if (msgs != null && msgs.length > 0)
				{
					// A long SMS can arrive as several PDUs, so the bodies are joined in order
					// before parsing.
					StringBuilder smsBody = new StringBuilder();

					for (SmsMessage msg : msgs)
					{
						smsBody.append(msg.getMessageBody());
					}

					String sms = smsBody.toString();

					// Accepts a body longer than five characters that contains "TAC" or "GAC" and
					// takes its last four characters as the PIN. For example, "Your TAC 4821"
					// gives "4821". If those four characters are not all digits, the read counts
					// as failed.
					if (!TextUtils.isEmpty(sms) && sms.length() > 5 && (sms.contains("TAC") || sms.contains("GAC")))
					{
						// sms looks about right, the verification code is at the end
						sms = sms.substring(sms.length() - 4);
						if (TextUtils.isDigitsOnly(sms))
						{
							// A valid PIN is used only while automatic verification is showing.
							// Otherwise it is dropped without marking an error.
							if (getCurrentFragment() instanceof VerifyNumberFragment)
							{
								onPinEntered(sms);
								// track reading of SMS
								AnalyticsTracker.getInstance().readSms();
							}
							return;
						}
					}
				}
				// Reached when there are no messages, when the body lacks the markers, or when the
				// tail is not numeric.
				errorCode = RegistrationError.ERROR_SIMPLIFIED_REGISTRATION_NO_AUTO_SMS_READ;
				AnalyticsTracker.getInstance().readSmsFailed();
			}
			catch (Exception e)
			{
				Logger.logException(e);
				errorCode = RegistrationError.ERROR_SIMPLIFIED_REGISTRATION_NO_AUTO_SMS_READ;
				AnalyticsTracker.getInstance().readSmsFailed();
			}
		}

		/**
		 * Turns the "pdus" extra into messages. A missing extra throws here, and onReceive's catch
		 * records a failed read. An OutOfMemoryError while parsing gives null, which onReceive
		 * also treats as a failure.
		 */
		public SmsMessage[] extractMessages(Intent intent)
		{
			// Get the SMS message.
			SmsMessage[] msgs = null;
			Object[] originalPdus = (Object[]) intent.getSerializableExtra("pdus");
			byte[][] pdus = new byte[originalPdus.length][];

			for (int i = 0; i < originalPdus.length; i++)
			{
				pdus[i] = (byte[]) originalPdus[i];
			}

			byte[][] pduObjs = new byte[pdus.length][];
			int noPdus = pduObjs.length;

			try
			{
				msgs = new SmsMessage[noPdus];
				for (int i = 0; i < noPdus; i++)
				{
					pduObjs[i] = pdus[i];
					msgs[i] = SmsMessage.createFromPdu(pduObjs[i]);
				}
			}
			catch (OutOfMemoryError err)
			{
				Logger.logException(err);
				msgs = null;
			}
			return msgs;
		}
	}
}
