/*
 * Posted with a delay by the success fragment; when it runs, it calls onDelayElapsed on that
 * fragment.
 */
package com.zalnonia.passenger.register.simplifiedregistration.fragments;

class SuccessDelayRunnable implements Runnable {
	final SimplifiedSuccessFragment fragment;

	SuccessDelayRunnable(SimplifiedSuccessFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.onDelayElapsed();
	}
}
