/*
 * Shows the registration success screen and, two seconds after creation, asks the host activity to
 * continue. onCreate posts a SuccessDelayRunnable on a Handler bound to the creating thread's
 * looper, onDestroy removes it if it is still pending, and onDetach clears the listener so a late
 * run does nothing.
 */
package com.zalnonia.passenger.register.simplifiedregistration.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.grabbike.passenger.R;
import com.zalnonia.passenger.BaseFragment;

public class SimplifiedSuccessFragment extends BaseFragment {
	private SuccessEventListener listener;
	private Handler handler;
	private Runnable successDelayRunnable;

	@Override
	protected String getScreenName() {
		return "SIMPLIFIED_REGISTRATION_SUCCESS";
	}

	public static SimplifiedSuccessFragment newInstance() {
		return new SimplifiedSuccessFragment();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The host activity must implement SuccessEventListener; otherwise attaching fails with a
		// ClassCastException carrying a descriptive message.
		try {
			listener = (SuccessEventListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement SimplifiedRegistrationSuccessFragmentEventListener");
		}
	}

	@Override
	public void onDetach() {
		listener = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sr_success, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Call the onContinue call back after a few seconds
		handler = new Handler();
		successDelayRunnable = new SuccessDelayRunnable(this);
		// The two seconds count from onCreate, not from when the view becomes visible.
		handler.postDelayed(successDelayRunnable, 2000L);
	}

	@Override
	public void onDestroy() {
		if (handler != null) {
			handler.removeCallbacks(successDelayRunnable);
		}
		super.onDestroy();
	}

	final void onDelayElapsed() {
		// The listener is null after onDetach, so a callback that fires once the fragment has left
		// its activity is dropped.
		if (listener != null) {
			listener.onContinue();
		}
	}

	@Override
	protected Object createEventSubscriber() {
		return null;
	}

	public interface SuccessEventListener {
		void onContinue();
	}
}
