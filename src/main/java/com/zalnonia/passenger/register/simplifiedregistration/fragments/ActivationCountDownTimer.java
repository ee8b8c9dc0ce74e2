/*
 * Drives the activation fragment's resend countdown: each tick copies the time left into the
 * fragment and redraws its bar, and on finish the fragment's counting flag is cleared, the time
 * zeroed and the button state refreshed.
 */
package com.zalnonia.passenger.register.simplifiedregistration.fragments;

import android.os.CountDownTimer;

class ActivationCountDownTimer extends CountDownTimer {
	final SimplifiedActivationFragment fragment;

	ActivationCountDownTimer(SimplifiedActivationFragment fragment, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.fragment = fragment;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		fragment.remainingMillis = millisUntilFinished;
		fragment.updateProgress();
	}

	@Override
	public void onFinish() {
		fragment.countingDown = false;
		fragment.remainingMillis = 0L;
		fragment.updateActivationState();
	}
}
