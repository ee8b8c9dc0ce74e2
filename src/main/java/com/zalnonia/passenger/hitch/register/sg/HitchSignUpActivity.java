/*
 * Hosts a two-page sign-up flow in which page 0 collects license photos through LicenseFragment
 * and page 1 registers a vehicle through HitchVehicleRegisterFragment. Both pages sit in a pager
 * whose swipes are blocked, so the page changes only through tab selection, advance() or a
 * restored page index. The tab icons and the overlay mask come from the license and vehicle auth
 * states in DriverPrefs. LicenseFragment calls advance() after a successful submission, and once
 * both states are past NONE the flow either opens the acknowledgement screen or records the route
 * and closes. The back key first cancels a fragment's in-flight request before the screen is left.
 */
package com.zalnonia.passenger.hitch.register.sg;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.preferences.Logger;
import com.zalnonia.passenger.BaseActivity;
import com.zalnonia.passenger.BaseFragment;
import com.zalnonia.passenger.runtimePermission.RuntimePermissionActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HitchSignUpActivity extends BaseActivity {

    /**
     * Static so that the static TabChangeListener can log with it.
     */
    private final static String logTag = HitchSignUpActivity.class.getSimpleName();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Overlay drawn over the current page that shows the pending or normal status text; it is
     * hidden while that page's step is still NONE.
     */
    private TextView maskTextView;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, HitchSignUpActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hitch_sign_up);

        // The page to open on: the saved index after recreation, otherwise page 0.
        int defaultItem = 0;
        if (savedInstanceState != null) {
            defaultItem = savedInstanceState.getInt(KEY_CURRENT_PAGE, 0);
        }

        setupToolbar();

        viewPager = (ViewPager) findViewById(R.id.hitch_signup_viewpager);
        maskTextView = (TextView) findViewById(R.id.hitch_signup_mask_textview);
        // Drawable alpha runs from 0 to 255, so 180 leaves the overlay partly see-through and the
        // form beneath stays visible.
        maskTextView.getBackground().setAlpha(180);
        tabLayout = (TabLayout) findViewById(R.id.hitch_signup_tab_layout);

        // The order of this list fixes the page indices used throughout the class: 0 is the
        // license step and 1 is the vehicle step.
        List<BaseFragment> fragments = new ArrayList<>();
        LicenseFragment licenseFragment = LicenseFragment.newInstance();
        fragments.add(licenseFragment);
        HitchVehicleRegisterFragment vehicleRegisterFragment = HitchVehicleRegisterFragment.newInstance();
        fragments.add(vehicleRegisterFragment);
        SignUpPagerAdapter pagerAdapter = new SignUpPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The listener consumes every touch, so the pager moves only through setCurrentItem calls.
        viewPager.setOnTouchListener(new BlockTouchListener(this));

        // The tabs are built from the adapter here, so setupTabs, which needs those tabs, must run
        // after this call. TabChangeListener both restyles the tabs and moves the pager itself.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabChangeListener(this));

        // The mask is set directly for the starting page instead of waiting for a tab callback.
        setupTabs(defaultItem);
        viewPager.setCurrentItem(defaultItem);
        updateMask(defaultItem);

        // On API 23 and later, asks for storage write permission through a helper screen. The
        // answer comes back in onActivityResult under the same request code, 99.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RuntimePermissionActivity.requestPermissions(this, 99, R.string.hitch_request_permission_text, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Holds the activity weakly so that the tab layout does not keep a finished activity in
     * memory. Each callback checks that the activity is still present and alive before it touches
     * any views.
     */
    private static class TabChangeListener implements TabLayout.OnTabSelectedListener {
        private WeakReference<HitchSignUpActivity> activityRef;

        public TabChangeListener(HitchSignUpActivity activityRef) {
            this.activityRef = new WeakReference<>(activityRef);
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            Logger.debug(logTag, "onTabSelected:" + tab.getPosition());
            HitchSignUpActivity activity = activityRef.get();
            if (activity != null && activity.isActivityAlive()) {
                // The selected tab's title turns white, and then the pager and the mask follow the
                // tab's position.
                activity.styleTab(tab, Color.WHITE);
                activity.viewPager.setCurrentItem(tab.getPosition());
                activity.updateMask(tab.getPosition());
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            Logger.debug(logTag, "onTabUnselected:" + tab.getPosition());
            HitchSignUpActivity activity = activityRef.get();
            if (activity != null && activity.isActivityAlive()) {
                // An unselected tab goes back to the normal title colour; the pager and mask are
                // left to the newly selected tab.
                activity.styleTab(tab, ContextCompat.getColor(activity, R.color.hitch_sign_up_title_text_normal));
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    /**
     * Gives both tabs the custom layout and colours the tab at defaultItem white and the other one
     * normal. For example, defaultItem 1 makes tab0 normal and tab1 white. A tab that does not
     * exist is skipped.
     */
    private void setupTabs(int defaultItem) {
        int normalColor = ContextCompat.getColor(this, R.color.hitch_sign_up_title_text_normal);
        TabLayout.Tab tab0 = tabLayout.getTabAt(0);
        if (tab0 != null) {
            tab0.setCustomView(R.layout.tab_hitch_sign_up);
            styleTab(tab0, (defaultItem == 0) ? Color.WHITE : normalColor);
        }

        TabLayout.Tab tab1 = tabLayout.getTabAt(1);
        if (tab1 != null) {
            tab1.setCustomView(R.layout.tab_hitch_sign_up);
            styleTab(tab1, (1 == defaultItem) ? Color.WHITE : normalColor);
        }
    }

    /**
     * Needs the tab's custom view, which setupTabs sets. Position 0 uses the license state and
     * title, and position 1 uses the vehicle state and title. The icon is transparent while the
     * state is NONE and shows the sign-up icon for any other state. The title is wrapped in a
     * colour span so that the given colour applies to the text.
     */
    private void styleTab(TabLayout.Tab tab, int color) {
        DriverPrefs.AuthState authState = null;
        String titleText = null;
        if (tab.getPosition() == 0) {
            authState = DriverPrefs.getInstance().getLicenseAuthState();
            titleText = getString(R.string.hitch_license);
        }
        if (1 == tab.getPosition()) {
            authState = DriverPrefs.getInstance().getVehicleAuthState();
            titleText = getString(R.string.hitch_vehicle);
        }

        ImageView iconImageView = (ImageView) tab.getCustomView().findViewById(R.id.tab_icon);
        if (authState == DriverPrefs.AuthState.NONE) {
            iconImageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            iconImageView.setImageResource(R.drawable.ic_hitch_sign_up_title);
        }
        SpannableString stringTitle = new SpannableString(titleText);
        stringTitle.setSpan(new ForegroundColorSpan(color), 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tab.setText(stringTitle);
    }

    /**
     * NONE hides the mask so the form can be used, while PENDING and NORMAL show it with matching
     * text over the form. A null state, or a position other than 0 or 1, leaves the mask as it
     * was.
     */
    private void updateMask(int position) {
        DriverPrefs.AuthState state = null;
        if (position == 0) {
            state = DriverPrefs.getInstance().getLicenseAuthState();
        }
        if (position == 1) {
            state = DriverPrefs.getInstance().getVehicleAuthState();
        }
        if (null != state) {
            if (state == DriverPrefs.AuthState.NONE) {
                maskTextView.setVisibility(View.GONE);
            } else if (state == DriverPrefs.AuthState.PENDING) {
                maskTextView.setVisibility(View.VISIBLE);
                maskTextView.setText(getString(R.string.hitch_pending));
            } else if (state == DriverPrefs.AuthState.NORMAL) {
                maskTextView.setVisibility(View.VISIBLE);
                maskTextView.setText(getString(R.string.hitch_normal));
            }
        }
    }

    private static final String KEY_CURRENT_PAGE = "current_page";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            if (viewPager != null) {
                // Stores the current page so that onCreate can reopen the same step after
                // recreation.
                outState.putInt(KEY_CURRENT_PAGE, viewPager.getCurrentItem());
            }
            super.onSaveInstanceState(outState);
        }
    }

    /**
     * Puts the toolbar in place as the action bar with the registration title and an up arrow.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.hitch_signup_toolbar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.hitch_registration));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onStart() {
        AnalyticsTracker.getInstance().stopFinal();
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // instantiateItem returns the fragment already attached for the current position, which
        // lets the page drop any in-flight work before the activity finishes.
        if (isActivityAlive() && viewPager != null && viewPager.getAdapter() != null) {
            Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
            if (viewPager.getCurrentItem() == 0 && fragment instanceof LicenseFragment) {
                ((LicenseFragment) fragment).resetLoading();
            }
            if (1 == viewPager.getCurrentItem() && fragment instanceof HitchVehicleRegisterFragment) {
                ((HitchVehicleRegisterFragment) fragment).resetRequest();
            }
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If a submission is loading, the back key only cancels it and returns true, so the user
        // stays on this screen. With nothing loading, the key falls through to the default
        // handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (isActivityAlive() && viewPager != null && viewPager.getAdapter() != null) {
                Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                if (viewPager.getCurrentItem() == 0 && fragment instanceof LicenseFragment) {
                    if (((LicenseFragment) fragment).isLoading()) {
                        ((LicenseFragment) fragment).resetLoading();
                        return true;
                    }
                }
                if (1 == viewPager.getCurrentItem() && fragment instanceof HitchVehicleRegisterFragment) {
                    if (((HitchVehicleRegisterFragment) fragment).isLoading()) {
                        ((HitchVehicleRegisterFragment) fragment).resetRequest();
                        return true;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs after a step succeeds. When both steps are past NONE, this screen closes: a terms value
     * of "no" goes to the acknowledgement screen first.
     */
    protected void advance() {
        if (isActivityAlive()) {
            if (areStepsSubmitted()) {
                String termsAuth = DriverPrefs.getInstance().getTermsAuth();

                // only allow those who have terms & conditions yet to be signed to
                // go to the acknowledgement screen
                if ("no".equals(termsAuth)) {
                    HitchAcknowledgementActivity.start(this);
                    finish();
                } else {
                    // Any other terms value, including null, records the route for this user and a
                    // final analytics event, and then the screen just closes.
                    AnalyticsTracker.getInstance().hitchRoute(true,
                            UserPrefs.getInstance().getUserId());
                    AnalyticsTracker.getInstance().finalEvent();
                    finish();
                }
            } else {
                // getCount() is the page count, which is 2. From page 0 it moves to 1. From page 1 it
                // wraps to 0, so the unsubmitted license step is shown.
                if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                } else {
                    viewPager.setCurrentItem(0);
                }
            }
        }
    }

    /**
     * True only when neither the license state nor the vehicle state is NONE.
     */
    private boolean areStepsSubmitted() {
        return DriverPrefs.getInstance().getVehicleAuthState() != DriverPrefs.AuthState.NONE
                && DriverPrefs.getInstance().getLicenseAuthState() != DriverPrefs.AuthState.NONE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK go straight to super, so a fragment can tidy up after a
        // cancelled pick. For request 99, the screen closes unless the "requested_permission"
        // extra is true.
        if (RESULT_OK == resultCode) {
            // A RESULT_OK for request 99 that arrives without data is passed to super and does not
            // close the screen.
            if (99 == requestCode && data != null) {
                if (!data.getBooleanExtra("requested_permission", false)) {
                    finish();
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected String getScreenName() {
        return "HITCH_DRIVER_SINGUP";
    }

    @Override
    protected Object createEventSubscriber() {
        // The activity supplies no event subscriber of its own; LicenseFragment supplies its own
        // through the same method.
        return null;
    }

    /**
     * Serves the fixed list of fragments built in onCreate.
     */
    private static class SignUpPagerAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> fragments;

        public SignUpPagerAdapter(FragmentManager fragmentManager, List<BaseFragment> fragments) {
            super(fragmentManager);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // A position past the end of the list gives null, and a null list counts as zero
            // pages.
            return (fragments == null || position >= fragments.size()) ? null : fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }
    }

}
