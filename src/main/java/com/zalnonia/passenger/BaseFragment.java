package com.zalnonia.passenger;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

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
     * An object with @Subscribe methods, registered from onStart to onStop; null for none.
     */
    protected abstract Object createEventSubscriber();

    @Override
    public void onStart() {
        super.onStart();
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
        if (subscriberRegistered) {
            EventBus.unregister(eventSubscriber);
            subscriberRegistered = false;
        }
        super.onStop();
    }

    /**
     * True while the fragment is added to a host that is not finishing.
     */
    public boolean isFragmentActive() {
        FragmentActivity activity = getActivity();
        return isAdded() && !isRemoving() && activity != null && !activity.isFinishing();
    }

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
