/*
 * Follows the same lifecycle pattern as BaseActivity, for a DialogFragment. The token is built
 * lazily on the first onStart, registered on every start and unregistered before super.onStop,
 * with a flag keeping each side from running twice. isFragmentUsable gates dismissSafely, so a
 * dialog whose host is gone or finishing is left alone.
 */
package com.zalnonia.passenger;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.preferences.EventBus;

/**
 * Base of the app's dialog fragments: reports the screen name when resumed and registers the
 * subclass's tracking token (an object with @Subscribe methods) on the bus while started.
 */
public abstract class TrackedFragment extends DialogFragment {

    /**
     * Built once and kept across stop and start; null from createTrackingToken means nothing is
     * registered.
     */
    private Object trackingToken;
    private boolean tokenRegistered;

    /**
     * The analytics name of the dialog; null or empty sends nothing.
     */
    protected abstract String getScreenName();

    /**
     * An object with @Subscribe methods, registered from onStart to onStop; null for none.
     */
    protected abstract Object createTrackingToken();

    @Override
    public void onStart() {
        super.onStart();
        if (trackingToken == null) {
            trackingToken = createTrackingToken();
        }
        if (trackingToken != null && !tokenRegistered) {
            EventBus.register(trackingToken);
            tokenRegistered = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().trackScreen(getScreenName());
    }

    @Override
    public void onStop() {
        if (tokenRegistered) {
            EventBus.unregister(trackingToken);
            tokenRegistered = false;
        }
        super.onStop();
    }

    /**
     * True while the dialog is added to a host that is not finishing.
     */
    public boolean isFragmentUsable() {
        FragmentActivity activity = getActivity();
        return isAdded() && !isRemoving() && activity != null && !activity.isFinishing();
    }

    /**
     * Dismisses the dialog if it is still attached, even after the host saved its state.
     */
    public void dismissSafely() {
        if (isFragmentUsable()) {
            // Unlike dismiss, this does not throw when the host has already saved its instance
            // state.
            dismissAllowingStateLoss();
        }
    }
}
