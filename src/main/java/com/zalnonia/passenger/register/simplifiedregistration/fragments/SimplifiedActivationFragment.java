/*
 * Runs the PIN entry step of simplified registration, with a resend button that first asks for a
 * new SMS code and, once an SMS resend has succeeded, for a voice call. Button presses go out
 * through PassengerAPI, and the replies reach ActivationCallbacks, the event bus subscriber
 * returned from createEventSubscriber, which updates preferences, the button and the countdown.
 * The countdown state lives in countingDown and remainingMillis, which are shared with
 * ActivationCountDownTimer. updateActivationState starts a timer from remainingMillis and onPause
 * cancels it. A completed PIN goes to the host activity through ActivationEventListener.
 */
package com.zalnonia.passenger.register.simplifiedregistration.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.grabbike.passenger.R;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.solrazo.passenger.rest.PassengerAPI;
import com.solrazo.passenger.rest.model.RequestProfileActivationCallResponse;
import com.solrazo.passenger.rest.model.RequestProfileActivationSmsResponse;
import com.zalnonia.passenger.BaseFragment;
import com.zalnonia.passenger.register.PinCodeView;
import com.zalnonia.passenger.register.PinDigitEditText;
import com.zalnonia.passenger.utils.KeyboardUtils;
import com.zalnonia.passenger.utils.PhoneNumberHelper;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;

public class SimplifiedActivationFragment extends BaseFragment implements View.OnClickListener, PinCodeView.OnCompleteListener {
	private final static String TAG = SimplifiedActivationFragment.class.getSimpleName();

	private PinCodeView pinCodeView;
	private Button voiceButton;
	private ProgressBar progressBar;
	private CountDownTimer countDownTimer;

	/**
	 * True while a resend wait is running: set from the stored wait time in onCreateView and by a
	 * successful SMS reply, cleared by the timer's onFinish.
	 */
	protected boolean countingDown;
	/**
	 * Milliseconds left in the current wait; the resend button is enabled only when this is
	 * exactly 0.
	 */
	long remainingMillis;

	private ActivationEventListener listener;

	public static SimplifiedActivationFragment newInstance(int isoCode, String countryCode, String phoneNumber) {
		SimplifiedActivationFragment srActivateFragment = new SimplifiedActivationFragment();

		Bundle args = new Bundle();
		args.putInt("EXTRA_ISO_CODE", isoCode);
		args.putString("EXTRA_COUNTRY_CODE", countryCode);
		args.putString("EXTRA_PHONE_NUMBER", phoneNumber);
		srActivateFragment.setArguments(args);

		return srActivateFragment;
	}

	@Override
	protected String getScreenName() {
		return "SIMPLIFIED_REGISTRATION_ACTIVATION";
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {
			// The host activity must implement ActivationEventListener; a mismatch is rethrown as
			// a ClassCastException with a descriptive message.
			listener = (ActivationEventListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement SimplifiedRegistrationActivateFragmentEventListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_sr_activate, container, false);

		// Set listeners
		rootView.findViewById(R.id.ibMenuActivate).setOnClickListener(this);

		rootView.findViewById(R.id.activate_sms_voice).setOnClickListener(this);

		// Initialize pin code view
		pinCodeView = (PinCodeView) rootView.findViewById(R.id.activate_pin_code);

		voiceButton = (Button) rootView.findViewById(R.id.activate_sms_voice);
		progressBar = (ProgressBar) rootView.findViewById(R.id.activate_voice_progress);
		// Progress is counted in milliseconds against the 45 second wait that a successful SMS
		// reply starts.
		progressBar.setMax(45000);

		remainingMillis = PreferenceHelper.getActivationCodeWaitTime(getActivity());
		// A positive stored wait time means the countdown resumes when updateActivationState runs
		// in onResume.
		countingDown = ((remainingMillis > 0L));
		// Clearing this flag makes the first press of the resend button on this screen request an
		// SMS rather than a call.
		PreferenceHelper.setActivationCodeResent(getActivity(), false);

		TextView tv = (TextView) rootView.findViewById(R.id.activate_phone_number);
		String text3 = getString(R.string.activation_text_3);

		if (getArguments() != null) {
			tv.setText(Html.fromHtml(text3 + " <b>" + getArguments().getString("EXTRA_COUNTRY_CODE") + " " + getArguments().getString("EXTRA_PHONE_NUMBER") + "</b>"));
		} else {
			tv.setText(text3);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Set listener
		pinCodeView.setOnCompleteListener(this);

		// Restore voice timer
		updateActivationState();

		// Set focus to first input and show keyboard
		PinDigitEditText firstInput = pinCodeView.getDigits().get(0);
		// Focus starts on the first digit box, so the PIN view must hold at least one digit when
		// the fragment resumes.
		firstInput.requestFocus();

		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(firstInput, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public void onPause() {
		super.onPause();

		// De-register listener
		pinCodeView.setOnCompleteListener(null);

		// Stop countdown timer
		if (countDownTimer != null) {
			// Ticks stop while paused; onResume builds a new timer from the last remainingMillis
			// through updateActivationState.
			countDownTimer.cancel();
		}

		KeyboardUtils.hideKeyboard(getActivity());
	}

	protected void updateActivationState() {
		// progressBar is null until onCreateView runs, so a call that arrives earlier changes
		// nothing.
		if (progressBar != null) {
			// Update resend button
			voiceButton.setBackgroundResource(countingDown ? android.R.color.transparent : R.drawable.blue_button);
			voiceButton.setEnabled(remainingMillis == 0L);
			progressBar.setVisibility(countingDown ? View.VISIBLE : View.GONE);

			// While the countdown is running, restart the timer
			if (countingDown) {
				// A new timer is created on each call, starting at the current remainingMillis and
				// ticking every 100 ms.
				countDownTimer = new ActivationCountDownTimer(this, remainingMillis, 100L);
				countDownTimer.start();
			}
		}
	}

	final void updateProgress() {
		if (isFragmentActive() && progressBar != null) {
			int maxTime = 45000;
			// The cast binds before the modulo, so with 30000 ms left the progress is 45000 -
			// 30000 = 15000, and the bar fills as the wait runs down.
			int progress = maxTime - (int) (remainingMillis) % maxTime;

			progressBar.setProgress(progress);
		}
	}

	/**
	 * Receives the two resend replies from the event bus. It holds the fragment weakly, and each
	 * handler returns early if the fragment is gone or no longer active.
	 */
	private static final class ActivationCallbacks {
		private final WeakReference<SimplifiedActivationFragment> fragment;

		public ActivationCallbacks(SimplifiedActivationFragment fragment) {
			this.fragment = new WeakReference<>(fragment);
		}

		@Subscribe
		public void onActivationSMS(RequestProfileActivationSmsResponse response) {
			SimplifiedActivationFragment fragment = this.fragment.get();
			if (response == null || fragment == null || !fragment.isFragmentActive()) {
				return;
			}

			FragmentActivity activity = fragment.getActivity();
			if (activity == null) {
				return;
			}

			if (response.isSuccess()) {
				if (response.getMessage() != null) {
					Toast.makeText(activity, response.getMessage(), Toast.LENGTH_LONG).show();
				}

				// Marking the code as resent switches the next press to a voice call, and the
				// stored 45000 ms wait lets a recreated view resume the countdown.
				PreferenceHelper.setActivationCodeResent(activity, true);
				PreferenceHelper.setActivationCodeWaitTime(activity, 45000L);
				fragment.voiceButton.setText(R.string.activation_voice_button);
				// Starting a 45 s wait keeps the button disabled until the timer's onFinish sets
				// remainingMillis to 0.
				fragment.remainingMillis = 45000L;
				fragment.countingDown = true;
				fragment.updateActivationState();
			} else {
				if (!TextUtils.isEmpty(response.getMessage())) {
					Toast.makeText(activity, response.getMessage(), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(activity, R.string.error_connect_to_server, Toast.LENGTH_LONG).show();
				}

				// On failure the button is enabled again directly, with no countdown, so the user
				// can retry at once.
				fragment.voiceButton.setEnabled(true);
			}
		}

		@Subscribe
		public void onVoiceActivationRequest(RequestProfileActivationCallResponse response) {
			SimplifiedActivationFragment fragment = this.fragment.get();
			if (response == null || fragment == null || !fragment.isFragmentActive()) {
				return;
			}

			FragmentActivity fa = fragment.getActivity();
			if (response.isSuccess()) {
				Toast.makeText(fa, fragment.getString(R.string.activation_voice_sent), Toast.LENGTH_SHORT).show();

				PreferenceHelper.setVoiceActivationRequested(fa, true);
				// After a successful call request the button stays disabled until
				// updateActivationState next runs with no wait pending, for example on resume.
				fragment.voiceButton.setEnabled(false);
			} else {
				if (!TextUtils.isEmpty(response.getMessage())) {
					Toast.makeText(fa, response.getMessage(), Toast.LENGTH_SHORT).show();
				}

				fragment.voiceButton.setText(R.string.activation_voice_button);
				fragment.voiceButton.setEnabled(true);
			}
		}
	}

	@Override
	protected Object createEventSubscriber() {
		return new ActivationCallbacks(this);
	}

	@Override
	public void onComplete() {
		verifyAndSubmit();
	}

	private void verifyAndSubmit() {
		// Get pin from view
		if (pinCodeView.isComplete()) {
			showProgressDialog(getString(R.string.create_customer), false);

			String pinCode = pinCodeView.getCode();

			if (listener != null) {
				listener.onPinEntered(pinCode);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// This is computed for every click, so the arguments set by newInstance must be present;
		// the API requests receive the national form of the number.
		String phoneNumber = PhoneNumberHelper.getNationalNumber(getArguments().getInt("EXTRA_ISO_CODE"), getArguments().getString("EXTRA_PHONE_NUMBER"));

		switch (view.getId()) {
			case R.id.ibMenuActivate:
				if (listener != null) {
					listener.onBackRequested();
				}
				break;
			case R.id.activate_sms_voice:
				// Voice or SMS?
				if (PreferenceHelper.isActivationCodeResent(getActivity())) {
					voiceButton.setText(R.string.activation_voice_button_loading);
					PassengerAPI.getInstance().requestProfileActivationCall(phoneNumber, getArguments().getString("EXTRA_COUNTRY_CODE"), getArguments().getInt("EXTRA_ISO_CODE"));
				} else {
					PassengerAPI.getInstance().requestProfileActivationSms(phoneNumber, getArguments().getString("EXTRA_COUNTRY_CODE"), getArguments().getInt("EXTRA_ISO_CODE"));
				}

				// Disabled at once to block repeat requests; the reply handlers in
				// ActivationCallbacks decide when it is enabled again.
				voiceButton.setEnabled(false);
				break;
		}
	}

	/**
	 * Implemented by the host activity, which receives back navigation and the entered PIN.
	 */
	public interface ActivationEventListener {
		void onBackRequested();
		void onPinEntered(String pinCode);
	}
}
