/*
 * Collects name, email and phone number for simplified registration, with live per-field
 * validation and a country picker that sets the dialling prefix. Text changes go to
 * afterTextChanged, which delays each field's check through DetailsHandler and re-checks the whole
 * form to enable the next button; the validate methods and the handler both draw their results
 * through setFieldState. The selected ISO code is kept as the tag of the country code view and
 * read back by getCountryCode and getIsoCode. When the arguments carry the no-auto-SMS-read error,
 * only the phone field is shown and the next button asks the host to verify the phone instead of
 * finishing the details.
 */
package com.zalnonia.passenger.register.simplifiedregistration.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.preferences.Logger;
import com.zalnonia.passenger.BaseFragment;
import com.zalnonia.passenger.register.CountryPickerDialog;
import com.zalnonia.passenger.register.simplifiedregistration.SimplifiedRegisterActivity;
import com.zalnonia.passenger.utils.KeyboardUtils;
import com.zalnonia.passenger.utils.PhoneNumberHelper;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SimplifiedDetailsFragment extends BaseFragment implements TextWatcher, View.OnClickListener, CountryPickerDialog.CountrySelectedListener {

	private static final String TAG = SimplifiedDetailsFragment.class.getSimpleName();

	private EditText phoneNumberEditText;
	private TextView countryCodeView;
	/**
	 * Kept so setFieldState can look up status and border views; it stays null until onCreateView
	 * runs.
	 */
	private View rootView;
	private EditText nameEditText;
	private AutoCompleteTextView emailEditText;
	private Button nextButton;

	private DetailsEventListener listener;

	/**
	 * Created in onResume and dropped in onPause, so delayed validation runs only while the
	 * fragment is resumed.
	 */
	private Handler validationHandler;

	/**
	 * Visual state of one field as drawn by setFieldState: INPUT and CORRECT hide the message and
	 * use a neutral or correct border, and ERROR shows it with an error border.
	 */
	public enum FieldState {
		INPUT, // Not validated yet
		CORRECT, // There are no more issue for this field
		ERROR // User has done some actions but it didn't meet the criteria
	}

	/**
	 * errorCode is compared in onCreateView and onClick to switch to the phone-only variant of the
	 * screen.
	 */
	public static SimplifiedDetailsFragment newInstance(String isoCode, String email, String name, String phoneNumber, SimplifiedRegisterActivity.RegistrationError errorCode) {
		SimplifiedDetailsFragment detailsFragment = new SimplifiedDetailsFragment();

		Bundle args = new Bundle();
		args.putString("EXTRA_PHONE_NUMBER", phoneNumber);
		args.putString("EXTRA_ISO_CODE", isoCode);
		args.putString("EXTRA_EMAIL", email);
		args.putString("EXTRA_NAME", name);
		args.putSerializable("EXTRA_SR_ERROR", errorCode);

		detailsFragment.setArguments(args);
		return detailsFragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {
			// The host activity must implement DetailsEventListener; otherwise a
			// ClassCastException with a descriptive message is thrown.
			listener = (DetailsEventListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement SimplifiedRegistrationChangePhoneNumberFragmentEventListener");
		}
	}

	@Override
	protected String getScreenName() {
		return "SIMPLIFIED_REGISTRATION_FILLING_DETAILS";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_sr_changephonenumber, container, false);

		// Setup listeners
		rootView.findViewById(R.id.register_country_code).setOnClickListener(this);
		rootView.findViewById(R.id.register_next).setOnClickListener(this);
		rootView.findViewById(R.id.ibBack).setOnClickListener(this);

		// Initialize fields
		phoneNumberEditText = (EditText) rootView.findViewById(R.id.register_phone_number);
		countryCodeView = (TextView) rootView.findViewById(R.id.register_country_code);
		nameEditText = (EditText) rootView.findViewById(R.id.register_name);
		emailEditText = (AutoCompleteTextView) rootView.findViewById(R.id.register_email);
		nextButton = (Button) rootView.findViewById(R.id.register_next);

		TextView inputPhoneTopValidation = (TextView) rootView.findViewById(R.id.change_number_message);

		// Setup initial values

		// - Base country
		onCountrySelected(getArguments().getString("EXTRA_ISO_CODE"));

		// - Others
		nameEditText.setText(getArguments().getString("EXTRA_NAME"));
		emailEditText.setText(getArguments().getString("EXTRA_EMAIL"));
		phoneNumberEditText.setText(getArguments().getString("EXTRA_PHONE_NUMBER"));

		// - Others setup
		nextButton.setEnabled(isFormValid());

		TextView tcTextView = (TextView) rootView.findViewById(R.id.register_terms);
		tcTextView.setText(Html.fromHtml(getString(R.string.register_terms_and_condition_agreement)));
		tcTextView.setMovementMethod(LinkMovementMethod.getInstance());

		// A missing extra yields null here and keeps the full form.
		if (getArguments().getSerializable("EXTRA_SR_ERROR") == SimplifiedRegisterActivity.RegistrationError.ERROR_SIMPLIFIED_REGISTRATION_NO_AUTO_SMS_READ) {
			// Only the phone number is asked for in this case
			nameEditText.setVisibility(View.GONE);
			emailEditText.setVisibility(View.GONE);
			inputPhoneTopValidation.setText(getString(R.string.sr_verifyphone_error));
		}

		// Reset the validation colours
		setFieldState(FieldState.INPUT, R.id.register_name, "");
		setFieldState(FieldState.INPUT, R.id.register_email, "");
		setFieldState(FieldState.INPUT, R.id.register_phone_number_layout, "");

		// If nothing is coming, nothing is to be validated yet.
		if (!TextUtils.isEmpty(getName())) {
			validateName();
		}

		if (!TextUtils.isEmpty(getPhoneNumber())) {
			validatePhone();
		}

		if (!TextUtils.isEmpty(getEmail())) {
			validateEmail();
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Focus the name field
		nameEditText.requestFocus();

		// Open keyboard
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.showSoftInput(nameEditText, InputMethodManager.SHOW_IMPLICIT);

		nameEditText.addTextChangedListener(this);
		emailEditText.addTextChangedListener(this);
		phoneNumberEditText.addTextChangedListener(this);

		if (validationHandler == null) {
			// onPause sets this field to null, so each resume gets a fresh handler on the thread
			// running onResume.
			validationHandler = new DetailsHandler(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		nameEditText.removeTextChangedListener(this);
		emailEditText.removeTextChangedListener(this);
		phoneNumberEditText.removeTextChangedListener(this);

		if (validationHandler != null) {
			// Pending checks for all three fields are dropped, so none runs against a paused
			// fragment.
			validationHandler.removeMessages(1);
			validationHandler.removeMessages(2);
			validationHandler.removeMessages(3);
			validationHandler = null;
		}

		// Hide the keyboard
		KeyboardUtils.hideKeyboard(getActivity());
	}

	@Override
	protected Object createEventSubscriber() {
		return null;
	}

	@Override
	public void onCountrySelected(String isoCode) {
		if (!TextUtils.isEmpty(isoCode)) {
			// An empty code is ignored, which leaves the previous prefix, tag and flag in place.
			loadFlagForCountry(isoCode);

			String phoneCode = "+" + CountryPickerDialog.getPhoneCode(isoCode);
			countryCodeView.setText(phoneCode);
			// The ISO code is stored as the view tag; getCountryCode reads it back, and the picker
			// opens on it.
			countryCodeView.setTag(isoCode);

			// Let's evaluate if the current numbers are fine still
			validateAll();
		}
	}

	private void loadFlagForCountry(String isoCode) {
		// Example: "US" becomes "flag_us"; lowercasing with a fixed locale keeps the name
		// independent of the device language.
		String drawableResourceName = "flag_" + isoCode;
		drawableResourceName = drawableResourceName.toLowerCase(Locale.US);

		try {
			int drawableResourceId = getResources().getIdentifier(drawableResourceName, "drawable", getActivity().getPackageName());

			// getIdentifier returns 0 for an unknown name, and loading resource 0 throws
			// Resources.NotFoundException, which leads to the fallback flag.
			Drawable icon = ContextCompat.getDrawable(getActivity(), drawableResourceId);
			countryCodeView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		} catch (Resources.NotFoundException e) {
			Logger.debug(TAG, "Resource: " + drawableResourceName + " is not found");
			Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.flag_not_found);
			countryCodeView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	@Override
	public void afterTextChanged(Editable editable) {
		Activity activity = getActivity();
		// The check follows whichever view has focus, so a text change to an unfocused field is
		// covered only by isFormValid.
		if (activity != null && activity.getCurrentFocus() != null) {
			int currentFocusId = activity.getCurrentFocus().getId();
			// Stays -1 when focus is on another view; such a message matches no branch in
			// DetailsHandler and has no visible effect.
			int messageId = -1;

			if (validationHandler != null) {
				switch (currentFocusId) {
					case R.id.register_email:
						messageId = 1;
						break;
					case R.id.register_name:
						messageId = 2;
						break;
					case R.id.register_phone_number:
						messageId = 3;
						break;
				}

				// Removing the field's pending message before posting a new one restarts its 1 s
				// delay, so a field is judged only after typing pauses for a second.
				validationHandler.removeMessages(messageId);

				Message msg = Message.obtain(validationHandler, messageId);
				validationHandler.sendMessageDelayed(msg, 1000L);
			}

			// The button state is updated on every change, without waiting for the delay.
			nextButton.setEnabled(isFormValid());
		}
	}

	/**
	 * Runs the delayed per-field checks, using the message codes from afterTextChanged: 1 for
	 * email, 2 for name and 3 for phone. It holds the fragment weakly.
	 */
	private static class DetailsHandler extends Handler {

		private final WeakReference<SimplifiedDetailsFragment> fragment;

		public DetailsHandler(SimplifiedDetailsFragment fragment) {
			this.fragment = new WeakReference<SimplifiedDetailsFragment>(fragment);
		}

		@Override
		public void handleMessage(Message message) {
			SimplifiedDetailsFragment fragment = this.fragment.get();

			// Every check is computed first, even though each message uses the results for only
			// one field.
			boolean nameEmpty = TextUtils.isEmpty(fragment.getName());
			boolean emailEmpty = TextUtils.isEmpty(fragment.getEmail());
			boolean emailValid = fragment.isValidEmail(fragment.getEmail());
			boolean phoneEmpty = TextUtils.isEmpty(fragment.getPhoneNumber());
			boolean phoneValid = PhoneNumberHelper.isPossibleNumber(fragment.getIsoCode(), fragment.getPhoneNumber());

			if (message.what == 1) {
				if (emailEmpty) {
					fragment.setFieldState(FieldState.ERROR, R.id.register_email, fragment.getString(R.string.sr_please_fill_in_email));
				} else {
					// Valid email
					if (!emailValid) {
						fragment.setFieldState(FieldState.ERROR, R.id.register_email, fragment.getString(R.string.sr_please_fill_in_valid_email));
					} else {
						// Completely valid email
						fragment.setFieldState(FieldState.CORRECT, R.id.register_email, "");
					}
				}
			}

			if (message.what == 2) {
				if (nameEmpty) {
					fragment.setFieldState(FieldState.ERROR, R.id.register_name, fragment.getString(R.string.sr_please_fill_in_name));
				} else {
					// Completely valid name, just make the error disappear
					fragment.setFieldState(FieldState.CORRECT, R.id.register_name, "");
				}
			}

			if (message.what == 3) {
				if (phoneEmpty) {
					fragment.setFieldState(FieldState.ERROR, R.id.register_phone_number_layout, fragment.getString(R.string.sr_please_fill_in_phone));
				} else {
					// Valid phone
					if (!phoneValid) {
						fragment.setFieldState(FieldState.ERROR, R.id.register_phone_number_layout, fragment.getString(R.string.sr_please_fill_in_valid_phone));
					} else {
						fragment.setFieldState(FieldState.CORRECT, R.id.register_phone_number_layout, "");
					}
				}
			}
		}
	}

	/**
	 * Every field must be non-empty, the email must match the platform email pattern, and the
	 * number must be possible for the selected code; for example, a valid email with an empty name
	 * still returns false.
	 */
	protected boolean isFormValid() {

		boolean nameEmpty = TextUtils.isEmpty(getName());
		boolean emailEmpty = TextUtils.isEmpty(getEmail());
		boolean emailValid = isValidEmail(getEmail());
		boolean phoneEmpty = TextUtils.isEmpty(getPhoneNumber());
		boolean phoneValid = PhoneNumberHelper.isPossibleNumber(getIsoCode(), getPhoneNumber());

		return !(nameEmpty || emailEmpty || phoneEmpty || !emailValid || !phoneValid);
	}

	protected void validateAll() {
		validateEmail();
		validateName();
		validatePhone();
		nextButton.setEnabled(isFormValid());
	}

	protected void validateEmail() {
		boolean emailEmpty = TextUtils.isEmpty(getEmail());
		boolean emailValid = isValidEmail(getEmail());

		if (emailEmpty) {
			setFieldState(FieldState.ERROR, R.id.register_email, getString(R.string.sr_please_fill_in_email));
		} else if (!emailValid) {
			setFieldState(FieldState.ERROR, R.id.register_email, getString(R.string.sr_please_fill_in_valid_email));
		} else {
			setFieldState(FieldState.CORRECT, R.id.register_email, "");
		}
	}

	protected void validateName() {
		if (TextUtils.isEmpty(getName())) {
			setFieldState(FieldState.ERROR, R.id.register_name, getString(R.string.sr_please_fill_in_name));
		} else {
			setFieldState(FieldState.CORRECT, R.id.register_name, "");
		}
	}

	protected void validatePhone() {
		boolean phoneEmpty = TextUtils.isEmpty(getPhoneNumber());
		boolean phoneValid = PhoneNumberHelper.isPossibleNumber(getIsoCode(), getPhoneNumber());

		// An empty number gets the fill-in message; only a non-empty number can get the
		// invalid-number message.
		if (phoneEmpty) {
			setFieldState(FieldState.ERROR, R.id.register_phone_number_layout, getString(R.string.sr_please_fill_in_phone));
		} else {
			// Valid phone
			if (!phoneValid) {
				setFieldState(FieldState.ERROR, R.id.register_phone_number_layout, getString(R.string.sr_please_fill_in_valid_phone));
			} else {
				setFieldState(FieldState.CORRECT, R.id.register_phone_number_layout, "");
			}
		}
	}

	/**
	 * Maps a logical field to its message view and to the views whose border changes; the phone
	 * field has two of these, the country code and the number. An unknown id or a null rootView
	 * changes nothing.
	 */
	private void setFieldState(FieldState state, int viewResourceId, String message) {
		TextView statusView = null;
		List<Integer> borderViews = null;

		if (rootView != null) {
			switch (viewResourceId) {
				case R.id.register_name:
					statusView = (TextView) rootView.findViewById(R.id.nameErrorLinearLayout);
					borderViews = Arrays.asList(R.id.register_name);
					break;
				case R.id.register_phone_number_layout:
					statusView = (TextView) rootView.findViewById(R.id.phoneErrorLinearLayout);
					borderViews = Arrays.asList(R.id.register_country_code, R.id.register_phone_number);
					break;
				case R.id.register_email:
					statusView = (TextView) rootView.findViewById(R.id.emailErrorLinearLayout);
					borderViews = Arrays.asList(R.id.register_email);
					break;
			}

			if (statusView != null) {
				statusView.setText(message);

				int borderStyleId = -1;
				switch (state) {
					case INPUT:
						statusView.setVisibility(View.INVISIBLE);
						borderStyleId = R.drawable.bg_pincode;
						break;
					case CORRECT:
						statusView.setVisibility(View.INVISIBLE);
						borderStyleId = R.drawable.bg_pincode_correct;
						break;
					case ERROR:
						switch (viewResourceId) {
							case R.id.register_name:
								// Each error is sent to analytics with a field code (1 name, 2
								// email, 3 phone), including the errors set during onCreateView.
								AnalyticsTracker.getInstance().phoneNumberLoginFailedInfo(new int[] {1});
								break;
							case R.id.register_phone_number_layout:
								AnalyticsTracker.getInstance().phoneNumberLoginFailedInfo(new int[] {3});
								break;
							case R.id.register_email:
								AnalyticsTracker.getInstance().phoneNumberLoginFailedInfo(new int[] {2});
								break;
						}

						statusView.setVisibility(View.VISIBLE);
						borderStyleId = R.drawable.bg_pincode_error;
						break;
				}

				// Every border view gets the same drawable, so the country code box matches the
				// number box.
				for (int id : borderViews) {
					rootView.findViewById(id).setBackgroundResource(borderStyleId);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ibBack:
				if (listener != null) {
					listener.onBackPressed2();
				}
				break;
			case R.id.register_country_code:
				CountryPickerDialog countryPickerDialog = new CountryPickerDialog(
						getActivity().getLayoutInflater(),
						getActivity(),
						this
				);

				// The picker opens on the current ISO code, and this fragment is passed as the
				// CountrySelectedListener that receives the choice.
				countryPickerDialog.show((String) countryCodeView.getTag());
				break;
			case R.id.register_next:
				if (listener != null) {
					// All four values reach the listener before the completion call, so the host
					// has them when it handles onVerifyPhoneRequested or onDetailsComplete.
					listener.onEmailEntered(getEmail());
					listener.onCountryCodeEntered(getCountryCode());
					listener.onPhoneNumberEntered(getPhoneNumber());
					listener.onNameEntered(getName());

					if (getArguments().getSerializable("EXTRA_SR_ERROR") == SimplifiedRegisterActivity.RegistrationError.ERROR_SIMPLIFIED_REGISTRATION_NO_AUTO_SMS_READ) {
						listener.onVerifyPhoneRequested();
					} else {
						listener.onDetailsComplete();
					}
				}
				break;
		}
	}

	private String getPhoneNumber() {
		return phoneNumberEditText.getText().toString().trim();
	}

	private String getCountryCode() {
		return (String) countryCodeView.getTag();
	}

	private String getName() {
		return nameEditText.getText().toString().trim();
	}
	private String getEmail() {
		return emailEditText.getText().toString().trim();
	}

	/**
	 * Returns the dialling code looked up from the stored tag; this value is what isPossibleNumber
	 * receives in every phone check.
	 */
	private Integer getIsoCode() {
		return CountryPickerDialog.getPhoneCode(getCountryCode());
	}

	/**
	 * Empty input is rejected before the pattern, so null never reaches the matcher.
	 */
	private boolean isValidEmail(CharSequence target) {
		return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	/**
	 * Implemented by the host activity; onClick calls the four value callbacks and then exactly
	 * one of onVerifyPhoneRequested or onDetailsComplete.
	 */
	public interface DetailsEventListener {
		void onDetailsComplete();

		void onPhoneNumberEntered(String phoneNumber);

		void onNameEntered(String name);

		void onEmailEntered(String email);

		void onCountryCodeEntered(String isoCode);

		void onVerifyPhoneRequested();

		void onBackPressed2();
	}
}
