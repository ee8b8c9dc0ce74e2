/*
 * Screen for creating a new hitch route plan or editing an existing one, then submitting it to the
 * hitch API. onCreate builds the form and takes the plan from the intent (edit mode), from saved
 * state or from a default. populateViews renders the shared plan into the views. Place, date and
 * time pickers report back through onActivityResult, onDateSelected, onRepeatDaysSelected and
 * onTimeSelected, which update the plan and re-render it. submitPlan validates, shows a progress
 * dialog and sends the plan; PlanResponseHandler closes the screen with RESULT_OK on success.
 */
package com.zalnonia.passenger.hitch.route;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.google.android.gms.maps.model.LatLng;
import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.db.helper.BookingStore;
import com.solrazo.passenger.model.HitchPlan;
import com.solrazo.passenger.model.PointOfInterest;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.rest.GrabHitchAPI;
import com.solrazo.passenger.rest.model.hitch.HitchCreatePlanResponse;
import com.solrazo.passenger.rest.model.hitch.HitchEditPlanResponse;
import com.zalnonia.passenger.BaseActivity;
import com.zalnonia.passenger.hitch.util.ArrayIndex;
import com.zalnonia.passenger.hitch.widget.HitchRouteWeekView;
import com.zalnonia.passenger.poi.PoiActivity;
import com.zalnonia.passenger.utils.TypefaceUtils;
import com.zalnonia.passenger.widget.ScrollingTextView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class HitchCreatePlanActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = HitchCreatePlanActivity.class.getSimpleName();

    /**
     * Intent extras carry the request code and the plan to edit. Saved state stores the working
     * plan under its own key.
     */
    private static final String BUNDLE_EXTRA_REQUEST_CODE = "request_code";
    private static final String BUNDLE_EXTRA_ROUTE = "plan";
    private static final String BUNDLE_EXTRA_PLAN = "extra_plan";

    private Spinner seatCountSpinner;
    private CheckBox sameGenderCheckBox;
    private Button submitButton;
    private ScrollingTextView pickUpView;
    private ScrollingTextView dropOffView;
    private HitchRouteWeekView weekView;
    private TextView dateView;
    private TextView startTimeView;

    private HitchRouteDateDialog datePicker;
    private TimeSelectDialog timePicker;

    /**
     * Working plan shared by every handler: populateViews renders it and submitPlan sends it. AM
     * hours are kept as 1–12, with 12 meaning midnight, and PM hours as 12–24. The time type tells
     * the two apart.
     */
    HitchPlan plan;
    /**
     * 1 means create and 2 means edit. It also picks which API call submitPlan makes.
     */
    private int requestCode;

    /**
     * Days chosen for repeat routes. Index i matches bit i of the plan's schedule, and
     * updateWeekView re-derives this array from the schedule.
     */
    private boolean[] weekDays = new boolean[]{false, false, false, false, false, false, false};
    /**
     * Seat counts in the same order as the spinner labels, so a spinner position indexes this
     * array.
     */
    int[] seatCounts;
    private ArrayAdapter seatCountAdapter;

    public static void start(Activity openerActivity, int requestCode) {
        start(openerActivity, requestCode, null);
    }

    /**
     * The request code is both the opener's result code and the mode onCreate reads back. The plan
     * is only used when the code is 2.
     */
    public static void start(Activity openerActivity, int requestCode, HitchPlan plan) {
        Intent intent = new Intent(openerActivity, HitchCreatePlanActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_EXTRA_REQUEST_CODE, requestCode);

        if (plan != null) {
            bundle.putParcelable(BUNDLE_EXTRA_ROUTE, plan);
        }

        intent.putExtras(bundle);

        openerActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected Object createEventSubscriber() {
        return new PlanResponseHandler(this);
    }

    /**
     * Holds the activity weakly so a pending response doesn't keep a finished screen in memory.
     * Both handlers drop the event if the activity is gone or no longer alive.
     */
    private static final class PlanResponseHandler {

        private final WeakReference<HitchCreatePlanActivity> activityRef;

        public PlanResponseHandler(HitchCreatePlanActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Subscribe
        public void createPlan(HitchCreatePlanResponse response) {
            HitchCreatePlanActivity activity = activityRef.get();

            if (activity == null || !activity.isActivityAlive() || response == null) {
                return;
            }

            // Dismissed before the outcome is checked, so the progress dialog opened by submitPlan
            // closes on success and on failure alike.
            activity.dismissProgressDialog();

            if (response.isSuccess()) {
                AnalyticsTracker.getInstance().md5Hex(response.getId());
                // RESULT_OK tells the opener the plan was saved. On failure the screen stays open
                // so the user can try again.
                activity.setResult(RESULT_OK);
                activity.finish();
            } else if (response.isAuthorizationError()) {
                Toast.makeText(activity, activity.getString(R.string.hitch_authentication_failed), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, activity.getString(R.string.hitch_create_plan_failed), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Same flow as createPlan; only the failure message differs.
         */
        @Subscribe
        public void editPlan(HitchEditPlanResponse response) {
            HitchCreatePlanActivity activity = activityRef.get();

            if (activity == null || !activity.isActivityAlive() || response == null) {
                return;
            }

            activity.dismissProgressDialog();

            if (response.isSuccess()) {
                AnalyticsTracker.getInstance().md5Hex(response.getId());
                activity.setResult(RESULT_OK);
                activity.finish();
            } else if (response.isAuthorizationError()) {
                Toast.makeText(activity, activity.getString(R.string.hitch_authentication_failed), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, activity.getString(R.string.hitch_update_plan_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hitch_create_route);

        // Toolbar configuration.
        setupToolbar(getString(R.string.hitch_create_route));

        startTimeView = (TextView) findViewById(R.id.hitch_driver_booking_time_textview);
        dateView = (TextView) findViewById(R.id.hitch_driver_booking_date_textview);
        weekView = (HitchRouteWeekView) findViewById(R.id.hitch_driver_booking_week_view);
        seatCountSpinner = (Spinner) findViewById(R.id.hitch_create_route_seat_count_spinner);
        sameGenderCheckBox = (CheckBox) findViewById(R.id.hitch_create_route_same_gender_checkbox);
        pickUpView = (ScrollingTextView) findViewById(R.id.hitch_booking_pick_up_text);
        dropOffView = (ScrollingTextView) findViewById(R.id.hitch_booking_drop_off_text);
        submitButton = (Button) findViewById(R.id.hitch_create_plan_button);

        // The spinner labels are built from these values, so labels and counts share positions.
        seatCounts = getResources().getIntArray(R.array.hitch_driver_count_arrays);
        seatCountAdapter = new ArrayAdapter(this, R.layout.item_hitch_spinner_checked_text, seatCountLabels(seatCounts));
        seatCountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        seatCountSpinner.setAdapter(seatCountAdapter);
        // Create mode by default; replaced below when the intent carries a request code.
        requestCode = 1;
        submitButton.setText(getString(R.string.hitch_create_route));

        pickUpView.setTypeface(TypefaceUtils.getLightItalicTypeface(this));
        pickUpView.setText(R.string.hitch_start_point_default);

        dropOffView.setTypeface(TypefaceUtils.getLightItalicTypeface(this));
        dropOffView.setText(R.string.hitch_destination_default);

        //
        // Check if this is edit route action
        //

        Intent intent = getIntent();

        if (intent == null) {
            onBackPressed();

            return;
        }

        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            requestCode = bundle.getInt(BUNDLE_EXTRA_REQUEST_CODE, 1);

            // Only request code 2 with a plan switches the title and button to update. The request
            // code on its own still decides which API call submitPlan makes.
            if (2 == requestCode && bundle.containsKey(BUNDLE_EXTRA_ROUTE)) {
                plan = bundle.getParcelable(BUNDLE_EXTRA_ROUTE);

                // The received plan's time is in GMT and is converted to device-local form once,
                // here.
                syncTimeFromPlan();
                setupToolbar(getString(R.string.hitch_update_route));
                submitButton.setText(getString(R.string.hitch_update_route));
            }
        }

        // Saved state overrides the intent plan, so edits survive recreation. The saved plan is
        // already in local time and is not converted again.
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_EXTRA_PLAN)) {
            plan = savedInstanceState.getParcelable(BUNDLE_EXTRA_PLAN);
        }

        // Create mode, or request code 2 arriving without a plan.
        if (plan == null) {
            createDefaultPlan();
        }

        populateViews();

        // Attached after populateViews, so the initial checkbox state set there isn't reported
        // back through GenderCheckListener.
        seatCountSpinner.setOnItemSelectedListener(new SeatSelectedListener(this));
        sameGenderCheckBox.setOnCheckedChangeListener(new GenderCheckListener(this));

        submitButton.setOnClickListener(this);
        // Whole rows are clickable; the seat and gender rows pass the tap on to their spinner and
        // checkbox.
        findViewById(R.id.hitch_driver_booking_time_layout).setOnClickListener(this);
        findViewById(R.id.hitch_create_route_seat_count_layout).setOnClickListener(this);
        findViewById(R.id.hitch_create_route_gender_layout).setOnClickListener(this);
        findViewById(R.id.hitch_booking_pick_up_layout).setOnClickListener(this);
        findViewById(R.id.hitch_booking_drop_off_layout).setOnClickListener(this);
        findViewById(R.id.hitch_driver_booking_date_layout).setOnClickListener(this);
    }

    /**
     * Called again in edit mode to replace the title.
     */
    private void setupToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.hitch_create_route_toolbar);
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setTitle(title);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (plan != null) {
            outState.putParcelable(BUNDLE_EXTRA_PLAN, plan);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Builds today's date in GMT with the plan's hour and minute, then reads the same instant back
     * in the device time zone. Example: GMT 02:30 on a device at GMT+8 becomes 10:30, stored as
     * hour 10 with type AM.
     */
    private void syncTimeFromPlan() {
        Calendar serverTime = Calendar.getInstance(TimeZone.getTimeZone("Etc/GMT"));

        // The plan's hour and minute are in GMT.
        serverTime.set(serverTime.get(Calendar.YEAR), serverTime.get(Calendar.MONTH), serverTime.get(Calendar.DATE),
                plan.getStartHour(), plan.getStartMin(), serverTime.get(Calendar.SECOND));

        // Switch to the device time zone.
        Calendar deviceTime = Calendar.getInstance();
        deviceTime.setTimeInMillis(serverTime.getTimeInMillis());
        setPlanHour(plan, deviceTime.get(Calendar.HOUR_OF_DAY));
        plan.setStartMin(deviceTime.get(Calendar.MINUTE));
    }

    /**
     * The default is a one-off route starting today with four seats. Its schedule comes from the
     * current weekDays, which are all false here, giving 0.
     */
    private void createDefaultPlan() {
        plan = new HitchPlan();

        // Start time is current time + 10 minutes
        Calendar startTime = Calendar.getInstance();
        startTime.add(Calendar.MINUTE, 10);
        setPlanHour(plan, startTime.get(Calendar.HOUR_OF_DAY));
        int minute = startTime.get(Calendar.MINUTE);
        // Rounds up to the next multiple of five: 37 becomes 40 and 40 becomes 45. A result of 60
        // is clamped to 55, and the hour does not advance.
        minute = minute - minute % 5 + 5;
        if (minute >= 60) {
            minute = 55;
        } else if (minute < 0) {
            minute = 0;
        }
        plan.setStartMin(minute);

        plan.setSchedule(encodeWeekFlags());
        plan.setSeatNum(4);
        plan.setType("one");
        // Stored in seconds; getPlanCalendar later takes only the date from it.
        plan.setStartTime(System.currentTimeMillis() / 1000);
    }

    /**
     * Converts a 24-hour clock hour into the plan's form. 0 becomes 12 with type 0 (AM), 9 stays 9
     * AM, and 12–23 keep their value with type 1 (PM).
     */
    private void setPlanHour(HitchPlan plan, int hour) {
        if (plan != null) {
            if (hour >= 12) {
                plan.setTimeType(1);
            } else {
                plan.setTimeType(0);
                if (hour == 0) hour = 12;
            }
            plan.setStartHour(hour);
        }
    }

    private void populateViews() {
        if (plan != null) {
            if (!TextUtils.isEmpty(plan.getStartKeywords())) {
                pickUpView.setTypeface(TypefaceUtils.getMediumTypeface(this));
                pickUpView.setText(plan.getStartKeywords());
            }

            if (!TextUtils.isEmpty(plan.getEndKeywords())) {
                dropOffView.setTypeface(TypefaceUtils.getMediumTypeface(this));
                dropOffView.setText(plan.getEndKeywords());
            }

            // Display hour: 15 becomes 03, 12 stays 12, and 24 (noon as stored by onTimeSelected)
            // becomes 12. With minute 5 the result is 03:05 PM.
            int hour = plan.getStartHour();
            String hourS = String.valueOf(hour);
            if (hour > 12) {
                hour -= 12;
                hourS = String.valueOf(hour);
            }
            if (hour < 10) {
                hourS = "0" + hourS;
            }
            int minute = plan.getStartMin();
            String minuteS = String.valueOf(minute);
            if (minute < 10) {
                minuteS = "0" + minuteS;
            }
            // Stays null for any other time type, which leaves the previous text in place.
            String timeType = null;
            if (plan.getTimeType() == 0) {
                timeType = hourS + ":" + minuteS + " AM";
            } else if (1 == plan.getTimeType()) {
                timeType = hourS + ":" + minuteS + " PM";
            }
            if (!TextUtils.isEmpty(timeType)) {
                startTimeView.setText(timeType);
            }

            // Select appropriate seat count.
            if (seatCounts != null && seatCounts.length > 0) {
                // ArrayIndex.indexOf maps the stored seat count to its spinner position.
                seatCountSpinner.setSelection(ArrayIndex.indexOf(plan.getSeatNum(), seatCounts));
            }

            sameGenderCheckBox.setChecked(plan.isSameGender());

            if (plan.isSingleRoute()) {
                dateView.setText(getString(R.string.hitch_hint_date));

                // The start time is stored in seconds, hence the ×1000. The UK locale fixes the
                // language of the weekday and month names.
                SimpleDateFormat sdf = new SimpleDateFormat("E dd MMMM yyyy", Locale.UK);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(plan.getStartTime() * 1000);
                dateView.setText(sdf.format(calendar.getTime()));

                // The week strip is only shown for repeat routes.
                findViewById(R.id.hitch_driver_booking_week_view).setVisibility(View.GONE);
            } else if (plan.isRepeatRoute()) {
                dateView.setText(getString(R.string.hitch_repeat));

                findViewById(R.id.hitch_driver_booking_week_view).setVisibility(View.VISIBLE);
            }

            // Also refreshes weekDays from the plan's schedule, keeping the field in step after
            // every change.
            updateWeekView();
        }
    }

    @Override
    public void onClick(View view) {
        // Taps that arrive after the activity is no longer alive are ignored.
        if (!isActivityAlive()) {
            return;
        }

        switch (view.getId()) {
            case R.id.hitch_driver_booking_date_layout:
                showDatePicker();
                break;

            case R.id.hitch_driver_booking_time_layout:
                AnalyticsTracker.getInstance().stopHitchDriverTrack();
                showTimePicker();
                break;

            case R.id.hitch_create_route_seat_count_layout:
                seatCountSpinner.performClick();
                break;

            case R.id.hitch_create_route_gender_layout:
                sameGenderCheckBox.performClick();
                break;

            case R.id.hitch_create_plan_button:
                AnalyticsTracker.getInstance().routeCreateButton();
                submitPlan();
                break;

            case R.id.hitch_booking_pick_up_layout:
                AnalyticsTracker.getInstance().routeSelectPickup();
                openPickUpPoi();
                break;

            case R.id.hitch_booking_drop_off_layout:
                AnalyticsTracker.getInstance().routeSelectDropoff();
                openDropOffPoi();
                break;
        }

    }


    /**
     * Checks run in order: plan, pick-up, destination, time text, then date. Only the first
     * failure is shown as a toast. A repeat route needs at least one day bit set. A single route
     * must start no earlier than four minutes from now, measured on the time from getPlanCalendar.
     */
    private boolean validatePlan() {
        boolean isValid = false;

        if (plan == null) {
            Toast.makeText(this, getString(R.string.hitch_missed_your_ride), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(plan.getStartAddress()) || TextUtils.isEmpty(plan.getStartKeywords())) {
            Toast.makeText(this, getString(R.string.hitch_missed_your_ride), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(plan.getEndAddress()) || TextUtils.isEmpty(plan.getEndKeywords())) {
            Toast.makeText(this, getString(R.string.hitch_no_destination), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(startTimeView.getText().toString())) {
            Toast.makeText(this, getString(R.string.hitch_no_departure_time), Toast.LENGTH_SHORT).show();
        } else {
            boolean isIllegalTime = false;
            if (plan.isRepeatRoute() && plan.getSchedule() <= 0) {
                Toast.makeText(this, getString(R.string.hitch_choose_day), Toast.LENGTH_SHORT).show();
                isIllegalTime = true;
            } else if (plan.isSingleRoute()) {
                Calendar calendar = getPlanCalendar();
                if (calendar == null) {
                    Toast.makeText(this, getString(R.string.hitch_no_departure_time), Toast.LENGTH_SHORT).show();
                    isIllegalTime = true;
                } else {
                    Calendar today = Calendar.getInstance();
                    // The cutoff is four minutes from now, while the message is formatted with 5.
                    today.add(Calendar.MINUTE, 4);
                    if (calendar.before(today)) {
                        Toast.makeText(this, getString(R.string.hitch_route_picker_error, 5), Toast.LENGTH_LONG).show();
                        isIllegalTime = true;
                    }
                }
            }
            if (!isIllegalTime) {
                isValid = true;
            }
        }

        return isValid;
    }

    /**
     * Bit i of the schedule maps to day i. Flags 5 (binary 101) sets days 0 and 2 to true.
     */
    private boolean[] toWeekFlags(int flags) {
        boolean[] weekFlags = new boolean[7];
        for (int i = 0; i < weekFlags.length; i++) {
            weekFlags[i] = (flags & 1 << i) > 0;
        }
        return weekFlags;
    }

    /**
     * Inverse of toWeekFlags: with days 0 and 2 set the result is 1 + 4 = 5.
     */
    private int encodeWeekFlags() {
        int flags = 0;
        for (int i = 0; i < weekDays.length; i++) {
            if (weekDays[i]) flags += 1 << i;
        }
        return flags;
    }

    /**
     * Validation comes first, so the progress dialog only opens for a plan that passed.
     * PlanResponseHandler closes the dialog when the response arrives.
     */
    private void submitPlan() {
        if (!validatePlan()) {
            return;
        }

        showProgressDialog(getString(R.string.sending), false);

        // A single route without a schedule is sent with schedule 1.
        if (plan.isSingleRoute() && plan.getSchedule() <= 0) {
            plan.setSchedule(1);
        }
        Calendar calendar = getPlanCalendar();
        if (calendar != null) {
            TaxiType selectedTaxiType = BookingStore.getTaxiType();
            // Without a selected taxi type nothing is sent, and the dialog closes right away with
            // no message.
            if (selectedTaxiType != null) {
                // The start time sent combines the plan's date with the chosen hour and minute.
                plan.setStartTime(calendar.getTimeInMillis() / 1000);
                // The request code chooses create or edit; only edit also sends the plan id.
                if (1 == requestCode) {
                    GrabHitchAPI.getInstance().createPlan(selectedTaxiType.getId(),
                            plan.getStartKeywords(), plan.getStartAddress(), plan.getStartLatitude(), plan.getStartLongitude(),
                            plan.getEndKeywords(), plan.getEndAddress(), plan.getEndLatitude(), plan.getEndLongitude(),
                            plan.getSeatNum(), plan.isSameGender(), "", plan.getSchedule(), plan.getStartTime(), plan.getType());
                } else if (2 == requestCode) {
                    GrabHitchAPI.getInstance().editPlan(selectedTaxiType.getId(),
                            plan.getStartKeywords(), plan.getStartAddress(), plan.getStartLatitude(), plan.getStartLongitude(),
                            plan.getEndKeywords(), plan.getEndAddress(), plan.getEndLatitude(), plan.getEndLongitude(),
                            plan.getSeatNum(), plan.isSameGender(), "", plan.getSchedule(), plan.getStartTime(), plan.getId(), plan.getType());
                }
            } else {
                dismissProgressDialog();
            }
        }
    }

    /**
     * Takes the date from the plan's start time in seconds and replaces the hour, minute and
     * seconds. The hour goes back to 24-hour form: 12 AM becomes 0, 24 PM becomes 12, and other
     * hours are used as stored. Returns null only when there is no plan.
     */
    private Calendar getPlanCalendar() {
        Calendar calendar = null;
        if (plan != null) {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(plan.getStartTime() * 1000);
            int hour = plan.getStartHour();
            // Convert to 24-hour system.
            if (plan.getTimeType() == 0) {
                // AM
                if (12 == hour) {
                    hour = 0;
                }
            } else if (1 == plan.getTimeType()) {
                // PM
                if (24 == hour) {
                    hour = 12;
                }
            }
            calendar.set(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    hour,
                    plan.getStartMin(),
                    0);
        }
        return calendar;
    }

    /**
     * Request code 1 routes the picker's result to applyPickUp in onActivityResult.
     */
    private void openPickUpPoi() {
        Intent poiIntent = PoiActivity.createIntent(this, 1, null);
        startActivityForResult(poiIntent, 1);
    }

    /**
     * Passes the current pick-up coordinates to the place picker. Request code 2 routes the result
     * to applyDropOff.
     */
    private void openDropOffPoi() {
        LatLng startLatLng = new LatLng(plan.getStartLatitude(), plan.getStartLongitude());
        Intent poiIntent = PoiActivity.createIntent(this, 2, startLatLng);
        startActivityForResult(poiIntent, 2);
    }

    /**
     * The short address fills the view and the keywords; the full address goes into the start
     * address. validatePlan needs both to be non-empty. Coordinates come from getSafeLatLng.
     */
    private void applyPickUp(PointOfInterest poi) {
        if (plan != null && poi != null) {
            if (!TextUtils.isEmpty(poi.getAddress())) {
                pickUpView.setTypeface(TypefaceUtils.getMediumTypeface(this));
                pickUpView.setText(poi.getAddress());
            }

            plan.setStartAddress(poi.getFullAddress());
            plan.setStartKeywords(poi.getAddress());
            plan.setStartLatitude(poi.getSafeLatLng().latitude);
            plan.setStartLongitude(poi.getSafeLatLng().longitude);
        }
    }

    private void applyDropOff(PointOfInterest poi) {
        if (plan != null && poi != null) {
            if (!TextUtils.isEmpty(poi.getAddress())) {
                dropOffView.setTypeface(TypefaceUtils.getMediumTypeface(this));
                dropOffView.setText(poi.getAddress());
            }

            plan.setEndKeywords(poi.getAddress());
            plan.setEndAddress(poi.getFullAddress());
            plan.setEndLatitude(poi.getSafeLatLng().latitude);
            plan.setEndLongitude(poi.getSafeLatLng().longitude);
        }
    }

    /**
     * Labels are produced by IntStringList from the counts; a null array throws at once.
     */
    public List<String> seatCountLabels(int[] seatCounts) {
        if (seatCounts == null) {
            throw new NullPointerException();
        }

        return new IntStringList(this, seatCounts);
    }

    /**
     * The dialog takes a 12-hour value plus the time type, so a stored 15 is passed as 3 and 24 as
     * 12.
     */
    private void showTimePicker() {
        int hour = plan.getStartHour();
        if (hour > 12) {
            hour = hour - 12;
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(TimeSelectDialog.TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        timePicker = TimeSelectDialog.newInstance(hour, plan.getStartMin(), plan.getTimeType());
        timePicker.setCancelable(false);
        timePicker.show(getSupportFragmentManager(), TimeSelectDialog.TAG);
    }

    private void showDatePicker() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(HitchRouteDateDialog.TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        // Passes the start time in milliseconds, the current weekDays, and mode 1 for a single
        // route or 2 for a repeat route.
        datePicker = HitchRouteDateDialog.newInstance(
                plan.getStartTime() * 1000,
                weekDays,
                plan.isSingleRoute() ? 1 : 2
        );
        datePicker.setCancelable(false);
        datePicker.show(getSupportFragmentManager(), HitchRouteDateDialog.TAG);
    }

    /**
     * Called by the date dialog with a time in milliseconds. It switches the plan to a one-off
     * route. A non-positive time keeps the previous start time.
     */
    public void onDateSelected(long startTime) {
        if (!isActivityAlive()) {
            return;
        }
        plan.setType("one");
        if (startTime > 0) {
            plan.setStartTime(startTime / 1000);
        }

        populateViews();
    }

    /**
     * Switches to a repeat route starting now. weekDays is assigned before it is encoded into the
     * schedule, which populateViews then reads back.
     */
    public void onRepeatDaysSelected(boolean[] weekDays) {
        if (!isActivityAlive()) {
            return;
        }
        plan.setType("repeat");
        this.weekDays = weekDays;
        plan.setStartTime(System.currentTimeMillis() / 1000);
        plan.setSchedule(encodeWeekFlags());

        populateViews();
    }

    /**
     * The dialog reports a 12-hour value, and type 1 adds 12: 3 PM is stored as 15 and 12 PM as
     * 24, which getPlanCalendar maps back to 12.
     */
    public void onTimeSelected(int hour, int minute, int am) {
        if (plan != null) {
            if (1 == am) {
                hour += 12;
            }
            plan.setStartHour(hour);
            plan.setStartMin(minute);
            plan.setTimeType(am);

            populateViews();
        }
    }

    private void updateWeekView() {
        if (plan != null && weekView != null) {
            weekDays = toWeekFlags(plan.getSchedule());
            weekView.setWeek(weekDays);
        }
    }

    @Override
    protected String getScreenName() {
        return "HITCH_CREATE_ROUTE_SCREEN";
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.getInstance().stopRouteCreate();
        AnalyticsTracker.getInstance().stopRouteDetail();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsTracker.getInstance().routeCreated();
    }

    /**
     * Both place pickers return the chosen place as JSON under poiAsJson. Codes 1 and 2 match
     * openPickUpPoi and openDropOffPoi. Any other result code leaves the plan unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    PointOfInterest pickUpPoi = PointOfInterest.fromJsonString(data.getExtras().getString("poiAsJson"));
                    applyPickUp(pickUpPoi);
                    break;

                case 2:
                    PointOfInterest dropOffPoi = PointOfInterest.fromJsonString(data.getExtras().getString("poiAsJson"));
                    applyDropOff(dropOffPoi);
                    break;
            }
        }
    }
}
