/*
 * Registration may start in either onViewCreated or onStart and stop in either onStop or
 * onDestroyView, and one flag keeps each side from running twice. For a fragment with a view,
 * onViewCreated registers, the following onStart finds the flag set and does nothing, onStop
 * unregisters, and the next onStart registers the same lazily built subscriber again. A fragment
 * without a view never gets onViewCreated, so it registers in onStart. Progress calls and the
 * liveness check go through the host when it is a BaseActivity. A detached fragment or another
 * kind of host makes the progress calls do nothing.
 */
package com.zalnonia.passenger;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.preferences.EventBus;

/**
 * Base of the app's fragments: registers the subclass's event subscriber while started, reports
 * the screen name when resumed, and shows progress through the host screen.
 */
public abstract class BaseFragment extends Fragment {

    private Object eventSubscriber;
    private boolean subscriberRegistered;

    /**
     * The analytics name of the fragment; null or empty sends nothing.
     */
    protected abstract String getScreenName();

    /**
     * An object with @Subscribe methods, registered from onViewCreated (onStart for a fragment
     * without a view) to onStop; null for none. Subclasses call the APIs from onViewCreated, and an
     * answer posted at once (no session) must reach them.
     */
    protected abstract Object createEventSubscriber();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerSubscriber();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerSubscriber();
    }

    /**
     * The subscriber is built once and reused. A null result means both register paths do nothing.
     */
    private void registerSubscriber() {
        if (eventSubscriber == null) {
            eventSubscriber = createEventSubscriber();
        }
        if (eventSubscriber != null && !subscriberRegistered) {
            EventBus.register(eventSubscriber);
            subscriberRegistered = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().trackScreen(getScreenName());
    }

    @Override
    public void onStop() {
        unregisterSubscriber();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Either teardown stops delivery; whichever comes second finds the flag cleared and does
        // nothing.
        unregisterSubscriber();
        super.onDestroyView();
    }

    private void unregisterSubscriber() {
        if (subscriberRegistered) {
            EventBus.unregister(eventSubscriber);
            subscriberRegistered = false;
        }
    }

    /**
     * True while the fragment is added to a host that is not finishing.
     */
    public boolean isFragmentActive() {
        FragmentActivity activity = getActivity();
        return isAdded() && !isRemoving() && activity != null && !activity.isFinishing();
    }

    /**
     * Defers to BaseActivity's check, which also knows about destruction. Other hosts only report
     * finishing, and a missing host counts as not alive.
     */
    public boolean isActivityAlive() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).isActivityAlive();
        }
        return activity != null && !activity.isFinishing();
    }

    public void showProgressDialog(String message, boolean cancelable) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgressDialog(message, cancelable);
        }
    }

    public void dismissProgressDialog() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissProgressDialog();
        }
    }
}
