/*
 * Runs when the verify-number wait expires: if the fragment is still active, it has the fragment
 * report the timeout to its listener and logs an SMS-timeout analytics event.
 */
package com.zalnonia.passenger.register.simplifiedregistration.fragments;

import com.solrazo.passenger.analytics.AnalyticsTracker;

/**
 * Simple {@link java.lang.Runnable} implementation for detecting
 * simplified registration auto activation timeout.
 *
 */
class AutoActivationTimeout implements Runnable {
    final VerifyNumberFragment fragment;

    AutoActivationTimeout(VerifyNumberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if(fragment.isFragmentActive()) {
            fragment.notifyTimeout();
            AnalyticsTracker.getInstance().receiveSmsTimeout();
        }
    }
}
