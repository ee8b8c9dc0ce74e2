/*
 * Hosts driver registration as two pages, license and vehicle, in a ViewPager tied to a TabLayout.
 * Each tab's title is coloured by whether it is selected, and its icon shows once its document has
 * left the NONE state. A translucent mask over the page shows pending or normal status from
 * DriverPrefs. goNextOrFinish moves between the pages until both documents are submitted, then
 * opens the acknowledgement screen or finishes, depending on the stored terms answer. On Android M
 * and later the screen requests storage permission with request code 99.
 */
package com.zalnonia.passenger.hitch.register.my;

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
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.zalnonia.passenger.BaseActivity;
import com.zalnonia.passenger.BaseFragment;
import com.zalnonia.passenger.runtimePermission.RuntimePermissionActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HitchSignUpActivity extends BaseActivity {

    private static final String TAG = HitchSignUpActivity.class.getSimpleName();

    /**
     * Overlay on the current page that shows its document status; it is hidden while that document
     * is NONE.
     */
    private TextView maskTextView;

    private ViewPager viewPager;

    private TabLayout tabLayout;

    /**
     * Upload-failed dialog; showing a new one dismisses the previous one.
     */
    private AlertDialog dialog;

    public static void start(Activity activity) {
        Intent i = new Intent(activity, HitchSignUpActivity.class);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hitch_sign_up);

        final int currentPage;
        if (savedInstanceState != null) {
            // Restores the page saved in onSaveInstanceState; with no saved state it starts on
            // page 0.
            currentPage = savedInstanceState.getInt("current_page", 0);
        } else {
            currentPage = 0;
        }

        setupToolbar();

        viewPager = (ViewPager) findViewById(R.id.hitch_signup_viewpager);
        maskTextView = (TextView) findViewById(R.id.hitch_signup_mask_textview);
        // An alpha of 180 out of 255 makes the mask background about 70 percent opaque.
        maskTextView.getBackground().setAlpha(180);

        tabLayout = (TabLayout) findViewById(R.id.hitch_signup_tab_layout);
        // This order fixes the positions: 0 is license and 1 is vehicle. updateTabs,
        // updateMaskText and applyTabStyle all depend on that mapping.
        List<BaseFragment> fragments = new ArrayList<>();
        fragments.add(HitchLicenseFragment.newInstance());
        fragments.add(VehicleDetailsFragment.newInstance());
        HitchPagerAdapter adapter = new HitchPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOnTouchListener(new TouchConsumer(this));
        // setupWithViewPager creates the tabs from the adapter, and it has to run before
        // updateTabs fetches them by index.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabChangeListener(this));
        // Styles both tabs for the starting page. For example, a restored page 1 makes the vehicle
        // title white and the license title the normal colour.
        updateTabs(currentPage);
        viewPager.setCurrentItem(currentPage);
        updateMaskText(currentPage);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The result of this request comes back to onActivityResult under code 99.
            RuntimePermissionActivity.requestPermissions(this, 99, R.string.hitch_request_permission_text,
                    "android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }

    /**
     * Each tab gets the custom layout before applyTabStyle runs, because applyTabStyle looks up
     * tab_icon inside that view. The tab at tabPosition is coloured white and the other tab gets
     * normalColor.
     */
    private void updateTabs(int tabPosition) {
        int normalColor = ContextCompat.getColor(this, R.color.hitch_sign_up_title_text_normal);

        {
            // this is how we show tab view at a particular position.
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            if (tab != null) {
                tab.setCustomView(R.layout.tab_hitch_sign_up);
                applyTabStyle(tab, tabPosition == 0 ? Color.WHITE : normalColor);
            }
        }

        {
            TabLayout.Tab videoTab = tabLayout.getTabAt(1);
            if (videoTab != null) {
                videoTab.setCustomView(R.layout.tab_hitch_sign_up);
                applyTabStyle(videoTab, 1 == tabPosition ? Color.WHITE : normalColor);
            }
        }
    }

    private void updateMaskText(int tabPosition) {
        // A position other than 0 or 1 leaves authState null. A state other than the three checked
        // below also leaves the mask as it was.
        DriverPrefs.AuthState authState = null;
        if (tabPosition == 0) {
            authState = DriverPrefs.getInstance().getLicenseAuthState();
        }

        if (tabPosition == 1) {
            authState = DriverPrefs.getInstance().getVehicleAuthState();
        }

        if (authState != null) {
            if (authState == DriverPrefs.AuthState.NONE) {
                maskTextView.setVisibility(View.GONE);
            } else if (authState == DriverPrefs.AuthState.PENDING) {
                maskTextView.setVisibility(View.VISIBLE);
                maskTextView.setText(getString(R.string.hitch_pending));
            } else if (authState == DriverPrefs.AuthState.NORMAL) {
                maskTextView.setVisibility(View.VISIBLE);
                maskTextView.setText(getString(R.string.hitch_normal));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            if (viewPager != null) {
                // This is the page index that onCreate reads back under "current_page".
                outState.putInt("current_page", viewPager.getCurrentItem());
            }
            super.onSaveInstanceState(outState);
        }
    }

    private void setupToolbar() {
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.hitch_signup_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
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

    public void showUploadFailedDialog() {
        if (isActivityAlive()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.dialog_hitch_upload_failed, null);
            builder.setView(view);
            builder.setCancelable(true);
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            // A transparent window background means only the dialog layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    private static class HitchPagerAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> fragments;

        public HitchPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // A position past the end of the list, or a null list, returns null.
            return fragments != null && position < fragments.size() ? fragments.get(position) : null;
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }
    }

    /**
     * Routes the user on after a document step. When both documents are submitted, a stored "no"
     * opens HitchAcknowledgementActivity; any other value, including none, logs the final
     * analytics event and finishes. Otherwise the pager moves forward and wraps around: with two
     * pages, page 0 goes to 1 and page 1 goes to 0.
     */
    protected void goNextOrFinish() {
        if (isActivityAlive()) {
            if (areAllDocumentsSubmitted()) {
                if ("no".equals(DriverPrefs.getInstance().getTermsAuth())) {
                    HitchAcknowledgementActivity.start(this);
                    finish();
                } else {
                    AnalyticsTracker.getInstance().hitchRoute(true, UserPrefs.getInstance().getUserId());
                    AnalyticsTracker.getInstance().finalEvent();
                    finish();
                }
            } else {
                if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                } else {
                    viewPager.setCurrentItem(0);
                }
            }
        }
    }

    /**
     * A document counts as submitted in any state except NONE, so PENDING and NORMAL both pass.
     */
    private boolean areAllDocumentsSubmitted() {
        return DriverPrefs.getInstance().getVehicleAuthState() != DriverPrefs.AuthState.NONE &&
                DriverPrefs.getInstance().getLicenseAuthState() != DriverPrefs.AuthState.NONE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A code-99 result that is RESULT_OK but has null data is handled here without calling
        // super.
        if (Activity.RESULT_OK == resultCode) {
            // Result of the storage permission request. If the "requested_permission" extra is
            // missing or false, the screen closes. Other results go straight to super below.
            if (99 == requestCode && data != null) {
                // close the screen when the storage permission was not granted
                boolean isFromPermissionRequest = data.getBooleanExtra("requested_permission", false);
                if (!isFromPermissionRequest) {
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
        return null;
    }

    /**
     * Puts the document's title on the tab, coloured over its whole length. The icon is cleared to
     * a transparent drawable while the state is NONE, and the submitted icon is shown for any
     * other state.
     */
    private void applyTabStyle(TabLayout.Tab tab, int textColor) {
        DriverPrefs.AuthState authState = null;
        String title = null;
        if (0 == tab.getPosition()) {
            authState = DriverPrefs.getInstance().getLicenseAuthState();
            title = getString(R.string.hitch_license);
        }

        if (1 == tab.getPosition()) {
            authState = DriverPrefs.getInstance().getVehicleAuthState();
            title = getString(R.string.hitch_vehicle);
        }

        // Needs the custom view that updateTabs set on this tab.
        ImageView imageView = (ImageView) tab.getCustomView().findViewById(R.id.tab_icon);
        if (authState == DriverPrefs.AuthState.NONE) {
            imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            imageView.setImageResource(R.drawable.ic_hitch_sign_up_title);
        }

        SpannableString spannable = new SpannableString(title);
        spannable.setSpan(new ForegroundColorSpan(textColor), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tab.setText(spannable);
    }

    /**
     * Keeps the tab colours, the page and the mask in step. A selected tab turns white, switches
     * the pager and updates the mask; an unselected tab goes back to the normal colour.
     */
    private static class TabChangeListener implements TabLayout.OnTabSelectedListener {

        private WeakReference<HitchSignUpActivity> activityRef;

        public TabChangeListener(HitchSignUpActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            Logger.debug(HitchSignUpActivity.TAG, "onTabSelected:" + tab.getPosition());
            HitchSignUpActivity activity = activityRef.get();
            if (activity != null && activity.isActivityAlive()) {
                activity.applyTabStyle(tab, Color.WHITE);
                // Moves the pager to match a tapped tab.
                activity.viewPager.setCurrentItem(tab.getPosition());
                activity.updateMaskText(tab.getPosition());
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            Logger.debug(HitchSignUpActivity.TAG, "onTabUnselected:" + tab.getPosition());
            HitchSignUpActivity activity = activityRef.get();
            if (activity != null && activity.isActivityAlive()) {
                int textColor = ContextCompat.getColor(activity, R.color.hitch_sign_up_title_text_normal);
                activity.applyTabStyle(tab, textColor);
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }
}
