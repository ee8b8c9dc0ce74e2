/*
 * Subclasses supply a screen name and an optional bus subscriber, and the lifecycle callbacks do
 * the rest. The subscriber is built lazily on the first onStart, and the same object is registered
 * again on every later start, so it must stay valid across stop and start. A destroyed flag,
 * together with isFinishing, stops late callbacks from showing a progress dialog on a dead window,
 * and onDestroy dismisses any dialog still showing. The toolbar helpers all go through the support
 * action bar and do nothing while there is none.
 */
package com.zalnonia.passenger;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.preferences.EventBus;

/**
 * Base of every screen. It registers the subclass's event subscriber on the bus while the screen
 * is started, reports the screen name to analytics when it resumes, and owns one progress dialog.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Object eventSubscriber;
    /**
     * Keeps onStart from registering a second time, and keeps onStop from unregistering when
     * nothing was registered.
     */
    private boolean subscriberRegistered;
    /**
     * Also covers destruction without finish, such as a configuration change, where isFinishing
     * stays false.
     */
    private boolean destroyed;
    private ProgressDialog progressDialog;

    /**
     * The analytics name of the screen; null or empty sends nothing.
     */
    protected abstract String getScreenName();

    /**
     * An object with @Subscribe methods, registered from onStart to onStop; null for none.
     */
    protected abstract Object createEventSubscriber();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Created on the first start, after the subclass's onCreate has set up its fields.
        if (eventSubscriber == null) {
            eventSubscriber = createEventSubscriber();
        }
        if (eventSubscriber != null && !subscriberRegistered) {
            EventBus.register(eventSubscriber);
            subscriberRegistered = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().trackScreen(getScreenName());
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop, so no event reaches the subscriber once the screen is
        // stopped. The object is kept for the next onStart.
        if (subscriberRegistered) {
            EventBus.unregister(eventSubscriber);
            subscriberRegistered = false;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed first.
        dismissProgressDialog();
        destroyed = true;
        super.onDestroy();
    }

    /**
     * False once the screen is finishing or destroyed, so late callbacks can leave it alone.
     */
    public boolean isActivityAlive() {
        return !destroyed && !isFinishing();
    }

    /**
     * Shows (or updates) the screen's progress dialog; a null message shows the spinner alone.
     */
    public void showProgressDialog(String message, boolean cancelable) {
        if (!isActivityAlive()) {
            return;
        }
        // There is one dialog per screen: a second call changes the message and cancelability of
        // the dialog already built.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
        }
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        // A touch outside never cancels it; cancelable only lets the back key do so.
        progressDialog.setCanceledOnTouchOutside(false);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The fragment manager dialogs of this screen are shown with.
     */
    public FragmentManager getDialogFragmentManager() {
        return getSupportFragmentManager();
    }

    public FragmentManager getActivityFragmentManager() {
        return getSupportFragmentManager();
    }

    public void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public void setHomeAsUpEnabled(boolean enabled) {
        ActionBar actionBar = getSupportActionBar();
        // Null while the theme gives no action bar and setToolbar has not been called; the call is
        // then skipped.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * The up arrow of the action bar goes back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
