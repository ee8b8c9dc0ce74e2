/*
 * Lets a passenger set up a scheduled hitch ride (pick-up and drop-off points, a pick-up date and
 * time, passenger count, a same-gender preference and notes) and then submit it. Choosing a point
 * or a time clears the fare and asks PlacesAPI for the route distance. The distance response,
 * delivered as an event to ActivityCallbacks, triggers a fare request, and the fare response fills
 * in the fare and re-checks whether Book Now may be enabled. The points live in BookingStore,
 * while the pick-up time (epoch seconds), the estimates and the payment type are fields here. Date
 * and time are chosen in two chained dialogs that share a scratch calendar, and the booking result
 * either opens the locating screen or shows a toast.
 */
package com.zalnonia.passenger.hitch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.grabbike.passenger.R;
import com.solrazo.passenger.PassengerApplication2;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.db.helper.BookingStore;
import com.solrazo.passenger.preferences.DateFormatter;
import com.solrazo.passenger.preferences.FlavorLookup;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.solrazo.passenger.model.HitchBooking;
import com.solrazo.passenger.model.PointOfInterest;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.poi.PlacesAPI;
import com.solrazo.passenger.poi.response.SolraZoCalculateDistanceResponse;
import com.solrazo.passenger.rest.GrabHitchAPI;
import com.solrazo.passenger.rest.PassengerAPI;
import com.solrazo.passenger.rest.model.EstimatedFareResponse;
import com.solrazo.passenger.rest.model.hitch.HitchCreateBookingResponse;
import com.zalnonia.passenger.BaseActivity;
import com.zalnonia.passenger.cashless.CashlessManager;
import com.zalnonia.passenger.hitch.locate.HitchPassengerLocatingActivity;
import com.zalnonia.passenger.poi.PoiActivity;
import com.zalnonia.passenger.utils.TypefaceUtils;
import com.zalnonia.passenger.utils.UiUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Set;

/**
 * The activity is itself the click, date, time and cancel listener, so onAttachedToWindow can
 * rebind a restored picker dialog to whichever instance is current.
 */
public class HitchPassengerBookingActivity extends BaseActivity implements DialogInterface.OnCancelListener, View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Used both as the fragment tag for the picker dialogs and as the caller name on distance
     * requests, so responses meant for this screen can be told apart.
     */
    private static final String TAG = HitchPassengerBookingActivity.class.getSimpleName();
    private TextView pickUpText;
    private TextView dropOffText;
    private TextView estimatedFareText;
    private TextView fareTypeText;
    private TextView pickUpTimeText;
    TextView notesText;
    private Spinner passengerCountSpinner;
    private CheckBox sameGenderCheckBox;
    private TextView bookNowButton;
    /**
     * Last accepted pick-up date and time; stays null until onTimeSet accepts a time or saved
     * state restores one.
     */
    private Calendar pickUpCalendar;
    /**
     * Scratch calendar that the date dialog and then the time dialog write into; it becomes
     * pickUpCalendar only when onTimeSet accepts the result.
     */
    private Calendar tempCalendar;
    /**
     * Pick-up time in epoch seconds, not milliseconds; 0 means none chosen, and Book Now needs a
     * value above 0.
     */
    private long pickUpTime;
    /**
     * Both estimates are zeroed whenever a point or the time changes and are filled again only by
     * the distance and fare responses.
     */
    private double estimatedFare;
    private double estimatedDistance;
    /**
     * Starts as the primary payment type from CashlessManager and is replaced by saved state when
     * that key is present; an empty value keeps Book Now disabled.
     */
    private String paymentTypeId;

    /**
     * Passes no extras: the screen reads its points from BookingStore in onResume.
     */
    public static void start(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, HitchPassengerBookingActivity.class);
        fromActivity.startActivity(intent);
        fromActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.nothing);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hitch_passenger_booking);
        setupToolbar();
        // Views are looked up before the saved state is read, because the restore steps write
        // straight into them.
        this.pickUpText = (TextView) findViewById(R.id.hitch_booking_pick_up_text);
        this.dropOffText = (TextView) findViewById(R.id.hitch_booking_drop_off_text);
        this.estimatedFareText = (TextView) findViewById(R.id.hitch_estimated_fare);
        this.fareTypeText = (TextView) findViewById(R.id.hitch_fare_type);
        this.pickUpTimeText = (TextView) findViewById(R.id.hitch_pickup_time);
        this.notesText = (TextView) findViewById(R.id.hitch_notes);
        this.passengerCountSpinner = (Spinner) findViewById(R.id.hitch_passenger_count_spinner);
        this.passengerCountSpinner.setSelection(0);
        this.sameGenderCheckBox = (CheckBox) findViewById(R.id.hitch_same_gender_checkbox);
        this.bookNowButton = (TextView) findViewById(R.id.hitch_book_now);
        this.paymentTypeId = CashlessManager.getInstance().getPrimaryPaymentTypeId();
        if (savedInstanceState != null && savedInstanceState.containsKey("state_notes")) {
            this.notesText.setText(savedInstanceState.getString("state_notes", ""));
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("state_passenger_count")) {
            // The saved count is 1-based, spinner positions are 0-based.
            int passengerCount = savedInstanceState.getInt("state_passenger_count", 0);
            Spinner spinner = this.passengerCountSpinner;
            // Worked example: a saved 3 selects position 2, while a saved 1, 0 or lower selects
            // position 0.
            if (passengerCount > 1) {
                passengerCount--;
            } else {
                passengerCount = 0;
            }
            spinner.setSelection(passengerCount);
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("state_same_gender")) {
            this.sameGenderCheckBox.setChecked(savedInstanceState.getBoolean("state_same_gender", false));
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("state_pickup_time")) {
            // The stored value is in seconds, so it is multiplied by 1000 for Calendar; a saved 0
            // leaves the label untouched.
            this.pickUpTime = savedInstanceState.getLong("state_pickup_time", 0);
            if (this.pickUpTime > 0) {
                Calendar mCalendar = Calendar.getInstance();
                mCalendar.setTimeInMillis(this.pickUpTime * 1000);
                this.pickUpTimeText.setText(DateFormatter.formatShortDateTime(mCalendar));
            }
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("state_millis_calendar")) {
            long millis = savedInstanceState.getLong("state_millis_calendar");
            this.pickUpCalendar = Calendar.getInstance();
            this.pickUpCalendar.setTimeInMillis(millis);
        }
        // Restored so that a date or time dialog shown again after recreation still has a calendar
        // to write the chosen values into.
        if (savedInstanceState != null && savedInstanceState.containsKey("state_temp_calendar")) {
            this.tempCalendar = Calendar.getInstance();
            this.tempCalendar.setTimeInMillis(savedInstanceState.getLong("state_temp_calendar"));
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("state_payment_type_id")) {
            this.paymentTypeId = savedInstanceState.getString("state_payment_type_id");
        }
        this.passengerCountSpinner.setOnItemSelectedListener(new HitchBookingItemSelectedListener(this));
        this.sameGenderCheckBox.setOnCheckedChangeListener(new HitchBookingCheckedListener(this));
        this.pickUpTimeText.setOnClickListener(this);
        this.notesText.setOnClickListener(this);
        this.bookNowButton.setOnClickListener(this);
        // Whole rows are clickable; onClick forwards the passenger-count and same-gender rows to
        // their own widgets.
        findViewById(R.id.hitch_booking_pick_up_layout).setOnClickListener(this);
        findViewById(R.id.hitch_booking_drop_off_layout).setOnClickListener(this);
        findViewById(R.id.hitch_passenger_count_layout).setOnClickListener(this);
        findViewById(R.id.hitch_same_gender_layout).setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Notes are saved only when non-empty, and the passenger count is saved 1-based (position
        // 2 is saved as 3) to match the conversion in onCreate.
        if (!TextUtils.isEmpty(this.notesText.getText().toString())) {
            outState.putString("state_notes", this.notesText.getText().toString());
        }
        outState.putInt("state_passenger_count", this.passengerCountSpinner.getSelectedItemPosition() + 1);
        if (this.pickUpTime > 0) {
            outState.putLong("state_pickup_time", this.pickUpTime);
        }
        outState.putBoolean("state_same_gender", this.sameGenderCheckBox.isChecked());
        if (this.pickUpCalendar != null) {
            outState.putLong("state_millis_calendar", this.pickUpCalendar.getTimeInMillis());
        }
        if (this.tempCalendar != null) {
            outState.putLong("state_temp_calendar", this.tempCalendar.getTimeInMillis());
        }
        super.onSaveInstanceState(outState);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.hitch_booking_toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        LayoutInflater.from(this).inflate(R.layout.actionbar_hitch_passenger, toolbar);
    }

    @Override
    protected String getScreenName() {
        return "HITCH_PAX_HOME_SCREEN";
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentByTag(TAG);
        if (fragment != null) {
            if (fragment instanceof DatePickerDialog) {
                DatePickerDialog datePicker = (DatePickerDialog) fragment;
                datePicker.setMinDate(DateFormatter.now());
                datePicker.setOnDateSetListener((DatePickerDialog.OnDateSetListener) this);
            } else if (fragment instanceof TimePickerDialog) {
                ((TimePickerDialog) fragment).setOnTimeSetListener((TimePickerDialog.OnTimeSetListener) this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateBookNowEnabled();
        PointOfInterest pointOfInterestPickUp = BookingStore.getPickUp();
        PointOfInterest pointOfInterestDropOff = BookingStore.getDropOff();
        Logger.debug(TAG, "onResume, pickUp:" + pointOfInterestPickUp + ",dropOff:" + pointOfInterestDropOff);
        setPickUp(pointOfInterestPickUp);
        setDropOff(pointOfInterestDropOff);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.getInstance().stopHitchRoute();
        AnalyticsTracker.getInstance().openHitchHome();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsTracker.getInstance().stopHitchTracking();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == -1) {
            switch (requestCode) {
                case 1:
                    setPickUp(PointOfInterest.fromJsonString(data.getExtras().getString("poiAsJson")));
                    break;
                case 2:
                    setDropOff(PointOfInterest.fromJsonString(data.getExtras().getString("poiAsJson")));
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The fare and distance are cleared first, so Book Now stays disabled until the estimate for
     * the new point arrives. A null point or one with an empty address changes only the label and
     * leaves the stored pick-up in BookingStore. requestDistance still uses that stored pick-up.
     */
    private void setPickUp(PointOfInterest pointOfInterest) {
        Logger.debug(TAG, "setPickUp:" + pointOfInterest);
        this.estimatedFare = 0.0d;
        this.estimatedDistance = 0.0d;
        updateFare(null, null);
        if (pointOfInterest == null || TextUtils.isEmpty(pointOfInterest.getAddress())) {
            this.pickUpText.setTypeface(TypefaceUtils.getLightItalicTypeface(this));
            this.pickUpText.setText(R.string.hitch_start_point_default);
        } else {
            BookingStore.setPickUp(pointOfInterest);
            this.pickUpText.setTypeface(TypefaceUtils.getMediumTypeface(this));
            this.pickUpText.setText(pointOfInterest.getAddress());
        }
        requestDistance();
    }

    /**
     * Mirrors setPickUp. Because updateFare runs before the new point is stored, the first
     * drop-off set with none stored still shows the default fare prompt until the fare response
     * arrives.
     */
    private void setDropOff(PointOfInterest pointOfInterest) {
        Logger.debug(TAG, "setDropOff:" + pointOfInterest);
        this.estimatedFare = 0.0d;
        this.estimatedDistance = 0.0d;
        updateFare(null, null);
        if (pointOfInterest == null || TextUtils.isEmpty(pointOfInterest.getAddress())) {
            this.dropOffText.setTypeface(TypefaceUtils.getLightItalicTypeface(this));
            this.dropOffText.setText(R.string.hitch_destination_default);
        } else {
            BookingStore.setDropOff(pointOfInterest);
            this.dropOffText.setTypeface(TypefaceUtils.getMediumTypeface(this));
            this.dropOffText.setText(pointOfInterest.getAddress());
        }
        requestDistance();
    }

    /**
     * Sends nothing unless BookingStore holds both points. The result comes back asynchronously as
     * a SolraZoCalculateDistanceResponse carrying TAG as the caller name, and getEstimatedDistance
     * picks it up.
     */
    private void requestDistance() {
        PointOfInterest pickUp = BookingStore.getPickUp();
        PointOfInterest dropOff = BookingStore.getDropOff();
        if (!(pickUp == null || dropOff == null)) {
            PlacesAPI.getInstance().calculateDistance(pickUp.getSafeLatLng().latitude, pickUp.getSafeLatLng().longitude, dropOff.getSafeLatLng().latitude, dropOff.getSafeLatLng().longitude, System.currentTimeMillis(), null, null, null, TAG);
        }
    }

    /**
     * Enabled only when every requirement holds: both points, a taxi type with an id, a payment
     * type, a pick-up time, and a fare and a distance above zero. For example, with everything set
     * but the fare request still pending (fare 0), the button stays disabled.
     */
    private void updateBookNowEnabled() {
        TaxiType taxiType = BookingStore.getTaxiType();
        this.bookNowButton.setEnabled(BookingStore.getPickUp() == null || BookingStore.getDropOff() == null || taxiType == null || TextUtils.isEmpty(taxiType.getId()) || TextUtils.isEmpty(this.paymentTypeId) || this.pickUpTime <= 0 || this.estimatedFare <= 0.0d || this.estimatedDistance <= 0.0d ? false : true);
    }

    /**
     * A null fare resets the labels: the fixed-fare label when a drop-off is stored, otherwise the
     * default prompt. A fare is stored as a double and formatted with grouping and two decimals,
     * so "$" and 1234.5 show as "$1,234.50". When the views are missing or the activity is no
     * longer alive, nothing runs, not even the Book Now update.
     */
    private void updateFare(String currencySymbol, BigDecimal newFare) {
        int i = R.string.fare_type_fixed;
        if (this.estimatedFareText != null && this.fareTypeText != null && isActivityAlive()) {
            if (newFare == null) {
                TextView textView = this.fareTypeText;
                if (BookingStore.getDropOff() == null) {
                    i = R.string.hitch_estimated_fare_default;
                }
                textView.setText(i);
                this.estimatedFareText.setText("");
            } else {
                this.estimatedFare = newFare.doubleValue();
                this.fareTypeText.setText(getResources().getString(R.string.fare_type_fixed) + ": ");
                this.estimatedFareText.setText(String.format("%1$s%2$,.2f", new Object[]{currencySymbol, Double.valueOf(this.estimatedFare)}));
            }
            updateBookNowEnabled();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                finish();
                return;
            case R.id.hitch_booking_pick_up_layout:
                AnalyticsTracker.getInstance().selectHitchPickup();
                openPickUpPicker();
                return;
            case R.id.hitch_booking_drop_off_layout:
                AnalyticsTracker.getInstance().selectHitchDropoff();
                openDropOffPicker();
                return;
            case R.id.hitch_passenger_count_layout:
                this.passengerCountSpinner.performClick();
                return;
            case R.id.hitch_pickup_time:
                AnalyticsTracker.getInstance().selectHitchPickup();
                showDatePicker();
                return;
            case R.id.hitch_same_gender_layout:
                this.sameGenderCheckBox.performClick();
                return;
            case R.id.hitch_notes:
                AnalyticsTracker.getInstance().noteToDriver();
                // Builds a multi-line editor prefilled with the current notes, with the cursor at
                // the end. It suggests earlier notes from PreferenceHelper's history after one
                // typed character, and OK hands the editor to HitchAddressDialogClickListener.
                int padding = UiUtils.dpToPx(20, getResources().getDisplayMetrics());
                AutoCompleteTextView editText = new AutoCompleteTextView(this);
                editText.setInputType(131073);
                editText.setText(this.notesText.getText());
                editText.setSelection(editText.getText().length());
                editText.setGravity(8388659);
                editText.setHint(R.string.hitch_notes);
                editText.setMinLines(3);
                editText.requestFocus();
                setEditorBackground(editText);
                ((InputMethodManager) getSystemService("input_method")).toggleSoftInput(2, 1);
                Set<String> notesList = PreferenceHelper.getNotesHistory(this);
                editText.setAdapter(new ArrayAdapter(this, 17367043, (String[]) notesList.toArray(new String[notesList.size()])));
                editText.setThreshold(1);
                new AlertDialog.Builder(this).setView(editText, padding, padding, padding, 0).setPositiveButton(R.string.ok, new HitchAddressDialogClickListener(this, editText)).setNegativeButton(R.string.cancel, null).show();
                return;
            case R.id.hitch_book_now:
                // The request is sent first and the progress dialog shown after it;
                // onCreateHitchBooking dismisses that dialog when a response arrives.
                AnalyticsTracker.getInstance().scheduleButton();
                submitBooking();
                showProgressDialog(getString(R.string.sending), false);
                return;
            default:
                return;
        }
    }

    /**
     * Builds the booking from BookingStore and the fields, with the passenger count converted back
     * to 1-based. The taxi type id and currency are set only when a taxi type is stored. The
     * result arrives later as a HitchCreateBookingResponse event, and the taxi type id saved as
     * last used is whatever the booking holds.
     */
    private void submitBooking() {
        HitchBooking hitchBooking = new HitchBooking();
        hitchBooking.setPickUp(BookingStore.getPickUp());
        hitchBooking.setDropOff(BookingStore.getDropOff());
        hitchBooking.setBookingNotes(this.notesText.getText().toString());
        hitchBooking.setPassengerCount(this.passengerCountSpinner.getSelectedItemPosition() + 1);
        hitchBooking.setPickUpTime(this.pickUpTime);
        hitchBooking.setSameGender(this.sameGenderCheckBox.isChecked());
        hitchBooking.setPaymentTypeId(this.paymentTypeId);
        TaxiType taxiType = BookingStore.getTaxiType();
        if (taxiType != null) {
            hitchBooking.setBookingTaxiTypeId(taxiType.getId());
            hitchBooking.setBookingCurrencySymbol(taxiType.getCurrencySymbol());
        }
        hitchBooking.setBookingFare(this.estimatedFare);
        hitchBooking.setBookingDistance(this.estimatedDistance);
        GrabHitchAPI.getInstance().createBooking(hitchBooking);
        PreferenceHelper.setLastUsedTaxiTypeId(PassengerApplication2.getAppContext(), hitchBooking.getBookingTaxiTypeId());
    }

    private void openPickUpPicker() {
        // Request code 1 is what onActivityResult treats as a pick-up result.
        startActivityForResult(PoiActivity.createIntent(this, 1, null), 1);
    }

    private void openDropOffPicker() {
        PointOfInterest pickUp = BookingStore.getPickUp();
        // Passes the pick-up location to the POI screen (null when none is stored); request code 2
        // marks a drop-off result.
        startActivityForResult(PoiActivity.createIntent(this, 2, pickUp != null ? pickUp.getSafeLatLng() : null), 2);
    }

    @TargetApi(16)
    private void setEditorBackground(AutoCompleteTextView editText) {
        // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_editor));
        } else {
            editText.setBackground(getResources().getDrawable(R.drawable.bg_editor));
        }
    }

    /**
     * Opens on the accepted pick-up date, or today, clamped as below. For example, at 10:00 with a
     * stored pick-up of 10:03, the dialog and tempCalendar start from 10:06. Selectable dates run
     * from today to six days ahead, and the dialog is shown under TAG so onAttachedToWindow can
     * find it.
     */
    private void showDatePicker() {
        Calendar calendar;
        if (this.pickUpCalendar == null) {
            calendar = DateFormatter.now();
        } else {
            calendar = this.pickUpCalendar;
        }
        // The earliest offered pick-up is six minutes from now.
        Calendar baseCalendar = DateFormatter.now();
        baseCalendar.add(Calendar.MINUTE, 6);
        if (calendar.before(baseCalendar)) {
            calendar = baseCalendar;
        }
        // Cloned so that edits in the dialogs do not touch pickUpCalendar until onTimeSet accepts
        // them.
        this.tempCalendar = (Calendar) calendar.clone();
        DatePickerDialog datePicker = new DatePickerDialog();
        datePicker.initialize(this, calendar.get(1), calendar.get(2), calendar.get(5));
        datePicker.setOnDateSetListener((DatePickerDialog.OnDateSetListener) this);
        datePicker.setOnCancelListener((DialogInterface.OnCancelListener) this);
        datePicker.setMinDate(DateFormatter.now());
        Calendar maxDateCalendar = DateFormatter.now();
        maxDateCalendar.add(Calendar.DAY_OF_MONTH, 6);
        datePicker.setMaxDate(maxDateCalendar);
        datePicker.show(getFragmentManager(), TAG);
    }

    /**
     * The initial hour and minute come from the same six-minute clamp, computed again here rather
     * than read from tempCalendar. The dialog is shown under TAG like the date picker.
     */
    private void showTimePicker() {
        Calendar calendar;
        if (this.pickUpCalendar == null) {
            calendar = DateFormatter.now();
        } else {
            calendar = this.pickUpCalendar;
        }
        Calendar baseCalendar = DateFormatter.now();
        baseCalendar.add(Calendar.MINUTE, 6);
        if (calendar.before(baseCalendar)) {
            calendar = baseCalendar;
        }
        Logger.debug(TAG, "showTimerPicker:" + calendar.getTimeInMillis());
        TimePickerDialog.newInstance(this, calendar.get(11), calendar.get(12), false).show(getFragmentManager(), TAG);
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
        this.tempCalendar.set(Calendar.MONTH, month);
        this.tempCalendar.set(Calendar.YEAR, year);
        this.tempCalendar.set(Calendar.DAY_OF_MONTH, day);
        showTimePicker();
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        AnalyticsTracker.getInstance().hitchEnd();
        this.tempCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        this.tempCalendar.set(Calendar.MINUTE, minute);
        Calendar baseCalendar = DateFormatter.now();
        baseCalendar.add(Calendar.MINUTE, 5);
        Logger.debug(TAG, "baseCalendar:" + baseCalendar.getTimeInMillis());
        Logger.debug(TAG, "mTempCalendar:" + this.tempCalendar.getTimeInMillis());
        if (this.tempCalendar.before(baseCalendar)) {
            Toast.makeText(this, getString(R.string.hitch_picker_error, new Object[]{Integer.valueOf(5)}), 1).show();
            return;
        }
        // pickUpCalendar and tempCalendar now share one object until the next showDatePicker
        // replaces tempCalendar with a clone.
        this.pickUpCalendar = this.tempCalendar;
        this.pickUpTime = this.pickUpCalendar.getTimeInMillis() / 1000;
        Logger.debug(TAG, "onTimeSet:" + this.pickUpTime);
        this.pickUpTimeText.setText(DateFormatter.formatDateTimeShort(this.pickUpCalendar).toUpperCase());
        // The fare request is priced at the pick-up time, so a new time clears the estimates and
        // requests the distance again.
        this.estimatedFare = 0.0d;
        this.estimatedDistance = 0.0d;
        updateFare(null, null);
        requestDistance();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        AnalyticsTracker.getInstance().hitchEnd();
        Calendar now = DateFormatter.now();
        now.add(Calendar.MINUTE, 6);
        this.pickUpTime = now.getTimeInMillis() / 1000;
        this.pickUpTimeText.setText(DateFormatter.formatShortDateTime(now));
        this.estimatedFare = 0.0d;
        this.estimatedDistance = 0.0d;
        updateFare(null, null);
        requestDistance();
    }

    @Override
    protected Object createEventSubscriber() {
        return new ActivityCallbacks(this);
    }

    /**
     * Holds the activity only weakly so a pending subscriber does not keep a finished screen in
     * memory. Each handler returns early when the activity is gone or no longer alive.
     */
    private static final class ActivityCallbacks {
        private final WeakReference<HitchPassengerBookingActivity> activityRef;

        public ActivityCallbacks(HitchPassengerBookingActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Subscribe
        public void getEstimatedDistance(SolraZoCalculateDistanceResponse response) {
            HitchPassengerBookingActivity activity = (HitchPassengerBookingActivity) this.activityRef.get();
            if (activity != null && activity.isActivityAlive() && response != null) {
                String callerClassName = response.getCallingClassName();
                if (HitchPassengerBookingActivity.TAG.equalsIgnoreCase(callerClassName)) {
                    SolraZoCalculateDistanceResponse.CalculatedDistance distance = response.getResult();
                    PointOfInterest pickup = BookingStore.getPickUp();
                    PointOfInterest dropoff = BookingStore.getDropOff();
                    TaxiType taxiType = BookingStore.getTaxiType();
                    if (!(distance == null || distance.getDistance() == null || distance.getDistance() < 0.0d || distance.getTime() == null || distance.getTime() < 0 || pickup == null || dropoff == null || taxiType == null || TextUtils.isEmpty(taxiType.getId()))) {
                        activity.estimatedDistance = distance.getDistance();
                        // The fare is priced at the chosen pick-up time, or at now when none is
                        // set; the API takes milliseconds.
                        PassengerAPI.getInstance().getEstimatedFare(distance.getDistance(), pickup.getLatitude(), pickup.getLongitude(), dropoff.getLatitude(), dropoff.getLongitude(), activity.pickUpTime > 0 ? activity.pickUpTime * 1000 : DateFormatter.now().getTimeInMillis(), taxiType.getId(), pickup.getAddress(), pickup.getFullAddress(), dropoff.getAddress(), dropoff.getFullAddress(), true, distance.getTime().longValue());
                    }
                }
            }
        }

        @Subscribe
        public void getEstimatedFare(EstimatedFareResponse response) {
            HitchPassengerBookingActivity activity = (HitchPassengerBookingActivity) this.activityRef.get();
            if (activity != null && activity.isActivityAlive() && response != null) {
                activity.updateFare(response.getCurrencySymbol(), response.getUpperBound());
            }
        }

        @Subscribe
        public void onCreateHitchBooking(HitchCreateBookingResponse response) {
            HitchPassengerBookingActivity activity = (HitchPassengerBookingActivity) this.activityRef.get();
            if (activity != null && activity.isActivityAlive()) {
                if (response != null) {
                    activity.dismissProgressDialog();
                    if (response.isSuccess()) {
                        HitchPassengerLocatingActivity.start2(activity, response.getBookingCode(), activity.pickUpTime);
                        activity.finish();
                        AnalyticsTracker.getInstance().paxBookingEvent(response.getBookingCode());
                    } else if (response.isAuthorizationError()) {
                        Toast.makeText(activity, activity.getString(R.string.hitch_authentication_failed), 1).show();
                    } else if ("401".equals(response.getMessage())) {
                        Toast.makeText(activity, activity.getString(R.string.hitch_create_duplicte_booking), 1).show();
                    } else if (TextUtils.isEmpty(response.getMessage())) {
                        Toast.makeText(activity, activity.getString(R.string.create_booking_unknown, new Object[]{FlavorLookup.getCurrentFlavor()}), 1).show();
                    } else {
                        Toast.makeText(activity, response.getMessage(), 1).show();
                    }
                }
            }
        }
    }
}
