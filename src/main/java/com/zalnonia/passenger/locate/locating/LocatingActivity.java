/*
 * Shows a waiting screen while a ride booking is matched to a driver, then moves on to tracking, a
 * done state or an unallocated screen depending on the outcome. The launching intent carries the
 * booking, the taxi types and flags. onCreate either waits for a pending result, loads the booking
 * through one of two loaders, or starts a six-second countdown before booking. Booking creation
 * always starts with requestPendingBooking, and server replies arrive as bus events in
 * LocatingEventHandler, a nested class that reads and calls the activity's private members. Once a
 * booking id is known, loader 2 delivers the booking and onLoadFinished hands its id to
 * locatingHandler, after which LocateDriverResponse events drive the driver list, retries and
 * final navigation.
 */
package com.zalnonia.passenger.locate.locating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.grabbike.passenger.R;
import com.solrazo.passenger.Timeouts;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.db.dao.AddressDao;
import com.solrazo.passenger.db.dao.BookingDao;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.model.BookingStateEnum;
import com.solrazo.passenger.model.Driver;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.preferences.FlavorLookup;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.preferences.NumberFormatter;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.prefs.UserPrefs2;
import com.solrazo.passenger.rest.PassengerAPI;
import com.solrazo.passenger.rest.model.CreateBookingResponse;
import com.solrazo.passenger.rest.model.DefaultResponse;
import com.solrazo.passenger.rest.model.LocateDriverResponse;
import com.solrazo.passenger.rest.model.NearbyTaxiDriver;
import com.solrazo.passenger.rest.model.PendingBookingResponse;
import com.solrazo.passenger.rest.model.SupplyPoolingResponse;
import com.solrazo.passenger.rest.model.features.FailCard;
import com.solrazo.passenger.rest.model.features.FeatureResponse;
import com.zalnonia.passenger.BaseActivity;
import com.zalnonia.passenger.cashless.CashlessManager;
import com.zalnonia.passenger.gcm.NotificationHelper;
import com.zalnonia.passenger.grabbiz.CorporateManager;
import com.zalnonia.passenger.locate.located.LocatedWidget;
import com.zalnonia.passenger.locate.locating.presenter.LocatingPresenter;
import com.zalnonia.passenger.locate.locating.presenter.LocatingPresenterImpl;
import com.zalnonia.passenger.locate.locating.view.LocatingView;
import com.zalnonia.passenger.locate.unallocated.UnallocatedActivity;
import com.zalnonia.passenger.register.simplifiedregistration.SimplifiedRegisterActivity;
import com.zalnonia.passenger.tracking.TrackingActivity;
import com.zalnonia.passenger.utils.DeliveryInfoFormatter;
import com.zalnonia.passenger.utils.TypefaceUtils;
import com.zalnonia.passenger.utils.loader.BookingByIdLoader;
import com.zalnonia.passenger.utils.loader.CurrentBookingLoader;
import com.zalnonia.passenger.utils.loader.ObservingLoader;
import com.zalnonia.passenger.widget.TripFareWidget;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Serves as its own loader callbacks for the booking loaders, the click listener for the cancel
 * button, the listener for the located widget and the LocatingView that LocatingPresenterImpl
 * binds booking details into.
 */
public class LocatingActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Booking>, View.OnClickListener, LocatedWidget.OnLocatedClickListener,
        LocatingView {

    // Set while the delayed next search is pending
    static boolean nextSearchScheduled;
    static final String LOG_TAG = LocatingActivity.class.getSimpleName();

    /**
     * Length of the first countdown before booking: 6 * 1 seconds gives 6000 ms.
     * SEARCH_TICK_MILLIS gives 1000 ms, so both search timers tick once a second.
     */
    private static final long         SEARCH_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(6 * 1);
    private static final long         SEARCH_TICK_MILLIS    = TimeUnit.SECONDS.toMillis(1);
    /**
     * Created with the activity and never replaced. stopLocatingHandler cancels it on destroy, on
     * cancel and before each reschedule.
     */
    private final        LocatingHandler locatingHandler       = new LocatingHandler();
    SonarView sonarView;
    LinearLayout footerLayout;
    /**
     * Taxi types keyed by their parsed numeric id, as built in createIntent. It is null when the
     * launching list was null or empty, and every lookup below checks for that.
     */
    private SparseArray<TaxiType> taxiTypes;
    /**
     * Count of trips to the unallocated screen. It is incremented before each launch, passed on as
     * the failure count and kept across recreation under "fCount".
     */
    private int                   attemptCount;
    /**
     * Driver count of the flagged taxi type from the intent. openUnallocatedScreen sends it once
     * and then zeroes it, so later attempts pass 0.
     */
    private int                   grabCarDriverCount;
    /**
     * Also switched on in onActivityResult when the new booking's requested type name is
     * "TAXI+CAR". It is passed to the presenter, the create-booking call and the unallocated
     * screen.
     */
    private boolean               isLif;
    private SupplyPoolingResponse supplyPoolingResponse;
    private View            cancelButton;
    private TextView        noDriverText;
    TextView        nextSearchText;
    /**
     * Retries left after an unallocated status. loadFailCardConfig resets it to 3 or to the
     * country's value, and the event handler decrements it before each retry.
     */
    private int      remainingRetries;
    /**
     * Delay of the no-driver countdown before the next search: 5000 ms unless the country's fail
     * card sets another value.
     */
    private long     retryDelayMillis;
    /**
     * True only when onCreate ran without saved state. It keeps the advance-booking notification
     * from being shown again after recreation.
     */
    private boolean  isFreshStart;
    /**
     * Set when a replacement booking comes back from the unallocated screen, and passed to that
     * screen as setFirstBookingFailed on the next failure.
     */
    private boolean  hasNewBooking;
    private boolean  isSurgeFareVisible;
    View      infoView;
    private TripFareWidget   tripFareWidget;
    private TextView         pickUpText;
    private TextView         dropOffText;
    private TextView         warningText;
    TextView         countDownText;
    private LocatingPresenter presenter;
    private Booking           booking;
    private Driver            winner;
    /**
     * Restored from saved state. When it is true and the booking has no id yet, onCreate skips the
     * countdown and goes straight to the pending-booking check.
     */
    boolean           countedDown;
    /**
     * Backing list of the adapter, so it is cleared and refilled in place, followed by
     * notifyDataSetChanged, rather than replaced once the adapter exists. Its initial capacity is
     * listSize.
     */
    private ArrayList<Driver> drivers;
    /**
     * True while the unallocated screen is open for a result. It is saved so that a recreated
     * activity waits for onActivityResult instead of starting a new search or loader.
     */
    private boolean           waitingForResult;
    ListView            listView;
    private LocatingDriverAdapter adapter;
    /**
     * Maximum number of drivers shown, read from an integer resource in onCreate.
     */
    private int                   listSize;
    /**
     * Countdown before the first booking request. It is cancelled on destroy and on cancel.
     */
    private CountDownTimer searchTimer;

    /**
     * Builds the launch intent. Taxi type ids are strings but the array key is their parsed int,
     * so a list with ids "1", "x" and "4" yields entries 1 and 4 and skips "x". The driver count
     * is read from taxiTypeDrivenMap under the string id of the first flagged taxi type, and stays
     * 0 when the map or its entry is null.
     */
    public static Intent createIntent(Context context, Booking booking, List<TaxiType> taxiTypeList, boolean isLif,
            boolean isSurgeFareVisible, SupplyPoolingResponse spServices,
            Map<String, List<NearbyTaxiDriver>> taxiTypeDrivenMap) {

        Intent intent = new Intent(context, LocatingActivity.class);

        Bundle extras = new Bundle();
        extras.putParcelable("booking", booking);
        extras.putBoolean("iLIF", isLif);
        extras.putBoolean("surgeFareVisibility", isSurgeFareVisible);
        extras.putParcelable("spServices", spServices);

        // When the list is null or empty, neither "aGCD" nor "aTT" is added, so onCreate falls
        // back to 0 drivers and a null taxiTypes array.
        if (taxiTypeList != null && !taxiTypeList.isEmpty()) {

            // Size it to the list
            SparseArray<TaxiType> taxiTypes = new SparseArray<>(taxiTypeList.size());

            // Check for grabCar
            TaxiType grabCar = null;
            int grabCarDrivers = 0;
            // Store in the sparse array
            for (TaxiType taxiType : taxiTypeList) {

                try {
                    int id = Integer.parseInt(taxiType.getId());
                    taxiTypes.put(id, taxiType);

                    // Find grabCar and its driver count
                    if (grabCar == null && taxiType.isGrabCar()) {
                        grabCar = taxiType;
                        if (taxiTypeDrivenMap != null && taxiTypeDrivenMap.get(grabCar.getId()) != null) {
                            grabCarDrivers = taxiTypeDrivenMap.get(grabCar.getId()).size();
                        }
                    }
                } catch (NumberFormatException e) {
                    // skip taxi types with a non-numeric id
                }

            }

            // Put the grabCar driver count and the SparseArray of TaxiTypes in the bundle
            extras.putInt("aGCD", grabCarDrivers);
            extras.putSparseParcelableArray("aTT", taxiTypes);

        }

        intent.putExtras(extras);

        return intent;
    }

    @Override
    protected String getScreenName() {
        return "LOCATE_DRIVER";
    }

    @Override
    protected Object createEventSubscriber() {
        // The subscriber holds this activity only weakly; see LocatingEventHandler.
        return new LocatingEventHandler(this);
    }

    @Override
    public void onBackPressed() {
        // do nothing on back press
    }

    @Override
    protected void onDestroy() {
        // Stops both the status handler and the first countdown before the base class tears down.
        stopLocatingHandler();
        cancelSearchTimer();

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys mirror those read back in onCreate. "aGCD" is saved from the field, so after
        // recreation the saved count overrides the intent extra.
        outState.putParcelable("booking", booking);
        outState.putParcelableArrayList("drivers", drivers);
        outState.putParcelable("driver", winner);
        outState.putBoolean("countedDown", countedDown);
        outState.putInt("fCount", attemptCount);
        outState.putBoolean("wResult", waitingForResult);
        outState.putInt("aGCD", grabCarDriverCount);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, so the retry budget and delay are reset before any new search.
        // Request code 1 is the unallocated screen started by openUnallocatedScreen.
        loadFailCardConfig();

        switch (requestCode) {
            case 1:
                waitingForResult = false;
                if (resultCode == RESULT_OK) {
                    Logger.debug(LOG_TAG, "onActivityResult request to create new booking");

                    hasNewBooking = true;
                    booking = data.getParcelableExtra("booking");
                    // The comparison ignores case here, so "taxi+car" also switches isLif on.
                    if (booking != null && "TAXI+CAR".equalsIgnoreCase(booking.getRequestedTaxiTypeName())) {
                        isLif = true;
                    }

                    // Goes through the pending-booking check rather than creating the booking
                    // directly, so onGetPendingBooking decides whether a booking id already
                    // exists.
                    requestPendingBooking();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_locating);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
        } else {
            // This is read later by showMatchedDriver.
            isFreshStart = (savedInstanceState == null);

            listSize = getResources().getInteger(R.integer.locating_list_size);
            drivers = new ArrayList<>(listSize);

            sonarView = (SonarView) findViewById(R.id.sonarView);
            footerLayout = (LinearLayout) findViewById(R.id.llFooter);
            noDriverText = (TextView) findViewById(R.id.tvNoDriverFound);
            // The no-driver and next-search texts start hidden; createNextSearchTimer shows them.
            noDriverText.setVisibility(View.GONE);
            nextSearchText = (TextView) findViewById(R.id.tvNextSearch);
            nextSearchText.setVisibility(View.GONE);
            cancelButton = findViewById(R.id.locating_cancel_booking);

            // Intent extras are read first, and saved state then overrides them below.
            isLif = extras.getBoolean("iLIF", false);
            supplyPoolingResponse = extras.getParcelable("spServices");

            booking = extras.getParcelable("booking");
            taxiTypes = extras.getSparseParcelableArray("aTT");
            grabCarDriverCount = extras.getInt("aGCD", 0);
            isSurgeFareVisible = extras.getBoolean("surgeFareVisibility");

            // Saved state wins for every value except the booking, which falls back to the intent
            // copy when the saved one is null.
            if (savedInstanceState != null) {
                countedDown = savedInstanceState.getBoolean("countedDown", false);
                // if booked success, bundle will return the latest booking
                Booking bookingFromSavedState = savedInstanceState.getParcelable("booking");
                booking = (bookingFromSavedState != null) ? bookingFromSavedState : booking;

                drivers = savedInstanceState.getParcelableArrayList("drivers");
                winner = savedInstanceState.getParcelable("driver");
                attemptCount = savedInstanceState.getInt("fCount");
                waitingForResult = savedInstanceState.getBoolean("wResult");
                grabCarDriverCount = savedInstanceState.getInt("aGCD");
            }

            // initViews must run before setSurgeFareMessage and showBooking, because it finds
            // warningText and creates the presenter they use.
            initViews();
            setSurgeFareMessage(getTaxiWarning());
            showBooking(booking);

            adapter = new LocatingDriverAdapter(this);
            adapter.setItems(drivers);
            listView = (ListView) findViewById(R.id.locating_list_view);
            listView.setAdapter(adapter);

            // Only one path is taken. With waitingForResult set, nothing starts, since
            // onActivityResult continues the flow. A null booking goes to loader 1 (current
            // booking). A booking with an id goes to loader 2 (by id). A counted-down booking
            // without an id goes to the pending check. Anything else waits out the 6-second search
            // timer.
            if (waitingForResult) {
                Logger.debug(LOG_TAG, "Getting results from onActivityResult");
            } else if (booking == null) {
                Logger.debug(LOG_TAG, "Booking is empty from both bundle, try to load from CurrentBookingLoaderManager");
                getSupportLoaderManager().initLoader(1, null, this);
            } else if (!TextUtils.isEmpty(booking.getBookingId())) {
                Logger.debug(LOG_TAG, "BookingId is not null, load " + booking.getBookingId() + " from BookingLoaderManager");
                getSupportLoaderManager().initLoader(2, null, this);
                footerLayout.setVisibility(View.INVISIBLE);
            } else if (countedDown) {
                Logger.debug(LOG_TAG, "Create new booking as it has already count down");
                footerLayout.setVisibility(View.INVISIBLE);
                requestPendingBooking();
            } else {
                // Retry settings are loaded before the countdown, so later unallocated statuses
                // use the country's values.
                loadFailCardConfig();
                cancelSearchTimer();
                searchTimer = getSearchTimer();
                searchTimer.start();
            }
        }
    }

    /**
     * Returns "" when there is no booking, no taxi types or a non-numeric id. Returns null when
     * the id is numeric but not in the array. The result goes straight into warningText.
     */
    private String getTaxiWarning() {
        String warning = "";

        if (booking != null && taxiTypes != null) {
            try {
                TaxiType taxiType = taxiTypes.get(Integer.parseInt(booking.getTaxiTypeId()));
                warning = (taxiType != null) ? taxiType.getWarningMessage() : null;
            } catch (NumberFormatException e) {
                // ignore non-numeric taxi type id
            }
        }

        return warning;
    }

    /**
     * Defaults of 3 retries and 5000 ms stay in effect unless the feature response holds a fail
     * card keyed by the upper-cased phone country code. The first map containing that key with a
     * non-null value wins and ends the search; for country "th" the key looked up is "TH".
     */
    private void loadFailCardConfig() {
        remainingRetries = 3;
        retryDelayMillis = TimeUnit.SECONDS.toMillis(5);

        List<Map<String, FailCard.CountryFailCard>> failCards = FeatureResponse.getFailCard(PreferenceHelper.getFeatureApiResponse
                (this));
        String countryIso = UserPrefs2.getInstance().getPhoneCountryIsoCode();

        if (failCards != null && !TextUtils.isEmpty(countryIso)) {

            for (Map<String, FailCard.CountryFailCard> failCard : failCards) {
                if (failCard.containsKey(countryIso.toUpperCase())) {
                    FailCard.CountryFailCard countryFailCard = failCard.get(countryIso.toUpperCase());
                    if (countryFailCard != null) {
                        Logger.debug(LOG_TAG, "FailCard info: " + countryFailCard.toString());
                        remainingRetries = countryFailCard.getRetryAttempts();
                        retryDelayMillis = countryFailCard.getDelayInMillis();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Reuses an existing timer instead of building a second one. A new 6000 ms timer with 1000 ms
     * ticks is built only when the field is null.
     */
    private CountDownTimer getSearchTimer() {
        if (searchTimer != null) {
            return searchTimer;
        } else {
            return new CancelBookingTimer(this, SEARCH_TIMEOUT_MILLIS, SEARCH_TICK_MILLIS);
        }
    }

    /**
     * Switches the screen to its no-driver state: list hidden, sonar stopped, and footer,
     * no-driver text, next-search text and cancel button shown. It returns an unstarted timer
     * lasting retryDelayMillis, which the caller must start.
     */
    private CountDownTimer createNextSearchTimer() {
        listView.setVisibility(View.GONE);
        sonarView.stop();

        footerLayout.setVisibility(View.VISIBLE);
        noDriverText.setVisibility(View.VISIBLE);
        nextSearchText.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);

        return new NoDriverCountDownTimer(this, retryDelayMillis, SEARCH_TICK_MILLIS);
    }

    /**
     * Send create booking request to backend
     */
    private void createBooking2() {
        // Does nothing when the activity is no longer alive or there is no booking.
        if (isActivityAlive() && booking != null) {
            // For deliveries, the remarks become the formatted delivery text followed by the
            // user's own remarks on a new line. For example, raw "Leave at gate" gives the
            // formatted text + "\n" + "Leave at gate", while empty raw remarks add nothing. The
            // text is built while the delivery details are still on the booking, and they are
            // cleared afterwards.
            if (booking.isDelivery()) {
                String rawRemarks = booking.getRemarks();
                String formattedRemarks = DeliveryInfoFormatter.buildDeliveryInfo(this, booking);
                booking.clearDeliveryDetails();
                formattedRemarks += TextUtils.isEmpty(rawRemarks)
                        ? ""
                        : "\n" + rawRemarks;
                booking.setRemarks(formattedRemarks);
            }

            Logger.debug(LOG_TAG, "Create booking is LIF " + isLif);
            Logger.debug(LOG_TAG, "Try to Book with this info: " + booking.toJsonString());
            // CreateBookingResponse events are handled in onCreateBooking below. The taxi type id
            // and service pin are stored right after the request, before any reply arrives.
            PassengerAPI.getInstance().createBooking(booking, isLif, CorporateManager.getInstance().getTaggedCorporateId());

            // Store the taxi type details in preferences
            recordTaxiTypeSelection();
            // Store service type pin preference
            logServiceTypePin();
        }
    }

    /**
     * Only a non-empty id is saved, and the raw string is stored rather than the parsed number.
     */
    private void recordTaxiTypeSelection() {
        String taxiTypeIdStr = booking.getTaxiTypeId();

        // save the taxi type id that the user have tried to book
        if (!TextUtils.isEmpty(taxiTypeIdStr)) {
            PreferenceHelper.setLastUsedTaxiTypeId(this, taxiTypeIdStr);
        }
    }

    /**
     * Stores the ordinal of the taxi type's service type pin. It is skipped when the id is empty,
     * non-numeric or not in taxiTypes, or when taxiTypes is null.
     */
    private void logServiceTypePin() {
        String taxiTypeIdStr = booking.getTaxiTypeId();
        if (!TextUtils.isEmpty(taxiTypeIdStr) && taxiTypes != null) {
            try {
                int taxiTypeId = Integer.parseInt(taxiTypeIdStr);
                TaxiType taxiType = taxiTypes.get(taxiTypeId);
                if (taxiType != null) {
                    PreferenceHelper.setServiceTypePin(this, taxiType.getServiceTypePin().ordinal());
                }
            } catch (NumberFormatException e) {
                // ignore non-numeric taxi type id
            }
        }
    }

    /**
     * Asks for any pending booking. onGetPendingBooking then either creates a booking when no id
     * comes back, or loads the existing one by id so it is reused rather than created again.
     */
    final void requestPendingBooking() {
        if (isActivityAlive()) {
            Logger.debug(LOG_TAG, "Calling pending booking api");
            PassengerAPI.getInstance().getPendingBooking();
        }
    }

    /**
     * Does nothing without a winner. It stops the handler, corrects the taxi type name and clears
     * the seen-rating flag first. Advance bookings then stay on this screen with the located
     * widget in its done state; immediate bookings hand off to tracking and close this screen.
     */
    private void showMatchedDriver() {
        if (winner != null) {
            stopLocatingHandler();
            updateBookingTaxiType();

            PreferenceHelper.setSeenLastRating(this, false);

            if (booking.isAdvanceBooking()) {
                LocatedWidget locatedWidget = (LocatedWidget) findViewById(R.id.located_widget);
                locatedWidget.setOnClickLocatedWidgetListener(this);
                locatedWidget.showDoneState(this, winner, booking.getRequestedTaxiTypeName());

                // if advance booking create notification
                if (isFreshStart) {
                    NotificationHelper.getInstance().showAdvanceBookingNotification(this, booking);
                }
                PreferenceHelper.setHasJustCompletedBooking(this, true);
            } else {
                TrackingActivity.startTracking(this, booking.getBookingId(), winner, booking.getRequestedTaxiTypeName());
                finish();
            }
        }
    }

    /**
     * Applies only to isLif bookings with taxi types and a winner taxi type id. When the winner's
     * type name differs from the requested name, the stored copy of the booking replaces the
     * in-memory one, takes the winner's type name and is written back. For example, requested
     * "TAXI+CAR" with a winner whose type is named "Car" makes the stored booking "Car". Nothing
     * changes when no stored copy exists or the id is not in taxiTypes.
     */
    private void updateBookingTaxiType() {
        if (isLif && (taxiTypes != null) && (taxiTypes.size() > 0) && !TextUtils.isEmpty(winner.getTaxiTypeId())) {
            Booking oldBooking = BookingDao.getInstance().findByBookingId(booking.getBookingId());
            TaxiType winningTaxiType;
            try {
                winningTaxiType = taxiTypes.get(Integer.parseInt(winner.getTaxiTypeId()));
            } catch (NumberFormatException e) {
                // ignore non-numeric taxi type id
                winningTaxiType = null;
            }

            if (oldBooking != null && winningTaxiType != null && !TextUtils.isEmpty(winningTaxiType.getName()) && !winningTaxiType.getName()
                    .equals(booking.getRequestedTaxiTypeName())) {
                booking = oldBooking;
                booking.setRequestedTaxiTypeName(winningTaxiType.getName());
                BookingDao.getInstance().insert2(booking);
            }
        }
    }

    /**
     * Clears the shown drivers, counts the failure, stops the handler and sets waitingForResult
     * before launching. This way onActivityResult (request code 1) resumes the flow, and a
     * recreated activity does not start a new search meanwhile.
     */
    final void openUnallocatedScreen() {
        if (isActivityAlive()) {
            // Check for current drivers
            if (drivers != null && !drivers.isEmpty() && adapter != null) {
                drivers.clear();
                adapter.notifyDataSetChanged();
            }

            attemptCount++;

            // stop the handler
            stopLocatingHandler();

            waitingForResult = true;

            // Send the current count once, then reset it
            int grabsToUse = grabCarDriverCount;
            grabCarDriverCount = 0;

            Intent intent = UnallocatedActivity.buildIntent(new UnallocatedActivity.Builder().setContext(this).setBooking(booking)
                    .setTaxiTypes(taxiTypes).setGrabCarCount(grabsToUse).setFailureCount(attemptCount).setIlif(isLif)
                    .setSupplyResponse(supplyPoolingResponse).setFirstBookingFailed(hasNewBooking)
                    .setSurgeFareVisible(isSurgeFareVisible));

            startActivityForResult(intent, 1);
        }
    }

    /**
     * Rebuilds drivers from the server list. The input list is sorted in place with
     * DriverStateComparator, and then only the listed states are kept, up to listSize. With
     * listSize 3 and five drivers in allowed states, the first three after sorting are shown and
     * the loop returns early. A non-empty input hides the footer even when no driver passes the
     * filter; a null or empty input just leaves the list cleared.
     */
    private void updateDriverList(List<Driver> driverList) {
        if (isActivityAlive()) {

            drivers.clear();
            // Rebuild list with drivers and unallocated
            if (driverList != null && !driverList.isEmpty()) {
                Collections.sort(driverList, new DriverStateComparator(this));

                int numAdded = 0;

                // Add each driver that is allowed
                for (Driver driver : driverList) {
                    switch (driver.getState()) {
                        case PICKING_UP:
                        case DROPPING_OFF:
                        case COMPLETED:
                        case AWARDED:
                        case ADVANCEAWARDED:
                        case ADVANCE_AWARDED:
                        case BROADCAST:
                        case BROADCASTED:
                        case SURFACED:
                        case BID:
                        case READY:
                        case READY_ADVANCE:
                        case LOADED:
                            drivers.add(driver);
                            ++numAdded;
                            // Stop once the list is full
                            if (numAdded >= listSize) {
                                footerLayout.setVisibility(View.INVISIBLE);
                                adapter.notifyDataSetChanged();
                                return;
                            }
                            break;
                        // Skip all other states
                        default:
                            break;
                    }
                }

                footerLayout.setVisibility(View.INVISIBLE);

                adapter.notifyDataSetChanged();
            } else {
                Logger.debug(LOG_TAG, "Driver list is empty");
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void cancelSearchTimer() {
        if (searchTimer != null) {
            searchTimer.cancel();
        }
    }

    private void stopLocatingHandler() {
        Logger.debug(LOG_TAG, "Stop locating driver handler");
        locatingHandler.cancelUpdate();
    }

    /**
     * Marks the in-memory booking UNALLOCATED and stores it through BookingDao. It does nothing
     * without a booking.
     */
    private void setBookingUnallocated() {
        Logger.debug(LOG_TAG, "unallocateCurrentBookingDueToTimeout");

        if (booking != null) {
            booking.setState(BookingStateEnum.UNALLOCATED);
            BookingDao.getInstance().insert2(booking);
        }
    }

    /**
     * A click on the located widget, which is shown only for advance bookings, closes this screen.
     */
    @Override
    public void onClicked() {
        if (isActivityAlive()) {
            finish();
        }
    }

    /**
     * Only the cancel button is handled. It records a pre-booking cancel with the session id,
     * stops the first countdown and the handler, then closes.
     */
    @Override
    public void onClick(View v) {
        if (isActivityAlive()) {
            switch (v.getId()) {
                case R.id.locating_cancel_booking:
                    String sessionId = UserPrefs2.getInstance().getSessionId();
                    AnalyticsTracker.getInstance().preBookingCancel(sessionId);

                    cancelSearchTimer();
                    stopLocatingHandler();
                    finish();
                    break;
                default:
                    // do nothing on default action
                    break;
            }
        }
    }

    /**
     * Loader 2 reads booking.getBookingId() when it is created, so it needs a non-null booking and
     * is restarted rather than re-initialised whenever the id changes. Any other id, here 1, loads
     * the current booking.
     */
    @Override
    public Loader<Booking> onCreateLoader(int id, Bundle args) {
        ObservingLoader<Booking> loader;
        switch (id) {
            case 2:
                loader = BookingByIdLoader.newInstance(this, booking.getBookingId(), false);
                break;
            default:
                loader = CurrentBookingLoader.newInstance(this);
                break;
        }
        return loader;
    }

    /**
     * The parameter shadows the field, hence this.booking. A null booking or loader counts as
     * failure: a toast is shown and the screen closes. Otherwise the loaded booking replaces the
     * field, and the handler is stopped, given the new id and scheduled again.
     */
    @Override
    public void onLoadFinished(Loader<Booking> loader, Booking booking) {
        if (booking != null && loader != null) {
            this.booking = booking;
            switch (loader.getId()) {
                case 1:
                case 2:
                    Logger.debug(LOG_TAG, "LoaderManager id " + loader.getId() + " returned " + booking.getBookingId());

                    stopLocatingHandler();

                    Logger.debug(LOG_TAG, "Starting handler for booking " + booking.getBookingId());
                    locatingHandler.setBookingId(this.booking.getBookingId());
                    locatingHandler.scheduleUpdate();
                    break;
            }
        } else {
            Toast.makeText(this, getString(R.string.failed_to_load_booking), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onLoaderReset(Loader<Booking> loader) {
        // NOP
    }

    /**
     * Ban checks come before the status check, so a banned user gets a ban dialog whatever the
     * HTTP status. A 401 or 403 wipes user, driver and corporate data and sends the user to
     * registration. Any other failure shows the message and closes.
     */
    private void handleDefaultResponse(DefaultResponse response) {
        if (isActivityAlive()) {
            if (response.isUserBanned()) {
                CashlessManager.getInstance().reset();
                showAccountBanDialog();
            } else if (response.isUserFraudBanned()) {
                CashlessManager.getInstance().reset();
                showFraudBanDialog();
            } else if (response.getHttpStatus() != null
                    && (response.getHttpStatus() == 401 || response.getHttpStatus() == 403)) {
                UserPrefs2.getInstance().clear();
                UserPrefs.getInstance().clear();
                DriverPrefs.getInstance().deleteDriverPrefFiles(this);
                CorporateManager.getInstance().clear(this);

                Toast.makeText(this, getString(R.string.create_booking_please_reregister), Toast.LENGTH_LONG).show();
                SimplifiedRegisterActivity.start(this, false);
                finish();
            } else {
                // show response code
                showResponseMessage(response);
                finish();
            }
        }
    }

    /**
     * Falls back to a generic message naming the current flavor's display name when the server
     * sent no message.
     */
    private void showResponseMessage(DefaultResponse response) {
        if (isActivityAlive()) {
            if (TextUtils.isEmpty(response.getMessage())) {
                Toast.makeText(this, getString(R.string.create_booking_unknown, FlavorLookup.getCurrentFlavor().getDisplayName()), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, response.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void showFraudBanDialog() {
        if (isActivityAlive()) {
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.account_ban_dialog_title).setMessage(" ")
                    .setPositiveButton(R.string.account_ban_dialog_dismiss, new FinishOnClickListener(this)).setOnCancelListener(new LocatingCancelListener(this)).create();
            dialog.setOnShowListener(new FraudBanDialogShowListener(this, dialog));
            dialog.show();
        }
    }

    private void showAccountBanDialog() {
        if (isActivityAlive()) {
            new AlertDialog.Builder(this).setTitle(R.string.account_ban_dialog_title).setMessage(R.string.account_ban_dialog_msg)
                    .setPositiveButton(R.string.contact_support, new OpenSupportOnClickListener(this))
                    .setNegativeButton(R.string.account_ban_dialog_dismiss, new FinishOnConfirmListener(this)).setOnCancelListener(new FinishOnCancelListener(this)).create()
                    .show();

        }
    }

    private void showDriverCancelledDialog() {
        if (isActivityAlive()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.driver_cancelled_dialog_title).setPositiveButton(R.string.ok, null)
                    .setOnDismissListener(new LocatingDismissListener(this))
                    .setMessage(R.string.driver_cancelled_dialog_message);
            builder.show();
        }
    }

    /**
     * Creates the presenter and caches views. The fare widget shows everything when surge is
     * visible, and otherwise only the fare with payment.
     */
    private void initViews() {
        presenter = new LocatingPresenterImpl(this);
        infoView = findViewById(R.id.locating_info_view);
        tripFareWidget = (TripFareWidget) findViewById(R.id.trip_fare_widget);
        tripFareWidget.setMode((isSurgeFareVisible) ? TripFareWidget.Mode.ALL : TripFareWidget.Mode.FARE_WITH_PAYMENT);
        pickUpText = (TextView) findViewById(R.id.booking_pick_up_text);
        dropOffText = (TextView) findViewById(R.id.booking_drop_off_text);

        // disable clickable to prevent UI focus
        findViewById(R.id.booking_pick_up_layout).setClickable(false);
        findViewById(R.id.booking_drop_off_layout).setClickable(false);

        warningText = (TextView) findViewById(R.id.locating_txt_waring);
        countDownText = (TextView) findViewById(R.id.locating_txt_count_down);
    }

    /**
     * The presenter must already exist; initViews creates it.
     */
    public void showBooking(Booking booking) {
        presenter.bind(booking, isLif);
    }

    @Override
    public void showPickUpAddress(String address) {
        pickUpText.setText(address);
    }

    @Override
    public void showDropOffAddress(String address) {
        // An empty drop-off shows the no-drop-off text instead.
        dropOffText.setText(TextUtils.isEmpty(address) ? getString(R.string.history_no_drop_off) : address);
    }

    @Override
    public void setCashlessIconVisible(boolean isCashless) {
        tripFareWidget.setPaymentIcon(isCashless);
    }

    @Override
    public void setCashlessSelected(boolean isCashless) {
        tripFareWidget.setPaymentText(isCashless);
    }

    @Override
    public void setSurgeFareMessage(String warning) {
        warningText.setText(warning);
    }

    /**
     * The parameter is a hide flag: true hides the fare widget and false shows it.
     */
    @Override
    public void setSurgeTextVisible(boolean isHide) {
        tripFareWidget.setVisibility(isHide ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showFixedFare(String currency, int amount) {
        // Amounts are formatted with NumberFormatter.formatCompact before being placed into the
        // resource string.
        String fare = getString(R.string.trip_cost_fixed, currency, NumberFormatter.formatCompact(amount));
        tripFareWidget.setTripFare(buildFareText(fare));
    }

    @Override
    public void showFareRange(String currency, int lowerAmount, int upperAmount) {
        String fare = getString(R.string.trip_cost_range, currency, NumberFormatter.formatCompact(lowerAmount),
                NumberFormatter.formatCompact(upperAmount));
        tripFareWidget.setTripFare(buildFareText(fare));
    }

    @Override
    public void showDefaultFare(String fare) {
        // The default fare gets "---" appended before styling.
        tripFareWidget.setTripFare(buildFareText(fare + "---"));
    }

    /**
     * Prefixes the fixed-fare label and ": " to the fare, with only the fare part in the medium
     * typeface. For fare "12.50", the span covers those five characters after the label and ": ".
     */
    private SpannableStringBuilder buildFareText(String fare) {
        final String fareText = getString(R.string.fare_type_fixed);
        SpannableString spannableString = new SpannableString(fare);
        spannableString.setSpan(TypefaceUtils.createMediumTypefaceSpan(this), 0, fare.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(fareText);
        spannableStringBuilder.append(": ").append(spannableString);
        return spannableStringBuilder;
    }

    /**
     * Bus subscriber for this activity. It holds the activity only weakly, and each handler first
     * checks that the activity still exists and is alive, so replies that arrive after destruction
     * are dropped.
     */
    private static final class LocatingEventHandler {

        // Use a weak reference to avoid memory leaks
        private final WeakReference<LocatingActivity> activityRef;

        public LocatingEventHandler(LocatingActivity activity) {
            super();

            activityRef = new WeakReference<>(activity);
        }

        @Subscribe
        public void onGetBookingStatus(LocateDriverResponse response) {
            LocatingActivity activity = activityRef.get();
            // Replies for any booking other than the current one are ignored, by comparing the
            // response code with the booking id.
            if (activity != null && response != null && activity.booking != null && !TextUtils.isEmpty(activity.booking.getBookingId())) {
                if (activity.booking.getBookingId().equals(response.getCode()) && activity.isActivityAlive()) {

                    // Process if response is successful
                    if (response.isSuccess()) {
                        // Successful replies branch on state. Cases that return end the handling;
                        // the rest fall through to updateDriverList and then to the HTTP status
                        // checks.
                        switch (response.getState()) {
                            case CANCELLED_DRIVER:
                            case CANCELLEDDRIVER:
                                // Driver cancelled, clear the list and tell the user
                                if (activity.drivers != null && !activity.drivers.isEmpty() && activity.adapter != null) {
                                    activity.drivers.clear();
                                    activity.adapter.notifyDataSetChanged();
                                }
                                activity.showDriverCancelledDialog();
                                return;
                            case UNALLOCATED:
                            case CANCELLED_OPERATOR:
                            case CANCELLEDOPERATOR:
                            case CANCELLED_PASSENGER:
                            case CANCELLEDPASSENGER:
                                // An exact "TAXI+CAR" match opens the unallocated screen at once,
                                // without retries.
                                if ("TAXI+CAR".equals(activity.booking.getRequestedTaxiTypeName())) {
                                    activity.openUnallocatedScreen();
                                    return;
                                }
                                // Retry after a delay until the attempts run out
                                if (!LocatingActivity.nextSearchScheduled) {
                                    // Each pass that finds the static flag clear decrements once.
                                    // While the result is zero or above, the no-driver countdown
                                    // starts and the flag is set, so further unallocated replies
                                    // are ignored while it stays set. With the default of 3, a
                                    // decrement to 2, 1 or 0 starts a countdown, and one to -1
                                    // opens the unallocated screen.
                                    activity.remainingRetries--;
                                    Logger.debug(LOG_TAG, "Current API call number: " + activity.remainingRetries);
                                    if (activity.remainingRetries >= 0) {
                                        activity.createNextSearchTimer().start();
                                        LocatingActivity.nextSearchScheduled = true;
                                        return;
                                    }
                                    activity.openUnallocatedScreen();
                                }
                                return;
                            // A winner in any of these states ends the search. Its taxi type id is
                            // filled from the response when missing, which updateBookingTaxiType
                            // relies on. Without a winner, the driver list is just refreshed.
                            case ADVANCE_AWARDED:
                            case ADVANCEAWARDED:
                            case AWARDED:
                            case PICKING_UP:
                            case DROPPING_OFF:
                            case COMPLETED:
                            case COMPLETED_CUSTOMER:
                            case COMPLETEDCUSTOMER:
                            case CONFIRMED:
                                // Check for matched someone
                                if (response.getWinner() != null) {
                                    // It has a matched driver so we're good to go
                                    activity.winner = response.getWinner();
                                    if (TextUtils.isEmpty(activity.winner.getTaxiTypeId())) {
                                        activity.winner.setTaxiTypeId(response.getTaxiTypeId());
                                    }
                                    activity.showMatchedDriver();
                                    return;
                                }
                                break;
                            default:
                                break;
                        }
                        // Update drivers list
                        activity.updateDriverList(response.getDrivers());
                    }

                    // Check for 404 or timeout
                    if (response.getHttpStatus() != null) {
                        // This also runs for failed replies. The reference time is the response's
                        // pick-up time only when it is positive and the booking's own is 0. For
                        // example, booking 0 and response 1000 gives 1000, while booking 500 keeps
                        // 500. A 404 once retryTimeoutMillis has passed, or a non-advance booking
                        // past timeoutMillis, marks the booking unallocated and opens the
                        // unallocated screen.
                        long pickUpTime = (response.getPickUpTime() != null && response.getPickUpTime() > 0
                                && activity.booking.getPickUpTime() == 0) ? response.getPickUpTime() : activity.booking.getPickUpTime();

                        if ((System.currentTimeMillis() - pickUpTime) > Timeouts.retryTimeoutMillis && response.isNotFound()) {
                            // set state to unallocated in case 404 returned before the first timeout period
                            Logger.debug(LOG_TAG, "Stop locating driver, setting unallocated due to 404");
                            activity.setBookingUnallocated();
                            activity.openUnallocatedScreen();

                        } else if (!activity.booking.isAdvanceBooking() && (System.currentTimeMillis() - pickUpTime) > Timeouts
                                .timeoutMillis) {
                            Logger.debug(LOG_TAG, "Stop locating driver, setting unallocated due to timeout");
                            activity.setBookingUnallocated();
                            activity.openUnallocatedScreen();

                        }

                    }
                }
            }
        }

        @Subscribe
        public void onGetPendingBooking(PendingBookingResponse response) {
            LocatingActivity activity = activityRef.get();
            if (activity != null && activity.isActivityAlive() && response != null) {
                Logger.debug(LOG_TAG, "PendingBookingResponse status: " + response.getHttpStatus());
                // PendingBookingResponse is handled as a DefaultResponse on failure.
                if (!response.isSuccess()) {
                    activity.handleDefaultResponse(response);
                } else {
                    // Check if bookingId is not null, no booking id means booking failed in previous call
                    String bookingCode = response.getBookingId();
                    // An empty id leads to a new booking. Otherwise the id is stored and loader 2
                    // is restarted, so that onCreateLoader reads the new id; initLoader would keep
                    // the existing loader.
                    if (TextUtils.isEmpty(bookingCode)) {
                        activity.createBooking2();
                    } else {
                        Logger.debug(LOG_TAG, "Pending booking code: " + bookingCode);
                        activity.booking.setBookingId(bookingCode);
                        activity.getSupportLoaderManager().restartLoader(2, null, activity);
                    }
                }
            }
        }

        @Subscribe
        public void onCreateBooking(CreateBookingResponse response) {
            LocatingActivity activity = activityRef.get();
            if (activity != null && activity.isActivityAlive() && response != null) {
                // On success, the recent-address list is trimmed to the stored limit and loader 2
                // is restarted with the new id, which leads to onLoadFinished and the status
                // handler. A payment failure shows the message, refreshes passenger features and
                // closes. Other failures go through handleDefaultResponse.
                if (response.isSuccess()) {
                    Integer limit = PreferenceHelper.getRecentLimit(activity);
                    AddressDao.getInstance().trim(limit);

                    // load the created booking
                    activity.booking.setBookingId(response.getBookingId());
                    activity.getSupportLoaderManager().restartLoader(2, null, activity);
                } else if (response.isPaymentFailed()) {
                    activity.showResponseMessage(response);
                    // get latest configuration
                    CashlessManager.getInstance().fetchPassengerFeatures();

                    activity.finish();
                } else {
                    activity.handleDefaultResponse(response);
                }
            }
        }
    }
}
