/*
 * Lists candidate bookings for a driver's hitch plan, ordered by the chosen search type ("match",
 * "nearby" or "price") for a chosen pickup date. onCreate reads the plan from the extras and
 * restores searchType and pickupDate from saved state. For a repeat plan it then builds date rows;
 * for a single plan it fixes the date to the plan's start. It finishes by calling fetchCandidates.
 * Picking a date through DateClickListener, or a search type through onClick, also calls
 * fetchCandidates, and CandidatesCallback.getCandidates hands the answer to the RecyclerView
 * adapter. onActivityResult handles codes 2 and 3 for request 1, which close the screen or show a
 * failure dialog. It also handles booking status changes for request 1000.
 */
package com.zalnonia.passenger.hitch.candidate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.grabbike.passenger.R;
import com.solrazo.passenger.db.helper.BookingStore;
import com.solrazo.passenger.model.HitchBookingStateEnum;
import com.solrazo.passenger.model.HitchPlan;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.preferences.DateFormatter;
import com.solrazo.passenger.rest.GrabHitchAPI;
import com.solrazo.passenger.rest.model.hitch.HitchGetCandidatesResponse;
import com.zalnonia.passenger.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class HitchCandidateActivity extends BaseActivity implements View.OnClickListener {

    //------------------------------------------------------------------------------------
    // String Constants
    //------------------------------------------------------------------------------------
    private static final String TAG = HitchCandidateActivity.class.getSimpleName();

    //------------------------------------------------------------------------------------
    // XML Attributes
    //------------------------------------------------------------------------------------
    private LinearLayout selectLayout;
    /**
     * Holds one row per scheduled day in the coming week; each row is tagged with its Calendar.
     */
    private LinearLayout routeDateLayout;
    /**
     * Scroll container for routeDateLayout. Inside selectLayout it alternates with matchLayout, so
     * only one of the two lists is open at a time.
     */
    private ScrollView repeatDateScroll;

    private LinearLayout matchLayout;
    private TextView matchText;
    private TextView dateText;

    private RecyclerView candidateList;
    private TextView bestMatchText;
    private TextView nearbyText;
    private TextView priceText;

    /**
     * Arrows show open or close icons depending on which section is expanded.
     */
    private ImageView dateArrow;
    private ImageView matchArrow;

    //------------------------------------------------------------------------------------
    // Member Variables
    //------------------------------------------------------------------------------------
    private CandidateListAdapter adapter;
    /**
     * One shared listener for all date rows, created lazily by addDateOptions.
     */
    private DateClickListener dateClickListener;
    /**
     * Created in onCreate, before the adapter exists, and handed to the adapter in setupRecycler.
     */
    private CandidateListAdapter.OnCandidateClickListener candidatesCallback;
    /**
     * Kept so that a new failure dialog can dismiss the previous one first.
     */
    private AlertDialog dialog;

    /**
     * One of "match", "nearby" or "price". It is sent to the candidates API and the adapter, and
     * saved across recreation.
     */
    private String searchType = "match";
    /**
     * Seconds since the epoch; every Calendar conversion multiplies it by 1000.
     */
    private long pickupDate;
    HitchPlan plan;

    //------------------------------------------------------------------------------------
    // Activity Management
    //------------------------------------------------------------------------------------

    public static void start(final Activity parentActivity, final HitchPlan plan, final int requestCode) {

        // The extra key here is "PLAN"; onCreate reads the same key.
        Intent intent = new Intent(parentActivity, HitchCandidateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("PLAN", plan);
        intent.putExtras(bundle);
        parentActivity.startActivityForResult(intent, requestCode);
    }

    //------------------------------------------------------------------------------------
    //  Activity Callbacks
    //------------------------------------------------------------------------------------

    @Override
    protected void onCreate(final Bundle bundle) {

        super.onCreate(bundle);
        setContentView(R.layout.activity_hitch_candidate);
        setupToolbar();

        Intent intent = getIntent();

        if (null == intent) {

            onBackPressed();

        } else {

            Bundle arg = intent.getExtras();

            if (null != arg && arg.containsKey("PLAN")) {
                plan = arg.getParcelable("PLAN");
            }

            if (null == plan) {
                onBackPressed();
            } else {

                // bundle is the saved instance state, so a recreated screen keeps the last search
                // type.
                if (null != bundle && bundle.containsKey("search_type")) {
                    searchType = bundle.getString("search_type");
                }

                selectLayout = (LinearLayout) findViewById(R.id.fy_hitch_candidate_select);

                routeDateLayout = (LinearLayout) findViewById(R.id.ll_hitch_candidate_route_date);
                repeatDateScroll = (ScrollView) findViewById(R.id.sv_hitch_candidate_repeat_date);

                matchLayout = (LinearLayout) findViewById(R.id.ll_hitch_candidate_match);
                matchText = (TextView) findViewById(R.id.tv_hitch_candidate_match);
                dateText = (TextView) findViewById(R.id.tv_hitch_candidate_date);

                candidateList = (RecyclerView) findViewById(R.id.rv_hitch_candidate);
                bestMatchText = (TextView) findViewById(R.id.tv_hitch_candidate_best_match);
                nearbyText = (TextView) findViewById(R.id.tv_hitch_candidate_nearby);
                priceText = (TextView) findViewById(R.id.tv_hitch_candidate_price);

                dateArrow = (ImageView) findViewById(R.id.iv_hitch_candidate_date_arrow);
                matchArrow = (ImageView) findViewById(R.id.iv_hitch_candidate_match_arrow);

                bestMatchText.setOnClickListener(this);
                priceText.setOnClickListener(this);
                nearbyText.setOnClickListener(this);

                dateText.setOnClickListener(this);
                matchText.setOnClickListener(this);

                dateArrow.setOnClickListener(this);
                matchArrow.setOnClickListener(this);

                candidatesCallback = new CandidateBookingClickListener(this);

                // The first row's performClick goes through DateClickListener: it marks the row,
                // sets pickupDate and already calls fetchCandidates.
                if (plan.isRepeatRoute()) {

                    repeatDateScroll.setVisibility(View.VISIBLE);
                    addDateOptions();

                    // When no day of the coming week is in the schedule, there is no row and
                    // pickupDate keeps its earlier value.
                    View view = routeDateLayout.getChildAt(0);

                    if (null != view) {
                        view.performClick();
                    }
                }

                // A single plan has one date, the plan start time in seconds, so the date header
                // and its arrow are disabled and the arrow is hidden.
                if (plan.isSingleRoute()) {

                    repeatDateScroll.setVisibility(View.GONE);

                    Calendar calendar = Calendar.getInstance();
                    pickupDate = plan.getStartTime();
                    calendar.setTimeInMillis(pickupDate * 1000);
                    dateText.setText(DateFormatter.formatMediumDate(calendar));

                    dateText.setClickable(false);
                    dateArrow.setClickable(false);
                    dateArrow.setVisibility(View.INVISIBLE);
                }

                // A saved date overrides the one set above, including the date a repeat plan's
                // first row just set.
                if (null != bundle && bundle.containsKey("pickup_date")) {

                    pickupDate = bundle.getLong("pickup_date");

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(pickupDate * 1000);
                    dateText.setText(DateFormatter.formatMediumDate(calendar));
                }

                // Brings the label in line with a restored searchType before the first fetch.
                updateMatchLabel();
                fetchCandidates();
            }
        }
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected Object createEventSubscriber() {
        return new CandidatesCallback(this);
    }

    //------------------------------------------------------------------------------------
    //  Screen Initialization
    //------------------------------------------------------------------------------------

    private void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_hitch_candidate);
        // The toolbar becomes the action bar, showing the recommended-list title and an up arrow.
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();

        if (null != actionBar) {
            actionBar.setTitle(getString(R.string.hitch_recommended_list));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        if (null != outState) {
            // These keys are the ones onCreate reads back from its bundle.
            outState.putString("search_type", searchType);
            outState.putLong("pickup_date", pickupDate);
        }
    }

    /**
     * Adds date options
     */
    private void addDateOptions() {

        if (!isActivityAlive() || null == routeDateLayout) return;

        // Bitmask of scheduled weekdays; the loop below tests one bit per day.
        final int schedule = plan.getSchedule();

        // Covers today plus the following six days.
        for (int i = 0; i < 7; i++) {

            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, i);

            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, which maps to bits 0 to 6. For
            // example, a Wednesday (4) gives 1 << 3 = 8. A schedule of 42 (2 + 8 + 32) therefore
            // matches Monday, Wednesday and Friday.
            final int day = 1 << (calendar.get(Calendar.DAY_OF_WEEK) - 1);
            boolean scheduled = (day & schedule) > 0;

            if (scheduled) {

                final String label = DateFormatter.formatMediumDate(calendar);
                View view = createDateView(label);

                if (null != view) {
                    routeDateLayout.addView(view);
                    // The tag carries the day plus the current time of day; DateClickListener
                    // reads it to set pickupDate.
                    view.setTag(calendar);

                    if (null == dateClickListener) {
                        dateClickListener = new DateClickListener(this);
                    }

                    view.setOnClickListener(dateClickListener);
                }
            }
        }

        final int count = routeDateLayout.getChildCount();

        if (count > 0) {
            // The divider under the last row is hidden, so the list ends without a trailing line.
            final View item = routeDateLayout.getChildAt(count - 1);
            item.findViewById(R.id.tv_item_hitch_candidate_date_line).setVisibility(View.GONE);
        }
    }

    //------------------------------------------------------------------------------------
    //  Helper Methods
    //------------------------------------------------------------------------------------

    /**
     * Creates the date view
     *
     * @param text : date to display
     * @return view
     */
    private View createDateView(final String text) {

        LinearLayout view = null;

        if (null != routeDateLayout) {

            view = (LinearLayout) getLayoutInflater().inflate(R.layout.item_hitch_candidate_date, null);
            final TextView textView = (TextView) view.findViewById(R.id.tv_item_hitch_candidate_date);
            textView.setText(TextUtils.isEmpty(text) ? "" : text);
        }

        return view;
    }

    /**
     * Clears date selection when another option is picked
     */
    private void clearDateSelection() {

        // Replaces the check icon on every date row with the transparent drawable, so only the row
        // clicked next shows a check.
        if (null != routeDateLayout) {

            final int count = routeDateLayout.getChildCount();

            for (int i = 0; i < count; i++) {

                View view = routeDateLayout.getChildAt(i);

                if (null != view) {

                    TextView textView = (TextView) view.findViewById(R.id.tv_item_hitch_candidate_date);

                    if (null != textView) {
                        clearDrawable(textView);
                    }
                }
            }
        }
    }

    /**
     * Clears search type selections
     */
    private void clearDrawables() {

        // Replaces the check on all three search-type options; the chosen option then gets its
        // check back from the select method.
        if (null != bestMatchText) {
            bestMatchText.setCompoundDrawables(null, null, transparentDrawable(), null);
        }

        if (null != nearbyText) {
            nearbyText.setCompoundDrawables(null, null, transparentDrawable(), null);
        }

        if (null != priceText) {
            priceText.setCompoundDrawables(null, null, transparentDrawable(), null);
        }
    }

    /**
     * Each select method follows the same order: store the type, move the check icon, close the
     * panel, relabel the header, then refetch with the new type.
     */
    private void selectMatch() {

        searchType = "match";
        clearDrawables();
        setBestMatchDrawable();
        collapseSections();
        updateMatchLabel();
        fetchCandidates();
    }

    private void selectNearby() {

        searchType = "nearby";
        clearDrawables();
        setNearbyDrawable();
        collapseSections();
        updateMatchLabel();
        fetchCandidates();
    }

    private void selectPrice() {

        searchType = "price";
        clearDrawables();
        setPriceDrawable();
        collapseSections();
        updateMatchLabel();
        fetchCandidates();
    }

    /**
     * Updates the match label from the best match, nearby or price option
     */
    private void updateMatchLabel() {

        if (isActivityAlive() && null != matchText) {

            // A value other than the three known types leaves the label unchanged.
            switch (searchType) {

                case "match": {
                    matchText.setText(getString(R.string.hitch_best_match));
                    break;
                }

                case "nearby": {
                    matchText.setText(getString(R.string.hitch_nearby));
                    break;
                }

                case "price": {
                    matchText.setText(getString(R.string.hitch_price));
                    break;
                }
            }
        }
    }

    /**
     * Sets the best match drawable
     */
    private void setBestMatchDrawable() {

        if (null != bestMatchText) {
            bestMatchText.setCompoundDrawables(null, null, selectedDrawable(), null);
        }
    }

    /**
     * Sets the nearby drawable
     */
    private void setNearbyDrawable() {

        if (null != nearbyText) {
            nearbyText.setCompoundDrawables(null, null, selectedDrawable(), null);
        }
    }

    /**
     * Sets the price drawable
     */
    private void setPriceDrawable() {

        if (null != priceText) {
            priceText.setCompoundDrawables(null, null, selectedDrawable(), null);
        }
    }

    /**
     * Sets the selected drawable for the date
     *
     * @param view : textview
     */
    private void setSelectedDrawable(TextView view) {

        if (null != view) {
            view.setCompoundDrawables(null, null, selectedDrawable(), null);
        }
    }

    /**
     * Clears date drawable
     *
     * @param view : textview
     */
    private void clearDrawable(TextView view) {

        if (null != view) {
            view.setCompoundDrawables(null, null, transparentDrawable(), null);
        }
    }

    /**
     * Returns a selected drawable
     *
     * @return drawable
     */
    private Drawable selectedDrawable() {

        // setCompoundDrawables uses the drawable's own bounds, so bounds are set here. A new
        // drawable is loaded on each call.
        Drawable drawable = loadDrawable(R.drawable.hitch_icon_candidate_select);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    /**
     * Returns a transparent drawable
     *
     * @return drawable
     */
    private Drawable transparentDrawable() {

        ColorDrawable drawable = new ColorDrawable(Color.argb(0, 0, 0, 0));
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    /**
     * Loads and returns a drawable resource
     *
     * @param resourceId : resource
     * @return drawable
     */
    private Drawable loadDrawable(final int resourceId) {

        // On Lollipop and later the theme-aware overload is used; older versions use the
        // single-argument one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getResources().getDrawable(resourceId, getTheme());
        } else {
            return getResources().getDrawable(resourceId);
        }
    }

    //------------------------------------------------------------------------------------
    //  API Requests
    //------------------------------------------------------------------------------------

    /**
     * Fetches hitch candidates
     */
    final void fetchCandidates() {

        // Always asks for the first page of 20 with an empty lastId. The taxi type id comes from
        // BookingStore, or is empty when none is stored.
        if (null != plan) {

            showProgressDialog(getString(R.string.sending), false);

            int page = 1;
            int size = 20;
            String lastId = "";

            TaxiType type = BookingStore.getTaxiType();
            String taxiType = null == type ? "" : type.getId();

            // The timestamp combines the chosen date with the plan's start time; see
            // computePickupTimestamp.
            long start = computePickupTimestamp();

            GrabHitchAPI.getInstance().getCandidates(
                    plan.getId(), searchType, page, size, lastId, taxiType, start);
        }
    }

    /**
     * Computes the start time
     *
     * @return timestamp
     */
    private long computePickupTimestamp() {

        // The plan's start hour and minute are read as GMT, converted to local time, and placed on
        // the selected day. Example: 01:30 GMT on a device at GMT+7 gives 08:30 local. 20:00 GMT
        // gives 03:00 local, still on the selected day, because only hour and minute are copied.
        Calendar c1 = Calendar.getInstance();
        // c1 starts from the selected day, which keeps its date, seconds and milliseconds.
        c1.setTimeInMillis(pickupDate * 1000);

        // current time in the GMT time zone
        final Calendar c2 = Calendar.getInstance(TimeZone.getTimeZone("Etc/GMT"));

        // set GMT time
        c2.set(Calendar.HOUR_OF_DAY, plan.getStartHour());
        c2.set(Calendar.MINUTE, plan.getStartMin());

        // convert to local time
        Calendar c3 = Calendar.getInstance();
        // The GMT moment is re-read in the default time zone, so the hour and minute below are
        // local.
        c3.setTimeInMillis(c2.getTimeInMillis());

        // apply the local hour and minute to the selected date
        c1.set(Calendar.HOUR_OF_DAY, c3.get(Calendar.HOUR_OF_DAY));
        c1.set(Calendar.MINUTE, c3.get(Calendar.MINUTE));

        // The result is converted back to seconds, the same unit pickupDate uses.
        return c1.getTimeInMillis() / 1000;
    }

    //------------------------------------------------------------------------------------
    //  Data Binding
    //------------------------------------------------------------------------------------

    private void setupRecycler() {

        // The adapter is built lazily on the first candidates answer, using the click callback
        // made in onCreate.
        adapter = new CandidateListAdapter(HitchCandidateActivity.this, candidatesCallback);
        candidateList.setAdapter(adapter);
        candidateList.setHasFixedSize(true);
        candidateList.setLayoutManager(new LinearLayoutManager(this));
        candidateList.setAdapter(adapter);
    }

    /**
     * Shows candidate bookings
     *
     * @param bookings : booking list
     */
    private void showCandidates(List<HitchGetCandidatesResponse.HitchCandidate> bookings) {

        if (null == adapter) {
            setupRecycler();
        }

        // searchType is passed along with the list, so the adapter knows which ordering was
        // requested.
        adapter.setCandidates(bookings, searchType);
    }

    //------------------------------------------------------------------------------------
    //  Dialogs
    //------------------------------------------------------------------------------------

    /**
     * Hitch bid result failed dialog
     */
    private void showFailedDialog() {

        View view;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The layout holds both a success panel and a failure panel; only the failure panel is
        // shown.
        view = getLayoutInflater().inflate(R.layout.dialog_hitch_bid_result, null);
        LinearLayout hitchBidResultFailedLayout = (LinearLayout) view.findViewById(R.id.hitch_bid_result_failed_layout);
        LinearLayout hitchBidResultSuccessLayout = (LinearLayout) view.findViewById(R.id.hitch_bid_result_success_layout);
        hitchBidResultFailedLayout.setVisibility(View.VISIBLE);
        hitchBidResultSuccessLayout.setVisibility(View.GONE);
        builder.setView(view);
        builder.setCancelable(true);

        // A dialog that is still showing is dismissed, so only one failure dialog is ever up.
        if (null != dialog) {
            dialog.dismiss();
        }

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Cancelling with back or a tap outside goes to CandidateCancelListener.
        dialog.setOnCancelListener(new CandidateCancelListener(this));
        dialog.show();
    }

    //------------------------------------------------------------------------------------
    //  Expand and Collapse Sections
    //------------------------------------------------------------------------------------

    private void collapseSections() {

        // Hides the whole selection panel and sets both arrows back to their open icon.
        if (null != selectLayout) {

            selectLayout.setVisibility(View.GONE);
            dateArrow.setImageResource(R.drawable.hitch_icon_candidate_arrow_open);
            matchArrow.setImageResource(R.drawable.hitch_icon_candidate_arrow_open);
        }
    }

    private void expandDateSection() {

        // Shows the date list in the panel, hides the match list and flips the arrows to match.
        if (null != selectLayout && null != repeatDateScroll && null != matchLayout && null != dateArrow && null != matchArrow) {

            selectLayout.setVisibility(View.VISIBLE);
            repeatDateScroll.setVisibility(View.VISIBLE);
            matchLayout.setVisibility(View.GONE);
            matchArrow.setImageResource(R.drawable.hitch_icon_candidate_arrow_open);
            dateArrow.setImageResource(R.drawable.hitch_icon_candidate_arrow_close);
        }
    }

    private void expandMatchSection() {

        // Mirror of expandDateSection: shows the match list and hides the date list.
        if (null != selectLayout && null != repeatDateScroll && null != matchLayout && null != dateArrow && null != matchArrow) {

            selectLayout.setVisibility(View.VISIBLE);
            repeatDateScroll.setVisibility(View.GONE);
            matchLayout.setVisibility(View.VISIBLE);
            matchArrow.setImageResource(R.drawable.hitch_icon_candidate_arrow_close);
            dateArrow.setImageResource(R.drawable.hitch_icon_candidate_arrow_open);
        }
    }

    //------------------------------------------------------------------------------------
    //  Button Callbacks
    //------------------------------------------------------------------------------------

    @Override
    public void onClick(View view) {

        if (isActivityAlive()) {

            switch (view.getId()) {

                case R.id.tv_hitch_candidate_date:
                case R.id.iv_hitch_candidate_date_arrow: {

                    // A header toggles its own list. It closes only when that list is the one
                    // open; otherwise it switches the panel to it.
                    if (selectLayout.getVisibility() == View.VISIBLE && repeatDateScroll.getVisibility() == View.VISIBLE) {
                        collapseSections();
                    } else {
                        expandDateSection();
                    }

                    break;
                }

                case R.id.tv_hitch_candidate_match:
                case R.id.iv_hitch_candidate_match_arrow: {

                    if (selectLayout.getVisibility() == View.VISIBLE && matchLayout.getVisibility() == View.VISIBLE) {
                        collapseSections();
                    } else {
                        expandMatchSection();
                    }

                    break;
                }

                case R.id.tv_hitch_candidate_best_match: {

                    selectMatch();
                    break;
                }

                case R.id.tv_hitch_candidate_nearby: {

                    selectNearby();
                    break;
                }

                case R.id.tv_hitch_candidate_price: {

                    selectPrice();
                    break;
                }
            }
        }
    }

    //------------------------------------------------------------------------------------
    //  onActivityResult
    //------------------------------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Codes 2 and 3 are the results HitchBidActivity sets after a bid. Success closes this
        // screen with RESULT_OK; failure keeps it open with a dialog.
        if (1 == requestCode && 2 == resultCode) {

            setResult(RESULT_OK);
            finish();

        } else if (1 == requestCode && 3 == resultCode) {

            showFailedDialog();

        } else if (1000 == requestCode &&
                RESULT_OK == resultCode && null != data) {

            // The status must name a HitchBookingStateEnum constant exactly, since Enum.valueOf
            // throws IllegalArgumentException for any other non-empty string.
            final String state = data.getStringExtra("booking_status");

            if (!TextUtils.isEmpty(state)) {

                HitchBookingStateEnum status = HitchBookingStateEnum.valueOf(state);

                // Finished or cancelled bookings leave this screen, and DROPPING_OFF refreshes the
                // list. Other states change nothing.
                if (HitchBookingStateEnum.COMPLETED == status || HitchBookingStateEnum.PAYING == status
                        || HitchBookingStateEnum.CANCELLED_PASSENGER == status
                        || HitchBookingStateEnum.CANCELLED_DRIVER == status) {

                    onBackPressed();

                } else if (HitchBookingStateEnum.DROPPING_OFF == status) {

                    fetchCandidates();
                }
            }
        }
    }

    //------------------------------------------------------------------------------------
    //  Custom Subscribers
    //------------------------------------------------------------------------------------

    /**
     * Callback for this class
     */
    private final static class DateClickListener implements View.OnClickListener {

        /**
         * A weak reference, so date rows do not keep a destroyed activity in memory.
         */
        private final WeakReference<HitchCandidateActivity> activityRef;

        public DateClickListener(HitchCandidateActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onClick(View view) {

            HitchCandidateActivity activity = activityRef.get();

            // Only date rows, which are inflated LinearLayouts, are handled.
            if (null != view && view instanceof LinearLayout &&
                    null != activity && activity.isActivityAlive()) {

                activity.clearDateSelection();

                TextView textView = (TextView) view.findViewById(R.id.tv_item_hitch_candidate_date);
                activity.setSelectedDrawable(textView);

                if (view.getTag() instanceof Calendar) {

                    Calendar calendar = (Calendar) view.getTag();

                    if (null != calendar && null != activity.dateText) {
                        activity.dateText.setText(DateFormatter.formatMediumDate(calendar));
                        // The tag's Calendar holds the time of day from when the row was built;
                        // computePickupTimestamp later replaces its hour and minute.
                        activity.pickupDate = calendar.getTimeInMillis() / 1000;
                    }

                    // Picking a date closes the panel and refetches with the new date.
                    activity.collapseSections();
                    activity.fetchCandidates();
                }
            }
        }
    }

    //------------------------------------------------------------------------------------
    //  Custom Subscribers
    //------------------------------------------------------------------------------------

    /**
     * Callback for this class
     */
    private final static class CandidatesCallback {

        private final WeakReference<HitchCandidateActivity> activityRef;

        public CandidatesCallback(HitchCandidateActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Subscribe
        public void getCandidates(HitchGetCandidatesResponse response) {

            HitchCandidateActivity activity = activityRef.get();

            // The progress dialog shown by fetchCandidates is closed before the list, which may be
            // null, goes to the adapter.
            if (null != activity && activity.isActivityAlive() && null != response) {
                activity.dismissProgressDialog();
                activity.showCandidates(response.getBookings());
            }
        }
    }
}
