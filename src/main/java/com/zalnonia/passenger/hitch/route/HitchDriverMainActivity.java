/*
 * Shows a hitch driver's home screen, with earnings, ride count and rating read from DriverPrefs
 * at the top and the driver's plans in a list below. onCreate draws the summary and calls
 * loadPlans, which shows a progress dialog and asks GrabHitchAPI for the plans.
 * PlanResponseHandler receives the plan, cancel and user-info responses, holds the activity weakly
 * and calls back into showPlans, showNoData, updateSummary or loadPlans. Row edit and delete
 * actions arrive through HitchRouteAdapter.PlanActionListener. Child screens report back through
 * onActivityResult by request code.
 */
package com.zalnonia.passenger.hitch.route;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.db.helper.BookingStore;
import com.solrazo.passenger.model.HitchPlan;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.rest.GrabHitchAPI;
import com.solrazo.passenger.rest.model.hitch.HitchCancelPlanResponse;
import com.solrazo.passenger.rest.model.hitch.HitchGetPlanResponse;
import com.solrazo.passenger.rest.model.hitch.HitchUserInfoResponse;
import com.zalnonia.passenger.BaseActivity;
import com.zalnonia.passenger.hitch.candidate.HitchCandidateActivity;
import com.zalnonia.passenger.hitch.cashless.HitchDriverWalletActivity;
import com.zalnonia.passenger.hitch.rides.HitchDriverRidesActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public class HitchDriverMainActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, HitchRouteAdapter.PlanActionListener {

    private static final String TAG = HitchDriverMainActivity.class.getSimpleName();

    private ListView planListView;

    private HitchRouteAdapter planAdapter;

    private TextView amountText;
    private TextView ridesCountText;
    private RatingBar ratingBar;
    private TextView scoreCountText;
    private TextView noDataView;

    /**
     * Kept so that a repeated authorization failure dismisses the earlier dialog before showing a
     * new one.
     */
    private AlertDialog authFailedDialog;
    /**
     * Same single-instance rule for the bid-result dialog.
     */
    private AlertDialog bidResultDialog;

    /**
     * Null until the first non-empty plan response. After that, showPlans reuses this same list
     * object, which was passed to the adapter through setItems.
     */
    private List<HitchPlan> plans;

    /**
     * Starts the screen from any activity with a plain intent; no extras are needed.
     */
    public static void start(Activity from) {
        Intent intent = new Intent(from, HitchDriverMainActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hitch_driver_main);
        setupToolbar();
        planListView = (ListView) findViewById(R.id.hitch_driver_main_listview);
        amountText = (TextView) findViewById(R.id.hitch_driver_main_amount_textview);
        ridesCountText = (TextView) findViewById(R.id.hitch_driver_main_rides_count_textview);
        ratingBar = (RatingBar) findViewById(R.id.hitch_driver_main_rating_ratingbar);
        scoreCountText = (TextView) findViewById(R.id.hitch_driver_main_score_count_textview);
        noDataView = (TextView) findViewById(R.id.hitch_driver_main_no_data_layout);

        findViewById(R.id.hitch_driver_booking_rides_layout).setOnClickListener(this);
        findViewById(R.id.hitch_driver_booking_cash_count_layout).setOnClickListener(this);
        findViewById(R.id.grab_hitch_main_back).setOnClickListener(this);
        findViewById(R.id.hitch_add_plan_button).setOnClickListener(this);

        // The summary is drawn from stored prefs right away, before any network response; onStart
        // later asks for fresh user info.
        updateSummary();

        loadPlans();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.hitch_main_toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        LayoutInflater.from(this).inflate(R.layout.actionbar_hitch_driver_main, toolbar);
    }

    /**
     * Called only on the first successful plan load, because planListView has no adapter before
     * that; later loads only notify this adapter.
     */
    private void setupAdapter() {
        planAdapter = new HitchRouteAdapter(this);
        planAdapter.setActionListener(this);
        planAdapter.setItems(plans);
        planListView.setAdapter(planAdapter);
        planListView.setOnItemClickListener(this);
    }

    private void updateSummary() {
        String totalEarningCurrencySymbol = DriverPrefs.getInstance().getTotalEarningCurrencySymbol();
        // Example: symbol "$" and earning 1234.5 give "$1,234.50", and an empty or null symbol
        // gives "1,234.50". The comma flag adds grouping separators for the default locale.
        String amount = String.format("%1$s%2$,.2f",
                TextUtils.isEmpty(totalEarningCurrencySymbol) ? "" : totalEarningCurrencySymbol,
                DriverPrefs.getInstance().getTotalEarning());
        amountText.setText(amount);

        ridesCountText.setText(String.valueOf(DriverPrefs.getInstance().getTotalRidesAsDriver()));

        // The stored driver rating is halved before display, so a stored 9 shows as "4.5" and sets
        // the bar to 4.5.
        double rating = DriverPrefs.getInstance().getRatingAsDriver() / 2.0;
        scoreCountText.setText(String.format("%1$,.1f", rating));
        ratingBar.setRating((float) rating);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores clicks made before any plans have loaded (plans is null) and positions that fall
        // outside the current list.
        if ((plans != null) && (position < plans.size()) && (plans.get(position) != null)) {
            // With request code 3, a RESULT_OK from the candidate screen shows the bid-result
            // dialog in onActivityResult.
            HitchCandidateActivity.start(this, plans.get(position), 3);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored once isActivityAlive reports false.
        if (isActivityAlive()) {
            switch (view.getId()) {
                case R.id.grab_hitch_main_back:
                    onBackPressed();
                    break;

                case R.id.hitch_driver_booking_rides_layout:
                    AnalyticsTracker.getInstance().ridesTab();
                    HitchDriverRidesActivity.start(this);
                    break;

                case R.id.hitch_driver_booking_cash_count_layout:
                    AnalyticsTracker.getInstance().balanceTab();
                    HitchDriverWalletActivity.start(this);
                    break;

                case R.id.hitch_add_plan_button:
                    // At most four plans: with 4 loaded the driver sees a toast, while with 3, or
                    // with none loaded yet, the create screen opens.
                    if ((plans != null) && (plans.size() >= 4)) {
                        Toast.makeText(this, getString(R.string.hitch_reached_maximum_limit), Toast.LENGTH_SHORT).show();
                    } else {
                        AnalyticsTracker.getInstance().createRouteButton();
                        AnalyticsTracker.getInstance().hitchDriverEnd();
                        // With request code 1, a RESULT_OK from the create screen reloads the
                        // list.
                        HitchCreatePlanActivity.start(this, 1);
                    }
                    break;
            }
        }
    }

    /**
     * Package-private so that DialogCancelListener can trigger a reload. The progress dialog shown
     * here is dismissed in PlanResponseHandler.getMyPlans once a non-null response arrives.
     */
    final void loadPlans() {
        showProgressDialog(getString(R.string.sending), false);
        TaxiType taxiType = BookingStore.getTaxiType();
        // Asks only for plans with status "VALID". With no stored taxi type, the call is still
        // made, with an empty id.
        GrabHitchAPI.getInstance().getMyPlans("VALID", taxiType != null ? taxiType.getId() : "");
    }

    /**
     * Runs on every return to the screen, so the summary can refresh after the rides or wallet
     * screens; without a taxi type the request is skipped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        TaxiType taxiType = BookingStore.getTaxiType();
        if (taxiType != null) {
            GrabHitchAPI.getInstance().getUserInfo(taxiType.getId());
        }
        AnalyticsTracker.getInstance().stopHitchDriver();
        AnalyticsTracker.getInstance().stopHitchDriverRoute();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsTracker.getInstance().hitchDriverEvent();
    }

    /**
     * Always shows the success panel and hides the failed panel.
     */
    private void showBidResultDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.dialog_hitch_bid_result, null);
        LinearLayout failedLayout = (LinearLayout) layout.findViewById(R.id.hitch_bid_result_failed_layout);
        LinearLayout successLayout = (LinearLayout) layout.findViewById(R.id.hitch_bid_result_success_layout);
        failedLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        builder.setView(layout);
        builder.setCancelable(true);

        // Dismisses the previous instance so that only one bid-result dialog is on screen.
        if (bidResultDialog != null) {
            bidResultDialog.dismiss();
        }

        bidResultDialog = builder.create();
        bidResultDialog.setCanceledOnTouchOutside(true);
        // A transparent window background lets the inflated layout supply its own background.
        bidResultDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Cancelling with back or an outside touch reloads the plans through DialogCancelListener.
        bidResultDialog.setOnCancelListener(new DialogCancelListener(this));
        bidResultDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as the user backing out, leaves the screen as it
        // is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    loadPlans();
                    break;

                case 2:
                    loadPlans();
                    break;

                case 3:
                    showBidResultDialog();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onPlanDeleteRequested(int planId) {
        if (isActivityAlive()) {
            showProgressDialog(getString(R.string.sending), false);
            // The API takes the id as a string, so 42 is sent as "42".
            GrabHitchAPI.getInstance().cancelPlan(planId + "");
        }
    }

    @Override
    public void onPlanEditRequested(HitchPlan plan) {
        if (isActivityAlive() && plan != null) {
            // With request code 2, a RESULT_OK reloads the list, the same as after creating a
            // plan.
            HitchCreatePlanActivity.start(this, 2, plan);
        }
    }

    /**
     * Back and outside touches cannot cancel this dialog, so the only way out is its OK button,
     * which finishes the activity through DialogExitListener.
     */
    private void showAuthFailedDialog() {
        if (isActivityAlive()) {
            if (authFailedDialog != null) {
                authFailedDialog.dismiss();
            }
            authFailedDialog = new AlertDialog.Builder(this).create();
            authFailedDialog.setMessage(getString(R.string.hitch_driver_auth_failed_text));
            authFailedDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.ok), new DialogExitListener(this));
            authFailedDialog.setCancelable(false);
            authFailedDialog.setCanceledOnTouchOutside(false);
            authFailedDialog.show();
        }
    }

    /**
     * The first call stores the response's list and builds the adapter. Later calls copy the new
     * items into the stored list in place and notify the adapter, so the adapter keeps working on
     * the same list object.
     */
    private void showPlans(List<HitchPlan> plans) {
        noDataView.setVisibility(View.GONE);
        planListView.setVisibility(View.VISIBLE);
        if (this.plans == null) {
            this.plans = plans;
            setupAdapter();
        } else {
            this.plans.clear();
            this.plans.addAll(plans);
            planAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only toggles visibility; the stored plans and the adapter are kept for the next showPlans.
     */
    private void showNoData() {
        noDataView.setVisibility(View.VISIBLE);
        planListView.setVisibility(View.GONE);
    }

    /**
     * Static and holding the activity through a WeakReference, so the subscriber does not keep a
     * finished activity alive. Every callback checks the reference and isActivityAlive before
     * touching views.
     */
    private static final class PlanResponseHandler {

        private final WeakReference<HitchDriverMainActivity> activityRef;

        public PlanResponseHandler(HitchDriverMainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Subscribe
        public void getMyPlans(HitchGetPlanResponse response) {
            HitchDriverMainActivity activity = activityRef.get();
            if (activity != null && activity.isActivityAlive()) {
                // A null response is ignored.
                if (response != null) {
                    activity.dismissProgressDialog();
                    if (response.isSuccess()) {
                        // A null or empty plan list counts as no data, not as an error.
                        if ((response.getPlans() != null) && (response.getPlans().size() > 0)) {
                            activity.showPlans(response.getPlans());
                        } else {
                            activity.showNoData();
                        }
                    } else {
                        // An authorization error also shows the blocking dialog that finishes the
                        // activity; any failure hides the list.
                        if (response.isAuthorizationError()) {
                            activity.showAuthFailedDialog();
                        }
                        activity.showNoData();
                        Logger.debug(TAG, "Load plans failed");
                    }
                }
            }
        }

        @Subscribe
        public void cancelPlan(HitchCancelPlanResponse response) {
            HitchDriverMainActivity activity = activityRef.get();
            if (activity != null && activity.isActivityAlive()) {
                if (response != null) {
                    // On success the progress dialog stays up because loadPlans shows it again;
                    // the plan response dismisses it when the refreshed list arrives.
                    if (response.isSuccess()) {
                        activity.loadPlans();
                    } else {
                        // Dismissed here on failure because no reload follows.
                        activity.dismissProgressDialog();
                        if (response.isAuthorizationError()) {
                            Toast.makeText(activity, activity.getString(R.string.hitch_authentication_failed), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.hitch_delete_plan_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }

        @Subscribe
        public void getHitchUserInfo(HitchUserInfoResponse response) {
            HitchDriverMainActivity activity = activityRef.get();
            if (activity != null && activity.isActivityAlive()) {
                if (response != null) {
                    // Success only redraws the summary from DriverPrefs; a failure other than an
                    // authorization error is silent.
                    if (response.isSuccess()) {
                        activity.updateSummary();
                    } else if (response.isAuthorizationError()) {
                        Toast.makeText(activity, activity.getString(R.string.hitch_authentication_failed), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

    }

    @Override
    protected String getScreenName() {
        return "HITCH_DRIVER_HOME_SCREEN";
    }

    @Override
    protected Object createEventSubscriber() {
        return new PlanResponseHandler(this);
    }

}
