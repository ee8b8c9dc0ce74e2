/*
 * Runs the main booking map screen. It keeps one Booking draft and fills its pick-up and drop-off
 * from POI search results, location prediction, favourites or a stored deep link, then keeps the
 * fare widget, taxi type picker, extras panel and sliding options panel in step with that draft.
 * Requests go out through the PassengerAPI and PlacesAPI singletons, and their answers come back
 * as event-bus events to WeakEventHandler, which writes them onto this activity's fields. A
 * typical chain is setPickUp or setDropOff, then updateFareEstimate, then getEstimatedDistance,
 * which starts requestSupplyPooling2 and getEstimatedFare, whose answers reach onGetSupplyPooling
 * and getEstimatedFare. BookingPresenter is created with this activity as its BookingForm, and the
 * BookingForm setters update the sliding panel's views. Every booking path ends in checkPromoCode,
 * and onBookNow hands the confirmed draft to LocatingActivity.
 */
package com.zalnonia.passenger.booking;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.google.android.gms.maps.model.LatLng;
import com.grabbike.passenger.R;
import com.solrazo.passenger.PassengerApplication2;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.db.helper.BookingStore;
import com.solrazo.passenger.location.LocationProvider;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.model.PointOfInterest;
import com.solrazo.passenger.model.TagType;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.poi.PlacesAPI;
import com.solrazo.passenger.poi.PlacesAPIType;
import com.solrazo.passenger.poi.model.SolraZoPOI;
import com.solrazo.passenger.poi.model.PlacesAPIRequest;
import com.solrazo.passenger.poi.model.eventbus.PlacesReverseGeocodeResponse;
import com.solrazo.passenger.poi.response.SolraZoCalculateDistanceResponse;
import com.solrazo.passenger.poi.response.SolraZoPredictResponse;
import com.solrazo.passenger.preferences.DateFormatter;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.preferences.LocationUtils;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.preferences.NumberFormatter;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.solrazo.passenger.prefs.UserPrefs2;
import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.rest.PassengerAPI;
import com.solrazo.passenger.rest.injection.GrabWalletInjection;
import com.solrazo.passenger.rest.model.EstimatedFareResponse;
import com.solrazo.passenger.rest.model.NearbyTaxiDriver;
import com.solrazo.passenger.rest.model.NearbyTaxiResponse;
import com.solrazo.passenger.rest.model.PassengerFeatureResponse;
import com.solrazo.passenger.rest.model.SupplyPoolingResponse;
import com.solrazo.passenger.rest.model.TaxiTypeResponse;
import com.solrazo.passenger.rest.model.VerifyPromoCodeResponse;
import com.solrazo.passenger.rest.model.features.FeatureResponse;
import com.solrazo.passenger.rest.model.features.HitchRollout;
import com.solrazo.passenger.rest.model.gw.CorporateResponse;
import com.zalnonia.passenger.AbstractMapFragment;
import com.zalnonia.passenger.booking.form.BookingForm;
import com.zalnonia.passenger.booking.presenter.BookingPresenter;
import com.zalnonia.passenger.booking.taxitype.TaxiTypeList;
import com.zalnonia.passenger.booking.taxitype.TaxiTypeListener;
import com.zalnonia.passenger.branchIO.DeepLinkingBookingParams;
import com.zalnonia.passenger.cashless.CashlessManager;
import com.zalnonia.passenger.grabbiz.BizTooltipView;
import com.zalnonia.passenger.grabbiz.CorporateTooltip;
import com.zalnonia.passenger.grabbiz.TagBookingActivity;
import com.zalnonia.passenger.grabbiz.TagRepositoryImpl;
import com.zalnonia.passenger.grabbiz.paymentMethod.PaymentMethodActivity;
import com.zalnonia.passenger.hitch.HitchFacebookLoginDialog;
import com.zalnonia.passenger.hitch.HitchPassengerBookingActivity;
import com.zalnonia.passenger.hitch.route.HitchDriverMainActivity;
import com.zalnonia.passenger.locate.locating.LocatingActivity;
import com.zalnonia.passenger.navigation.NavigationDrawerFragment;
import com.zalnonia.passenger.poi.PlacesProvider;
import com.zalnonia.passenger.poi.PoiActivity;
import com.zalnonia.passenger.register.simplifiedregistration.SimplifiedRegisterActivity;
import com.zalnonia.passenger.utils.BookingHelper;
import com.zalnonia.passenger.utils.KeyboardUtils;
import com.zalnonia.passenger.utils.SupportUtils;
import com.zalnonia.passenger.utils.TypefaceUtils;
import com.zalnonia.passenger.utils.UiUtils;
import com.zalnonia.passenger.wallet.failedpayment.FailedPaymentDialog;
import com.zalnonia.passenger.wallet.failedpayment.PaymentProgressView;
import com.zalnonia.passenger.wallet.failedpayment.RetryPaymentContract;
import com.zalnonia.passenger.wallet.failedpayment.RetryPaymentPresenter;
import com.zalnonia.passenger.wallet.main.CreditCardListActivity;
import com.zalnonia.passenger.widget.TooltipView;
import com.zalnonia.passenger.widget.TripFareWidget;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookingTaxiActivity extends AbstractMapFragment implements BookingForm, ConfirmBookingDialog.ConfirmBookingCallback, SupplyPoolingDialog.BookNowListener,
        NotesToDriverDialog.OnNotesUpdateListener, TaxiTypeListener, NavigationDrawerFragment.OnNavigationListener , FailedPaymentDialog.FailedPaymentDialogCallback, PaymentProgressView.PaymentProgressListener, RetryPaymentContract.RetryPaymentView, SlidingUpPanelLayout.PanelSlideListener {
    /**
     * Besides logging, this tag is passed as the calling class name to calculateDistance, and
     * getEstimatedDistance only continues for responses carrying it back, so distance results
     * requested by other screens are ignored here.
     */
    private static final String TAG = BookingTaxiActivity.class.getSimpleName();
    /**
     * Keys under which onSaveInstanceState stores the draft and screen state; onCreate reads the
     * same keys back, so a key renamed in one place must be renamed in both.
     */
    private static final String PARAM_BOOKING_TAXI_TYPE_LIST = "taxiTypes";
    private static final String PARAM_BOOKING_EXTRA_HEIGHT = "bookingExtrasHeight";
    private static final String PARAM_BOOKING_SLIDING_PANEL = "slidingPanel";
    private static final String PARAM_BOOKING_HITCH_SHOW_DRIVE = "hitch_show_drive";
    private static final String PARAM_BOOKING_HITCH_FULL = "hitch_full";
    private static final String PARAM_BOOKING_HITCH_PRELAUNCH = "hitch_prelaunch";
    private static final String PARAM_BOOKING_DRAFT = "booking";

    /**
     * Keys for the saved POI ranks and the prediction flag, written in onSaveInstanceState and
     * restored in onCreate.
     */
    private static final String PARAM_PICK_UP_RANK = "pick_up_rank";
    private static final String PARAM_DROP_OFF_RANK = "drop_off_rank";
    private static final String PARAM_PREDICT_POI = "predict_poi";

    /**
     * Tags passed to setAdditionalParamsPOI just before each selection record in logPoiSelections,
     * marking whether the next record is the pick-up or the drop-off.
     */
    private static final String RANK_PICKUP = "pickup";
    private static final String RANK_DROPOFF = "dropoff";

    private BookingPresenter bookingPresenter;

    private TripFareWidget tripFareWidget;

    private View bookingButton;
    private ImageView hitchDriverButton;
    private FloatingActionButton fabLikeItFast;
    private TaxiTypeList taxiTypePicker;
    private DrawerLayout drawerLayout;
    private View dropOffClearView;
    private ImageButton menuButton;
    private TextView pickUpText;
    private TextView dropOffText;
    /**
     * Set while a promo verification started by checkPromoCode is outstanding;
     * onPromotionCodeCheck only opens the panel or shows the error fragment when this is still
     * true, and any response, even null, clears it.
     */
    private boolean promoPending = false;
    /**
     * Set when a POI screen returns a new pick-up or drop-off; requestSupplyPooling2 clears it and
     * drops the previous supplyPooling result before asking again.
     */
    private boolean pickUpPending = false;
    private boolean fromFavorite = false; // Load from Favorite
    /**
     * Set by handleDeepLink; fillPoisFromLocation never overwrites a point that came from a deep
     * link, and onMyLocationChange skips prediction only when both points did.
     */
    private boolean hasDeepLinkPickUp = false;
    private boolean hasDeepLinkDropOff = false;
    /**
     * Position of the chosen POI in its search list, sent by logPoiSelections; -1 means nothing
     * was chosen, and 0 is used for predicted points and after a completed booking.
     */
    private int pickUpRank = -1;
    private int dropOffRank = -1;
    /**
     * Rollout state of the selected hitch type, recomputed in selectTaxiType2; startHitch does
     * nothing unless one of them is true, and prelaunch blanks the fare and hides both book
     * buttons.
     */
    private boolean hitchPrelaunch = false;
    private boolean hitchFull = false;
    int bookingMode = 0;
    private ImageView concurIcon;
    private SlidingUpPanelLayout slidingPanel;
    private ImageView otbFab;
    private LinearLayout otbMainLayout;
    private View tagView;
    private TextView tagText;
    private View paymentView;
    private TextView paymentText;
    private ImageView paymentIcon;
    private View pickUpTimeView;
    private TextView pickUpTimeText;
    private View promoView;
    private TextView promoText;
    private View notesView;
    private TextView notesText;
    /**
     * Shown on badgeView by updateMenuIcon only when positive and the extras panel is closed.
     */
    private int badgeCount;
    private View badgeView;
    /**
     * Replaced on each onRetryClicked; the previous instance is unregistered from the event bus
     * first, so only one presenter receives payment events, and onDestroy unregisters the last
     * one.
     */
    private RetryPaymentContract.RetryPaymentActions walletPresenter;
    /**
     * Overlay added to the content root during a payment retry; while it is non-null onBackPressed
     * does nothing, so it must be removed through removePaymentProgressView or
     * onChooseMethodClicked to give back its normal behaviour.
     */
    private PaymentProgressView paymentProgressView;


    /**
     * Container that is translated vertically to hide, peek or show the extras panel;
     * updateExtrasPosition and setPanelOpen compute their offsets from its height.
     */
    View extrasLayout;
    BookingExtrasWidget bookingExtrasWidget;

    /**
     * Last tooltip added by showPopups; while set, back dismisses it before closing the panel or
     * leaving the screen.
     */
    TooltipView popupOverlay;

    private View tutorialView;
    private View coverView;


    /**
     * The draft being edited. It is replaced wholesale after a completed booking, from saved
     * state, by setBooking and by onBookNow, so code must re-read this field instead of keeping a
     * reference to an older draft.
     */
    Booking booking;
    private android.support.v7.app.AlertDialog sessionDialog;

    /**
     * True once location prediction has been requested for the current draft; saved across
     * recreation and reset after a completed booking, so prediction runs once per draft.
     */
    private boolean predictPoi;
    /**
     * Last value of canBookFromPool reported through ilifDisplay; trackBookingEvent only reports
     * again when that value changes.
     */
    private boolean advanceSent;

    /**
     * Nearby drivers per taxi type id.
     */
    Map<String, List<NearbyTaxiDriver>> nearbyDrivers = new HashMap<>();

    /**
     * Taxi types currently available.
     */
    List<TaxiType> taxiTypes = new ArrayList<>(0);
    /**
     * Whether the booking extras panel is open.
     */
    boolean panelOpen;
    /**
     * Height passed to the last setPanelOpen call, saved with the instance state and restored in
     * onCreate.
     */
    private int extrasHeight;
    /**
     * Visible height of the closed extras panel, chosen by updateExtrasPosition from the surge
     * state and used by setPanelOpen to compute how far a closing panel must travel.
     */
    private int panelPeekHeight;
    /**
     * Last known location, used as a hint for POI search.
     */
    private LatLng lastLatLng;

    /**
     * One listener instance shared by every extras-layout animation started in setPanelOpen.
     */
    private final ViewPropertyAnimatorListenerAdapter panelListener = new BookingPanelListener(this);

    private android.support.v7.app.AlertDialog signUpDialog;

    /**
     * Started in onCreate and kept here so onDestroy can cancel it if it has not finished.
     */
    private TaxiTypeTask taxiTypeTask;
    /**
     * Latest pooling response, kept only when it is enabled and lists at least one pooled type
     * (see onGetSupplyPooling); null makes canBookFromPool false.
     */
    SupplyPoolingResponse supplyPooling;

    /**
     * Whether the surge notice is shown. updateFareDisplay changes it only when a response's surge
     * flag differs and then moves the extras panel; while it is true, booking a car type from the
     * options panel goes through ConfirmBookingDialog first.
     */
    boolean surgeShown;

    public static Intent createIntent(Context context) {
        return new Intent(context, BookingTaxiActivity.class);
    }

    @Override
    protected String getScreenName() {
        return "BOOKING";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_taxi);
        bookingPresenter = new BookingPresenter(this, this);
        initViews(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.booking_toolbar);
        // Zero insets let the action bar layout inflated into the toolbar start at its left edge.
        toolbar.setContentInsetsAbsolute(0, 0);
        View mainActionbar = LayoutInflater.from(this).inflate(R.layout.actionbar_main, toolbar);

        badgeView = toolbar.findViewById(R.id.badgeNumber);
        menuButton = (ImageButton) mainActionbar.findViewById(R.id.ibMenu);


        // When appEnabled is set, the debug menu button is made visible but its image alpha is 0,
        // so it can be tapped without being seen; setImageAlpha needs API 16, and older versions
        // fall back to setAlpha.
        if(PassengerApplication2.appEnabled){
            mainActionbar.findViewById(R.id.ibDebugMenu).setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ((ImageButton)mainActionbar.findViewById(R.id.ibDebugMenu)).setImageAlpha(0);
            } else {
                ((ImageButton)mainActionbar.findViewById(R.id.ibDebugMenu)).setAlpha(0);
            }
        }

        bindOtbViews();

        coverView = findViewById(R.id.rl_cover_tool_tip);
        tutorialView = findViewById(R.id.tutorial_view);

        pickUpText = (TextView) findViewById(R.id.booking_pick_up_text);
        dropOffClearView = findViewById(R.id.booking_drop_off_clear);
        dropOffClearView.setOnClickListener(this);
        dropOffText = (TextView) findViewById(R.id.booking_drop_off_text);
        tripFareWidget = (TripFareWidget) findViewById(R.id.trip_fare_widget);
        tripFareWidget.setMode(TripFareWidget.Mode.FARE);
        bookingButton = findViewById(R.id.fab_booking);
        bookingButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        bookingButton.setOnClickListener(this);

        hitchDriverButton = (ImageView) findViewById(R.id.fab_hitch_driver);
        hitchDriverButton.setOnClickListener(this);
        hitchDriverButton.setVisibility(View.GONE);

        fabLikeItFast = (FloatingActionButton) findViewById(R.id.fab_i_like_it_fast);
        fabLikeItFast.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        taxiTypePicker = (TaxiTypeList) findViewById(R.id.booking_taxi_type_picker);
        taxiTypePicker.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        taxiTypePicker.setListener(this);

        bookingExtrasWidget = (BookingExtrasWidget) findViewById(R.id.bookingExtraWidget);
        bookingExtrasWidget.setListener(this);

        NavigationDrawerFragment drawerFragment =
                (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fm_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerListener(drawerFragment);

        findViewById(R.id.booking_book_now).setOnClickListener(this);

        // A fresh draft is built first; with saved state it is replaced by the saved draft, so the
        // receipt flag set here and initExpenseTag, which runs only in the else branch, apply only
        // to a new screen.
        booking = new Booking();
        booking.setSendReceiptToConcur(TagRepositoryImpl.isConcurEnabled(this));
        if (savedInstanceState != null) {
            booking = savedInstanceState.getParcelable(PARAM_BOOKING_DRAFT);
            taxiTypes = savedInstanceState.getParcelableArrayList(PARAM_BOOKING_TAXI_TYPE_LIST);
            extrasHeight = savedInstanceState.getInt(PARAM_BOOKING_EXTRA_HEIGHT);
            panelOpen = savedInstanceState.getBoolean(PARAM_BOOKING_SLIDING_PANEL, false);
            // Hitch driver button visibility is restored from a saved boolean; the button must
            // already be bound above for this to work.
            hitchDriverButton.setVisibility(savedInstanceState.getBoolean(PARAM_BOOKING_HITCH_SHOW_DRIVE) ? View.VISIBLE : View.GONE);
            hitchFull = savedInstanceState.getBoolean(PARAM_BOOKING_HITCH_FULL);
            hitchPrelaunch = savedInstanceState.getBoolean(PARAM_BOOKING_HITCH_PRELAUNCH);
            pickUpRank = savedInstanceState.getInt(PARAM_PICK_UP_RANK);
            dropOffRank = savedInstanceState.getInt(PARAM_DROP_OFF_RANK);
            predictPoi = savedInstanceState.getBoolean(PARAM_PREDICT_POI);
        } else {
            initExpenseTag();
        }

        extrasLayout = findViewById(R.id.extras_layout);
        // extrasLayout reports a height of 0 until it is laid out, so BookingPreDrawListener gets
        // a callback before the first draw, when the height is known.
        extrasLayout.getViewTreeObserver().addOnPreDrawListener(new BookingPreDrawListener(this));

        // The task holds this activity; it runs once per creation.
        taxiTypeTask = new TaxiTypeTask(this);
        taxiTypeTask.execute();

        initSplash(R.color.solrazo_green, R.drawable.splash_logo, null);
        // With no bounds, updateFareDisplay shows the default text for a missing drop-off, or the
        // estimated-fare label when one is set; hitch prelaunch blanks it instead.
        updateFareDisplay(null,null,null,false,false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map's own location button is turned off, and the screen's myLocationButton is shown
        // instead.
        if (getMap() != null) {
            getMap().getUiSettings().setMyLocationButtonEnabled(false);
            myLocationButton.setVisibility(View.VISIBLE);
        }

        // The draft's group may have disappeared from the stored feature response since it was
        // chosen; if the tag and group no longer validate, the draft falls back to PERSONAL with
        // group 0.
        if (!isUserGroupValid(booking.getUserGroupId(), booking.getExpenseTag())) {
            // set to personal
            booking.setExpenseTag("PERSONAL");
            booking.setUserGroupId(0);
        }

        // After a booking finishes, the whole draft is rebuilt: ranks go to 0, prediction is
        // re-armed, the map is cleared and the last known location is fed to onMyLocationChange so
        // a new pick-up can be predicted. The preference flag is cleared at the end, so this runs
        // once per completed booking.
        if(PreferenceHelper.hasJustCompletedBooking(this)){

            predictPoi = false;

            booking = new Booking();
            pickUpRank = 0;
            dropOffRank = 0;
            lastLatLng = null;

            initExpenseTag();
            clearPickupMarker();
            clearDropoffMarker();
            clearMap();

            refreshNearbyDrivers();
            onMyLocationChange(LocationProvider.getInstance().getLastKnownLocation());
            booking.setSendReceiptToConcur(TagRepositoryImpl.isConcurEnabled(this));
            surgeShown = false;

            CashlessManager.getInstance().setForcedUseCashless(true);

            updateExtrasPosition();
            PreferenceHelper.setHasJustCompletedBooking(this, false);
        }

        // Update badge number
        updateMenuIcon();
        // The draft's own points are passed back in to redraw labels, markers and padding;
        // setPickUp also re-requests taxi types for the pick-up.
        setPickUp(booking.getPickUp());
        setDropOff(booking.getDropOff());
        // Either zeroes the draft's fare fields or restarts the chain from distance to fare
        // estimate and pooling.
        updateFareEstimate();
        bookingExtrasWidget.updateBookingState();
        bookingPresenter.updateBookingOptions(getSelectedTaxiType());
        taxiTypePicker.loadTaxiTypes();
        refreshFareView(true);

        // Reports pool-booking availability only if it changed since the last report.
        trackBookingEvent(true);

        handleIntentUri();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(PARAM_BOOKING_TAXI_TYPE_LIST, (ArrayList<? extends Parcelable>) taxiTypes);
        outState.putBoolean(PARAM_BOOKING_SLIDING_PANEL, panelOpen);
        // The hitch driver button's visibility is saved as a boolean and re-applied in onCreate.
        outState.putBoolean(PARAM_BOOKING_HITCH_SHOW_DRIVE, hitchDriverButton.getVisibility() == View.VISIBLE);
        outState.putBoolean(PARAM_BOOKING_HITCH_FULL, hitchFull);
        outState.putBoolean(PARAM_BOOKING_HITCH_PRELAUNCH, hitchPrelaunch);
        outState.putParcelable(PARAM_BOOKING_DRAFT, booking);
        outState.putInt(PARAM_BOOKING_EXTRA_HEIGHT, extrasHeight);
        outState.putInt(PARAM_PICK_UP_RANK, pickUpRank);
        outState.putInt(PARAM_DROP_OFF_RANK, dropOffRank);
        outState.putBoolean(PARAM_PREDICT_POI, predictPoi);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // dismissDialog also nulls sessionDialog; signUpDialog stays in its field and is replaced
        // on the next showHitchSignUpComplete.
        dismissDialog();
        if (signUpDialog != null && signUpDialog.isShowing()) {
            signUpDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // The picker is registered only between onStart and onStop, matching the register call in
        // onStart.
        if (taxiTypePicker != null) {
            taxiTypePicker.unregister();
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (taxiTypePicker != null) {
            taxiTypePicker.register();
        }
    }

    @Override
    public void onDestroy() {
        // An unfinished taxi type task is cancelled with interruption; AsyncTask does not call
        // onPostExecute on a cancelled task.
        if (taxiTypeTask != null && !taxiTypeTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            taxiTypeTask.cancel(true);
            taxiTypeTask = null;
        }
        com.facebook.appevents.AppEventsLogger.deactivateApp(this);
        // The payment retry presenter stays registered while the screen is stopped, so a retry
        // answered in the background still reaches the overlay.
        if (walletPresenter != null) {
            EventBus.unregister(walletPresenter);
        }

        // Forced cashless use is reset to true on exit, the same value set after a completed
        // booking and after a tag change.
        CashlessManager.getInstance().setForcedUseCashless(true);


        super.onDestroy();
    }

    @Override
    public Booking getBookingDraft() {
        // Both getters return the live draft object, so callers that change it change this
        // screen's state.
        return booking;
    }

    @Override
    public Booking getBooking() {
        return booking;
    }

    @Override
    public void setBooking(Booking bookingDraft) {
        // A null draft is ignored, so the screen always keeps a booking; a new one refreshes the
        // extras widget and the options.
        if (bookingDraft != null) {
            this.booking = bookingDraft;
            bookingExtrasWidget.updateBookingState();
            bookingPresenter.updateBookingOptions(getSelectedTaxiType());
        }
    }

    /**
     * Restores the last expense tag and group from preferences and checks them with
     * isUserGroupValid. A saved non-zero group that no longer validates falls back to PERSONAL and
     * 0; an invalid pair with group 0 takes the first listed user group when there is one. An
     * empty tag is stored as PERSONAL. Example: saved group 7 while the response lists groups 3
     * and 5 gives PERSONAL with group 0.
     */
    private void initExpenseTag() {
        int tagGroupId = PreferenceHelper.getLastUserGroupId(this);
        String expenseTag = PreferenceHelper.getLastExpenseTag(this);

        if (!isUserGroupValid(tagGroupId, expenseTag)) {
            if (tagGroupId != 0) {
                expenseTag = "PERSONAL";
                tagGroupId = 0;
            } else {
                // set the default tag
                String userGroupApiResponse = PreferenceHelper.getPaxFeatureApiResponse(this);
                PassengerFeatureResponse passResponse = PassengerFeatureResponse.fromJsonString(userGroupApiResponse);
                if (passResponse != null && passResponse.getUserGroups() != null && passResponse.getUserGroups().size() > 0) {
                    TagType type = passResponse.getUserGroups().get(0);
                    expenseTag = type.getDisplayName();
                    tagGroupId = type.getId();
                }
            }
        }

        if (TextUtils.isEmpty(expenseTag)) {
            booking.setExpenseTag("PERSONAL");
        } else {
            booking.setExpenseTag(expenseTag);
        }
        booking.setUserGroupId(tagGroupId);
    }

    /**
     * Rules: an empty tag is never valid; group 0 is valid with tag PERSONAL, or with any tag when
     * the stored response lists no user groups; a non-zero group is valid only if its id appears
     * in the list, whatever the tag text. The feature response is parsed from preferences on every
     * call.
     */
    private boolean isUserGroupValid(int tagGroupId, String expenseTag) {
        if (TextUtils.isEmpty(expenseTag)) {
            return false;
        }

        List<TagType> userGroups = null;
        String userGroupApiResponse = PreferenceHelper.getPaxFeatureApiResponse(this);
        PassengerFeatureResponse passResponse = PassengerFeatureResponse.fromJsonString(userGroupApiResponse);
        if (passResponse != null && passResponse.getUserGroups() != null && passResponse.getUserGroups().size() > 0) {
            userGroups = passResponse.getUserGroups();
        }

        if (tagGroupId == 0) {
            return expenseTag.equals("PERSONAL") || userGroups == null;
        } else if (userGroups != null && !userGroups.isEmpty()) {
            for (TagType tagType : userGroups) {
                if (tagType.getId() == tagGroupId) {
                    return true;
                }
            }
        }
        return false;
    }

    // Deep link booking stored by Branch.io
    private void handleIntentUri() {
        // The stored link is checked on every resume; handleDeepLink clears it, so each link is
        // applied once.
        String url = PreferenceHelper.getDeeplinkingBooking(this);
        if (!TextUtils.isEmpty(url)) {
            try {
                final Uri uri = Uri.parse(url);
                // The 500 ms delayed post lets the rest of onResume finish before the link
                // overwrites the draft; handleDeepLink re-checks that the activity is alive.
                bookingExtrasWidget.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleDeepLink(uri);
                    }
                }, 500L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void refreshFareView(boolean mapFare){
    }

    /**
     * Request supply pooling.
     */
    private void requestSupplyPooling2() {
        // Called from getEstimatedDistance after a valid distance is stored. When a new POI is
        // pending, the stale pooling result is dropped first, so canBookFromPool stays false until
        // the new response arrives.
        if (canRequestEstimate() && isActivityAlive()) {
            if (pickUpPending) {
                pickUpPending = false;
                supplyPooling = null;
                refreshFareView(true);
            }
            PassengerAPI.getInstance().requestSupplyPooling(booking);
        }
    }

    /**
     * Both points are set, the taxi type is not hitch and the booking is cashless eligible.
     */
    private boolean canRequestEstimate() {
        if (isActivityAlive() && booking.getPickUp() != null && booking.getDropOff() != null) {
            TaxiType taxiType = getSelectedTaxiType();
            // No selected taxi type counts as not hitch here.
            if (taxiType == null || !taxiType.isGrabHitch()) {
                return isCashlessEligible();
            }
        }
        return false;
    }

    /**
     * Return true if the taxi type is not hitch, there is a session, supply pooling is enabled
     * and the panel is closed.
     */
    private boolean isCashlessEligible() {
        if (isActivityAlive()) {
            TaxiType taxiType = getSelectedTaxiType();
            // With the extras panel open this returns false, which also stops trackBookingEvent
            // and requestSupplyPooling2 while the panel is open.
            if ((taxiType == null || !taxiType.isGrabHitch()) && PreferenceHelper.hasSessionId(this)
                    && CashlessManager.getInstance().getSupplyPooling() && !panelOpen) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pool booking needs an enabled pooling response, a draft ready for an estimate, and a draft
     * that is neither advance nor promo; the fast-booking button checks this on each tap.
     */
    private boolean canBookFromPool() {
        return isActivityAlive() && supplyPooling != null && supplyPooling.isEnabled()
                && canRequestEstimate() && !booking.isAdvanceBooking() && !booking.isPromo();
    }

    /**
     * Track booking from the supply pool.
     */
    private void trackBookingEvent(boolean fromPool) {
        // With fromPool true it reports display state only when it changes, using advanceSent as
        // the last reported value; with false it reports a click. Missing points are sent as empty
        // addresses.
        if (isActivityAlive() && isCashlessEligible()) {
            String pickUp = booking.getPickUp() != null ? booking.getPickUp().getAddress() : "";
            String destination = booking.getDropOff() != null ? booking.getDropOff().getAddress() : "";
            final String phoneNumber = UserPrefs2.getInstance().getFormattedPhone();
            if (fromPool) {
                boolean canBookFromPool = canBookFromPool();
                if (advanceSent != canBookFromPool) {
                    AnalyticsTracker.getInstance().ilifDisplay(canBookFromPool, phoneNumber, pickUp, destination, "button");
                    advanceSent = canBookFromPool;
                }
            } else {
                AnalyticsTracker.getInstance().ilifClick(phoneNumber, pickUp, destination, "button");
            }
        }
    }

    final void updateMenuIcon() {
        if (isActivityAlive()) {
            // Open panel: back arrow and hidden badge; closed panel: menu icon, with the badge
            // shown only when badgeCount is positive. INVISIBLE keeps the badge's layout space.
            menuButton.setImageResource(panelOpen ? R.drawable.ic_profile_back_arrow : R.drawable.ic_menu);
            badgeView.setVisibility(!panelOpen && badgeCount > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. Request codes: 1 pick-up and 2 drop-off from
        // PoiActivity, 101 taxi info, 102 payment method, 103 expense tag and 1011 favourites.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    // Only the draft changes here; Android calls onActivityResult before onResume,
                    // which then runs setPickUp and setDropOff with the draft's points to redraw
                    // labels and markers.
                    booking.setPickUp(PointOfInterest.fromJsonString(data.getExtras().getString("poiAsJson")));
                    pickUpPending = true;
                    pickUpRank = data.getExtras().getInt("poiRank");
                    break;
                }
                case 2: {
                    booking.setDropOff(PointOfInterest.fromJsonString(data.getExtras().getString("poiAsJson")));
                    // pickUpPending is set for a new drop-off too, so any new point makes
                    // requestSupplyPooling2 drop the old pooling result.
                    pickUpPending = true;
                    dropOffRank = data.getExtras().getInt("poiRank");
                    bookingPresenter.onDropOffSelected();
                    break;
                }
                case 101: {
                    int position = data.getIntExtra("result", 0);
                    // The position indexes taxiTypes as it was passed to TaxiInfoActivity, and
                    // defaults to 0 when the extra is missing.
                    TaxiType taxiType = taxiTypes.get(position);

                    selectTaxiType2(taxiType);

                    hitchDriverButton.setVisibility(taxiType != null && taxiType.isGrabHitch() ? View.VISIBLE : View.GONE);
                    updatePickUpPadding(taxiType);
                    updateHitchPrelaunch(taxiType);
                    AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
                    analyticsTracker.bookingTaxiTypeEvent(taxiTypes, taxiType, false);
                    analyticsTracker.serviceTypesSelect(taxiType != null ? taxiType.getId() : null);
                    break;
                }
                case 102:
                    if (data != null) {
                        // With failed payments outstanding, setPaymentTypeId stores null instead
                        // of the returned id.
                        setPaymentTypeId(data.getStringExtra("keep_payment"));
                    }
                    break;
                case 103: {
                    int tagGroupId = data.getIntExtra("EXTRA_GROUP_ID", 0);
                    String tag = data.getStringExtra("EXTRA_TAG");
                    String tagCode = data.getStringExtra("EXTRA_CODE");
                    String tagComment = data.getStringExtra("EXTRA_DESCRIPTION");

                    // A PERSONAL tag drops the code and description; any other tag keeps them.
                    booking.setExpenseTag(tag);
                    booking.setExpenseCode(tag.equals("PERSONAL") ? null : tagCode);
                    booking.setExpenseDescription(tag.equals("PERSONAL") ? null : tagComment);
                    booking.setUserGroupId(tagGroupId);

                    booking.setSendReceiptToConcur(TagRepositoryImpl.isConcurEnabled(BookingTaxiActivity.this));
                    CashlessManager.getInstance().setForcedUseCashless(true);

                    AnalyticsTracker.getInstance().updateBookingTag(null, null, tag, booking.getExpenseCode(), booking.getExpenseDescription(),
                            BookingTaxiActivity.this);
                    break;
                }

                case 1011: // this is only for favorite
                    if (data != null) {
                        // The current expense code and description are cleared before the
                        // favourite is applied, and fromFavorite marks the draft's origin. Hitch
                        // and delivery types defer their panel work by 200 ms through
                        // PanelHeightRunnable; other types refresh the options at once.
                        Booking favBooking = data.getParcelableExtra("FavoriteActivity.FavBooking");
                        if (favBooking != null) {
                            booking.setExpenseCode(null);
                            booking.setExpenseDescription(null);
                            fromFavorite = true;
                            applyBooking(favBooking);

                            if (getSelectedTaxiType() != null && (getSelectedTaxiType().isGrabHitch() || getSelectedTaxiType().doDelivery())) {
                                bookingExtrasWidget.postDelayed(new PanelHeightRunnable(this), 200L);
                            } else {
                                bookingPresenter.updateBookingOptions(getSelectedTaxiType());
                            }
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public PointOfInterest getPickUpPoint() {
        return isActivityAlive() && booking != null ? booking.getPickUp() : null;
    }

    @Override
    public PointOfInterest getDropOffPoint() {
        return isActivityAlive() && booking != null ? booking.getDropOff() : null;
    }

    /**
     * Writes the point into the draft and BookingStore, moves the pick-up marker, and shows the
     * address in the medium typeface or the default hint in the light one. Taxi types are
     * re-requested on every call, but reloadTaxiTypes sends nothing when the draft has no pick-up.
     */
    private void setPickUp(PointOfInterest poi) {
        if (isActivityAlive()) {
            booking.setPickUp(poi);
            if (poi != null) {
                BookingStore.setPickUp(poi);
            }
            Typeface tf = TypefaceUtils.getLightTypeface(this);
            if (poi != null) {
                tf = TypefaceUtils.getMediumTypeface(this);
                setPickupLocation(poi.getSafeLatLng());
                pickUpText.setText(poi.getAddress());
            } else {
                pickUpText.setText(R.string.home_pick_up_default);
            }
            pickUpText.setTypeface(tf);
            reloadTaxiTypes();
        }
    }

    /**
     * Works like setPickUp but also toggles the clear button and ends with updateMapPadding, which
     * re-zooms to both points. A null point does not clear BookingStore; the clear button path
     * does that itself.
     */
    private void setDropOff(PointOfInterest poi) {
        if (isActivityAlive()) {
            booking.setDropOff(poi);
            if (poi != null) {
                BookingStore.setDropOff(poi);
            }
            Typeface tf = TypefaceUtils.getLightTypeface(this);
            if (poi != null) {
                tf = TypefaceUtils.getMediumTypeface(this);
                setDropoffLocation(poi.getSafeLatLng());
                dropOffText.setText(poi.getAddress());
                dropOffClearView.setVisibility(View.VISIBLE);
            } else {
                dropOffText.setText(getString(R.string.home_drop_off_default));
                dropOffClearView.setVisibility(View.GONE);
            }
            dropOffText.setTypeface(tf);
            updateMapPadding();
        }
    }

    /**
     * Calculate distance
     */
    private void updateFareEstimate() {
        // With both points it asks PlacesAPI for the distance, tagged with TAG so only this
        // screen's getEstimatedDistance continues to the fare request. Otherwise every fare field
        // on the draft is zeroed and the signature nulled, so no fare from an earlier route stays
        // on the draft, and the surge view is hidden.
        PointOfInterest pickUp = booking.getPickUp();
        PointOfInterest dest = booking.getDropOff();

        if (pickUp != null && dest != null) {
            PlacesAPI.getInstance().calculateDistance(pickUp.getSafeLatLng().latitude, pickUp.getSafeLatLng().longitude,
                    dest.getSafeLatLng().latitude, dest.getSafeLatLng().longitude, System.currentTimeMillis(), null, null, null, TAG);
        } else {
            booking.setFareLower(0);
            booking.setFareUpper(0);
            booking.setSurgeFactor(0.0);
            booking.setSurcharges(0.0);
            booking.setFareSignature(null);
            booking.setFareEstimatedTime(0L);
            updateFareDisplay(null, null, null, false, false);
            tripFareWidget.setSurgeViewVisibility(false);
        }
    }

    /**
     * Show the hitch sign up complete dialog.
     */
    public void showHitchSignUpComplete() {
        // Any earlier dialog is dismissed before the field is replaced, so only one is shown; the
        // start button goes through onClick, which dismisses signUpDialog.
        if (isActivityAlive()) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View rootView = inflater.inflate(R.layout.dialog_hitch_sign_up_complete, null);
            builder.setView(rootView);
            builder.setCancelable(false);
            if (signUpDialog != null) {
                signUpDialog.dismiss();
            }
            signUpDialog = builder.create();
            signUpDialog.setCanceledOnTouchOutside(false);
            signUpDialog.show();
            rootView.findViewById(R.id.hitch_signup_successful_start_button).setOnClickListener(this);
        }
    }

    private void sendHitchUserType(String hitchUserType) {
        // An empty user type opens nothing.
        if (isActivityAlive() && !TextUtils.isEmpty(hitchUserType)) {
            HitchFacebookLoginDialog.showLoginDialog(getSupportFragmentManager(), hitchUserType);
        }
    }


    @Override
    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    @Override
    public boolean isGuestMode() {
        return !PreferenceHelper.hasSessionId(this);
    }

    public void openPaymentMethods() {
        if (isActivityAlive()) {
            // Used instead of the payment method screen whenever payments have failed.
            FailedPaymentDialog.show(this, true);
        }
    }

    public void setRemarks(String message) {
        if (isActivityAlive()) {
            booking.setRemarks(message);
        }
    }

    @Override
    public String getRemarks() {
        return !isActivityAlive() ? null : booking.getRemarks();
    }

    @Override
    public Calendar getScheduledTime() {
        return booking.getDateTime();
    }

    @Override
    public void setScheduledMillis(Long millis) {
        if (isActivityAlive()) {
            booking.setPickUpTime(millis);
            // A time counts as advance only if it is strictly after now: now plus 10 minutes gives
            // true, now minus 1 minute gives false. The value is stored as the pick-up time either
            // way, and null clears it.
            booking.setAdvanceBooking(millis != null && millis > DateFormatter.now().getTimeInMillis());
        }
    }

    @Override
    public void setPaymentTypeId(String paymentTypeId) {
        // With failed payments the id is forced to null, and cashless is derived from whether an
        // id remains, so it is false in that case.
        booking.setPaymentTypeID(CashlessManager.getInstance().hasFailedPayments() ? null : paymentTypeId);
        booking.setCashless(!TextUtils.isEmpty(booking.getPaymentTypeID()));
    }

    @Override
    public TaxiType getSelectedTaxiType() {
        // Looks the draft's id up in the current taxiTypes list, so it returns null before the
        // list arrives or when the list no longer holds that id.
        if (isActivityAlive()) {
            String taxi = booking.getTaxiTypeId();
            if (!TextUtils.isEmpty(taxi)) {
                return findTaxiTypeById(taxi);
            }
        }
        return null;
    }

    @Override
    public TaxiType findTaxiTypeById(String taxiTypeId) {
        if (isActivityAlive() && taxiTypes != null) {
            for (TaxiType taxi : taxiTypes) {
                // Linear scan by exact id; the first match wins, and a null id matches nothing.
                if (taxi.getId().equals(taxiTypeId)) {
                    return taxi;
                }
            }
        }

        return null;
    }

    /**
     * Core selection step shared by every selection path. A null type clears the draft's currency,
     * id and name and drops any schedule. A non-null type updates BookingStore, driver preferences
     * and the hitch rollout flags. The schedule survives only for types that allow advance booking
     * when a date is set; nearby drivers are then requested at the pick-up and the fare estimate
     * restarts.
     */
    private void selectTaxiType2(TaxiType type) {
        if (isActivityAlive()) {

            if (type != null) {
                BookingStore.setTaxiType(type);
                DriverPrefs.getInstance().open(this, type.getId());
                hitchPrelaunch = isPrelaunch(type);
                hitchFull = isHitchFull(type);
                refreshFareView(!type.isGrabHitch());
            }

            booking.setCurrencySymbol(type == null ? null : type.getCurrencySymbol());
            booking.setTaxiTypeId(type == null ? null : type.getId());
            booking.setRequestedTaxiTypeName(type == null ? null : type.getName());
            setScheduledMillis(type != null && type.isAdvance() && booking.getDateTime() != null ?
                    Long.valueOf(booking.getDateTime().getTimeInMillis()) : null);
            PointOfInterest poi = booking.getPickUp();
            if (getSelectedTaxiType() != null && poi != null) {
                PassengerAPI.getInstance().getNearbyTaxiDriver(poi.getSafeLatLng().latitude, poi.getSafeLatLng().longitude, getSelectedTaxiType());
            }
            updateFareEstimate();
        }

    }

    @Override
    public List<TaxiType> getTaxiTypes() {
        return taxiTypes;
    }

    @Override
    public void reloadTaxiTypes() {
        // The answer arrives as a TaxiTypeResponse in WeakEventHandler.getTaxiType.
        if (isActivityAlive() && booking.getPickUp() != null) {
            // get new nearest taxi types with current location
            PassengerAPI.getInstance()
                    .getAvailableTaxiType(booking.getPickUp().getSafeLatLng().latitude, booking.getPickUp().getSafeLatLng().longitude, null);
        }
    }

    /**
     * Does nothing unless the selected type's rollout is full or prelaunch. A passenger in
     * prelaunch gets nothing; otherwise a primary card is required, or the card list opens, and
     * the hitch booking screen opens only for a registered passenger with an unexpired Facebook
     * token, with the login dialog otherwise. The driver path needs the driver flag and a valid
     * token in the same way.
     */
    private void startHitch(boolean isForPassenger) {

        if (isActivityAlive()) {
            Logger.debug(TAG,"startHitch");
            boolean hasFacebookToken = false;
            AccessToken token = AccessToken.getCurrentAccessToken();
            if (token != null && !token.isExpired()) {
                hasFacebookToken = true;
            }

            if ((hitchFull || hitchPrelaunch)) {

                if (isForPassenger) {
                    if (hitchPrelaunch) {
                        // do nothing...
                    } else if (CashlessManager.getInstance().hasPrimaryCard()) {
                        Logger.debug(TAG, "paymentTypeId:" + CashlessManager.getInstance().getPrimaryPaymentTypeId());
                        if (UserPrefs.getInstance().isPassenger() && hasFacebookToken) {
                            HitchPassengerBookingActivity.start(BookingTaxiActivity.this);
                        } else {
                            sendHitchUserType("hitch_user_type_passenger");
                        }
                    } else {
                        CreditCardListActivity.start(BookingTaxiActivity.this);
                    }
                } else {
                    if (DriverPrefs.getInstance().isDriver() && hasFacebookToken) {
                        HitchDriverMainActivity.start(BookingTaxiActivity.this);
                    } else {
                        sendHitchUserType("hitch_user_type_driver");
                    }
                }
            }

        }
    }



    @Override
    public void onNotesUpdated(String notes) {
        // Notes are stored on the draft and added to the saved note history before the options
        // refresh.
        if (isActivityAlive()) {
            setRemarks(notes);
            bookingExtrasWidget.updateBookingState();
            bookingPresenter.updateBookingOptions(getSelectedTaxiType());
            PreferenceHelper.addNoteToHistory(this, notes);
            AnalyticsTracker.getInstance().notesToDrivers(notes);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored once the activity is no longer alive; ids without their own case go
        // to super.onClick.
        if (!isActivityAlive()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ibMenu: {
                AnalyticsTracker.getInstance().menuSelect();
                // An open panel is closed first; only with it closed does the menu button open the
                // drawer, or registration for a guest.
                if (panelOpen) {
                    setPanelOpen(bookingExtrasWidget.getHeight(), false);
                } else if (PreferenceHelper.hasSessionId(this)) {
                    drawerLayout.openDrawer(Gravity.START);
                } else {
                    SimplifiedRegisterActivity.start(this, false);
                }
                break;
            }
            case R.id.ibDebugMenu: {
                DebugSettingsDialogFragment fragment = new DebugSettingsDialogFragment();
                fragment.show(getSupportFragmentManager(), DebugSettingsDialogFragment.class.getSimpleName());
                break;
            }

            case R.id.fab_hitch_driver: {
                AnalyticsTracker.getInstance().selectDriver();
                if (PreferenceHelper.hasSessionId(this)) {
                    startHitch(false);
                } else {
                    AnalyticsTracker.getInstance().setHitchRoute(true);
                    SimplifiedRegisterActivity.start(this, false);
                }
                break;
            }
            case R.id.fab_i_like_it_fast:
            {
                // The pooling dialog opens only if canBookFromPool holds at tap time; otherwise
                // the tap does nothing.
                if (canBookFromPool()) {
                    trackBookingEvent(false);
                    SupplyPoolingDialog.show(this, supplyPooling, booking);
                }
                break;
            }
            case R.id.fab_booking : {
                AnalyticsTracker.getInstance().tripArrived();
                AnalyticsTracker.getInstance().bookingNext();
                onBookNowClicked();
                break;
            }
            case R.id.fab_otb : {
                KeyboardUtils.hideKeyboard(BookingTaxiActivity.this);
                if (!PreferenceHelper.hasSessionId(this) ) {
                    SimplifiedRegisterActivity.start(this, false);
                } else {
                    TaxiType taxi = getSelectedTaxiType();
                    // A car type with the surge notice shown goes through ConfirmBookingDialog,
                    // with the draft's fare bounds copied onto the type; its onConfirmBooking or
                    // onTryOtherTaxi callback then runs checkPromoCode. Every other case logs the
                    // POI choices and goes straight to checkPromoCode.
                    if (taxi != null && taxi.isGrabCar() && surgeShown) {
                        taxi.setLowerBound((double) booking.getFareLower());
                        taxi.setUpperBound((double) booking.getFareUpper());
                        ConfirmBookingDialog.show(this, supplyPooling, taxi);
                    } else {
                        AnalyticsTracker.getInstance().tripStarted();
                        logPoiSelections();
                        checkPromoCode();
                    }
                }
                break;
            }
            case R.id.rl_cover_tool_tip:	{
                coverView.setVisibility(View.GONE);
                tutorialView.setVisibility(View.GONE);
                bookingButton.setAlpha(1);
                break;
            }
            case R.id.booking_book_now: {
                AnalyticsTracker.getInstance().tripStarted();
                logPoiSelections();
                checkPromoCode();
                break;
            }
            default : {
                super.onClick(v);
                break;
            }

            case R.id.booking_pick_up_layout: {
                AnalyticsTracker.getInstance().setHitchMode(true);
                AnalyticsTracker.getInstance().poiPickupSelect(panelOpen);
                openPickUpPoi();
                break;
            }
            case R.id.booking_drop_off_layout: {
                AnalyticsTracker.getInstance().setHitchMode(false);
                AnalyticsTracker.getInstance().poiDropoffSelect(panelOpen);
                openDropOffPoi();
                break;
            }
            // Clearing the drop-off resets everything derived from it: fare, marker, rank, pooling
            // result, surge state and the stored drop-off. It also disables the fast-booking
            // button.
            case R.id.booking_drop_off_clear:
                setDropOff(null);
                updateFareEstimate();
                bookingExtrasWidget.updateBookingState();
                clearDropoffMarker();
                dropOffRank = -1;
                fabLikeItFast.setEnabled(false);
                supplyPooling = null;
                surgeShown = false;
                updateExtrasPosition();
                BookingStore.clearDropOff();
                bookingPresenter.onDropOffCleared();
                break;
            case R.id.hitch_signup_successful_start_button:
                signUpDialog.dismiss();
                break;
            case R.id.hitch_prelaunch_learn_more:
                SupportUtils.openUrl(this, getString(R.string.hitch_prelaunch_learn_more_url));
                break;
            case R.id.hitch_prelaunch_driver_sign_up:
                startHitch(false);
                break;
            case R.id.otb_view_tag:
                bookingPresenter.onTagClicked();
                break;
            case R.id.otb_view_payment:
                // With failed payments, the payment row opens the failed-payment dialog instead of
                // the presenter's payment flow.
                if (CashlessManager.getInstance().hasFailedPayments()) {
                    openPaymentMethods();
                } else {
                    bookingPresenter.onPaymentClicked();
                }
                break;
            case R.id.otb_view_pickup_time:
                bookingPresenter.onPickUpTimeClicked();
                break;
            case R.id.otb_view_promo:
                // The promo and notes rows respond only while the sliding panel is not collapsed.
                if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    bookingPresenter.onPromoClicked();
                }
                break;
            case R.id.otb_view_notes:
                if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    bookingPresenter.onNotesClicked();
                }
                break;

        }
    }

    @Override
    public void onConfirmBooking() {
        checkPromoCode();
    }

    @Override
    public void onTryOtherTaxi(TaxiType suggestedTv) {
        // select the suggested
        selectTaxiType(suggestedTv);
        checkPromoCode();
    }

    private void logPoiSelections() {
        // Sends one record for the pick-up and one for the drop-off, each preceded by
        // setAdditionalParamsPOI with its tag; a missing point sends null ids with its rank, which
        // is -1 when nothing was chosen.
        if (isActivityAlive()) {
            final String phoneNumber = UserPrefs2.getInstance().getFormattedPhone();
            PlacesAPI.getInstance().setAdditionalParamsPOI(phoneNumber, RANK_PICKUP);
            PointOfInterest pickUpPoint = getPickUpPoint();
            PlacesAPI.getInstance().sendPoiSelectionForDataLogging(pickUpPoint == null? null : pickUpPoint.getPoiServiceUuid(),
                    pickUpPoint == null? null : pickUpPoint.getUid(), pickUpPoint == null? null : pickUpPoint.getMetaDataSrc(), pickUpRank);

            PlacesAPI.getInstance().setAdditionalParamsPOI(phoneNumber, RANK_DROPOFF);
            PointOfInterest dropOffPoint = getDropOffPoint();
            PlacesAPI.getInstance().sendPoiSelectionForDataLogging(dropOffPoint == null? null : dropOffPoint.getPoiServiceUuid(),
                    dropOffPoint == null? null : dropOffPoint.getUid(), dropOffPoint == null? null : dropOffPoint.getMetaDataSrc(), dropOffRank);
        }
    }

    /**
     * Guests go to registration; hitch types start the passenger hitch flow; every other type
     * toggles the extras panel.
     */
    private void onBookNowClicked() {
        if (isActivityAlive()) {
            AnalyticsTracker.getInstance().selectPax();
            if (!PreferenceHelper.hasSessionId(this)) {
                AnalyticsTracker.getInstance().setHitchRoute(false);
                SimplifiedRegisterActivity.start(this, false);
            } else {
                TaxiType taxiType = getSelectedTaxiType();
                if (taxiType != null && taxiType.isGrabHitch()) {
                    startHitch(true);
                } else {
                    setPanelOpen(bookingExtrasWidget.getHeight(), !panelOpen);
                }
            }
        }
    }

    private void openPickUpPoi() {
        // Request code 1 is both passed to PoiActivity and used to read the result; lastLatLng,
        // null until a location has been predicted, is the search hint.
        startActivityForResult(PoiActivity.createIntent(this, 1, lastLatLng), 1);
    }

    private void openDropOffPoi() {
        // The drop-off search is centred on the pick-up when one is set, otherwise on lastLatLng.
        startActivityForResult(PoiActivity.createIntent(this, 2,
                booking.getPickUp() != null ? getPickUpPoint().getSafeLatLng() : lastLatLng), 2);
    }

    @Override
    public String getPromoCode() {
        return !isActivityAlive() ? null : booking.getPromoCode();
    }

    @Override
    public void showPaymentMethods() {
        // Needs a pick-up and either a drop-off or a draft that is already cashless; otherwise a
        // toast asks for the drop-off.
        if (getPickUpPoint() != null && (getDropOffPoint() != null || booking.isCashless())) {
            if (CashlessManager.getInstance().hasFailedPayments()) {
                openPaymentMethods();
            } else {
                PaymentMethodActivity.launchForBooking(BookingTaxiActivity.this,
                        102, booking, getSelectedTaxiType());
            }
        } else {
            Toast.makeText(this, R.string.payments_method_dropoff, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showExpenseTags() {
        String userGroupApiResponse = PreferenceHelper.getPaxFeatureApiResponse(this);
        PassengerFeatureResponse passResponse = PassengerFeatureResponse.fromJsonString(userGroupApiResponse);
        // The chosen tag comes back through onActivityResult as request 103.
        TagBookingActivity.start(BookingTaxiActivity.this, 103,
                booking.getUserGroupId(), booking.getExpenseTag(), booking.getExpenseCode(), booking.getExpenseDescription(),
                passResponse != null && passResponse.isConcur(), true);
    }

    @Override
    public void showCashlessInfo() {
        if (getPickUpPoint() != null && getDropOffPoint() != null) {
            BookingHelper.showBookingFragment(getSupportFragmentManager(), false, getBookingDraft());
        } else {
            // force user to select pick up and drop off first
            Toast.makeText(this, R.string.payments_method_dropoff, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showNotesDialog(String notes) {
        NotesToDriverDialog.show(this, notes);
    }

    @Override
    public void refreshTaxiTypes() {
        bookingPresenter.updateBookingOptions(getSelectedTaxiType());
    }

    /**
     * Copies a favourite onto the current draft rather than replacing it. Payment is settled
     * first: without a card the payment id is cleared; with one, CashlessManager must still be
     * cashless and still have a primary card after selectCard for the favourite's group, or a
     * toast explains and the id is cleared.
     */
    private void applyBooking(Booking appliedBooking) {
        if (isActivityAlive() && appliedBooking != null && bookingExtrasWidget != null) {
            boolean hasCard = appliedBooking.isCashlessSelected();
            CashlessManager.getInstance().setForcedUseCashless(hasCard);

            if (!hasCard) {
                setPaymentTypeId(null);
            } else if (!CashlessManager.getInstance().isCashless()) {
                // card is invalid and user has not any others
                Toast.makeText(this, R.string.card_has_problem_message, Toast.LENGTH_LONG).show();
                setPaymentTypeId(null);
            } else {
                CashlessManager.getInstance().selectCard(appliedBooking.getUserGroupId());

                if (TextUtils.isEmpty(CashlessManager.getInstance().getPrimaryPaymentTypeId())) {
                    // card not found
                    Toast.makeText(this, R.string.card_not_found_message, Toast.LENGTH_LONG).show();
                    setPaymentTypeId(null);
                }
            }

            // If it is <reverse> trip... reverse the pick up and drop off
            setPickUp(appliedBooking.isShowReverse() ? appliedBooking.getDropOff() : appliedBooking.getPickUp());
            setDropOff(appliedBooking.isShowReverse() ? appliedBooking.getPickUp() : appliedBooking.getDropOff());
            // This estimate runs before the taxi type is set; selectTaxiType2 below restarts it
            // with the favourite's type.
            updateFareEstimate();
            String taxiTypeId = appliedBooking.getTaxiTypeId();
            // The rest runs only when the favourite names a taxi type: tips, promo and schedule
            // are reset, the tag and group are kept only if they still validate, and the receipt
            // flag needs both the current setting and the favourite's value.
            if (!TextUtils.isEmpty(taxiTypeId)) {
                booking.setTipsValue(0);
                booking.setPromoCode(null);
                setScheduledMillis(null);

                boolean validId = isUserGroupValid(appliedBooking.getUserGroupId(), appliedBooking.getExpenseTag());
                booking.setExpenseTag(validId ? appliedBooking.getExpenseTag() : "PERSONAL");
                booking.setUserGroupId(validId ? appliedBooking.getUserGroupId() : 0);
                booking.setSendReceiptToConcur(TagRepositoryImpl.isConcurEnabled(BookingTaxiActivity.this) && appliedBooking.isSendReceiptToConcur());
                PreferenceHelper.setConcurChecked(BookingTaxiActivity.this, booking.isSendReceiptToConcur());

                booking.clearDeliveryDetails();

                TaxiType type = findTaxiTypeById(taxiTypeId);
                if (type != null) {
                    selectTaxiType2(type);
                    if (type.doDelivery()) {
                        // Delivery types never copy notes, and neither do reverse trips.
                        booking.setRemarks(null);
                    } else {
                        booking.setRemarks(appliedBooking.isShowReverse() ? null : appliedBooking.getRemarks());
                    }
                } else {
                    booking.setRemarks(appliedBooking.isShowReverse() ? null : appliedBooking.getRemarks());
                    booking.setTaxiTypeId(taxiTypeId);
                }
            }
        }
    }

    void handleDeepLink(Uri urlData) {
        // The stored link is cleared first, so a link is applied at most once even when it is not
        // a booking link. Only screenType BOOKING changes the draft: points, notes, taxi type (if
        // it is in the current list) and promo come from the link, while tips and the schedule are
        // reset.
        if (isActivityAlive() && urlData != null && bookingExtrasWidget != null) {
            PreferenceHelper.clearDeeplinkingBooking(this);
            if ("BOOKING".equals(urlData.getQueryParameter("screenType"))) {

                DeepLinkingBookingParams param = new DeepLinkingBookingParams(urlData);

                hasDeepLinkPickUp = param.hasPickUpLocation();
                hasDeepLinkDropOff = param.hasDropOffLocation();

                setPickUp(param.getPickUpPoint());
                setDropOff(param.getDropOffPoint());
                booking.clearDeliveryDetails();

                booking.setRemarks(param.getRemarks());
                String taxiTypeId = param.getTaxiTypeId();

                if (taxiTypeId != null) {
                    TaxiType type = findTaxiTypeById(taxiTypeId);
                    if (type != null) {
                        selectTaxiType2(type);
                        booking.setTaxiTypeId(type.getId());
                    }
                }

                booking.setTipsValue(0);
                booking.setPromoCode(param.getPromotionCode());
                setScheduledMillis(null);

                bookingExtrasWidget.updateBookingState();
                bookingPresenter.updateBookingOptions(getSelectedTaxiType());
            }
        }
    }

    /**
     * Shared final step of every booking path. Without a promo code the booking panel opens at
     * once; with one, a progress dialog is shown and onPromotionCodeCheck completes the step when
     * the answer arrives.
     */
    private void checkPromoCode() {
        if (!isActivityAlive()) {
            return;
        }
        String promotionCode = booking.getPromoCode();
        if (!TextUtils.isEmpty(promotionCode)) {
            showProgressDialog(getString(R.string.create_booking), false);
            promoPending = true;
            BookingHelper.verifyPromoCode2(promotionCode, booking);
        } else {
            promoPending = false;
            showBookingPanel();
        }
    }

    /**
     * Hitch prelaunch blanks the fare. With both bounds, hitch types show the upper bound rounded
     * to two decimals without trailing zeros (12.50 becomes 12.5), fixed fares show the truncated
     * upper bound, and ranges show both truncated bounds, all after the fixed or estimated label.
     * Without bounds, the default or label-only text is shown.
     */
    private void updateFareDisplay(String currencySymbol, BigDecimal lower, BigDecimal upper, boolean fixedFare, boolean surge) {
        if (tripFareWidget != null && isActivityAlive()) {
            TaxiType taxiType = getSelectedTaxiType();
            boolean grabHitch = taxiType != null && taxiType.isGrabHitch();
            if (hitchPrelaunch) {
                tripFareWidget.setTripFare("");
            } else if (lower != null && upper != null){
                // intValue truncates toward zero, so 12.90 becomes 12.
                int lowerFare = lower.intValue();
                int upperFare = upper.intValue();

                // The bounds are compared before truncation, so a range of 12.40 to 12.90 stays a
                // range unless the server flags it fixed.
                boolean fixed = lower.compareTo(upper) == 0 || fixedFare;
                String fareText;
                if (grabHitch) {
                    fareText = getString(R.string.trip_cost_fixed, currencySymbol, upper.setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString());

                } else if (fixed) {
                    fareText = getString(R.string.trip_cost_fixed, currencySymbol, NumberFormatter.formatCompact(upperFare));
                } else {
                    fareText = getString(R.string.trip_cost_range, currencySymbol, NumberFormatter.formatCompact(lowerFare), NumberFormatter.formatCompact(upperFare));
                }
                String fareType = fixed? getString(R.string.fare_type_fixed): getString(R.string.estimated_fare);
                SpannableString fareStyleText = new SpannableString(fareText);
                fareStyleText.setSpan(TypefaceUtils.createMediumTypefaceSpan(this), 0, fareText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(fareType);
                spannableStringBuilder.append(": ");
                spannableStringBuilder.append(fareStyleText);
                tripFareWidget.setTripFare(spannableStringBuilder);

                // The surge view and panel position change only when the flag differs from
                // surgeShown, so repeated responses with the same flag do not move the panel.
                if (surgeShown != surge) {
                    surgeShown = surge;
                    tripFareWidget.setSurgeViewVisibility(surge);
                    updateExtrasPosition();
                }
            } else if (booking.getDropOff() == null) {
                tripFareWidget.setTripFare(R.string.estimated_fare_default);
            } else {
                tripFareWidget.setTripFare(fixedFare ? R.string.fare_type_fixed : R.string.estimated_fare);
            }
        }
    }

    final void updateExtrasPosition() {
        // Pushes the extras layout down so only the peek height shows: a 600 px layout with a 120
        // px peek gets translationY 480. The surge notice uses a taller peek dimension.
        panelPeekHeight = getResources().getDimensionPixelSize(surgeShown ? R.dimen.booking_panel_peaking_height_with_surge_view : R.dimen.booking_panel_peaking_height);
        int height = extrasLayout.getHeight();
        extrasLayout.setTranslationY(height - panelPeekHeight);
    }

    public void closePanel() {
        if (isActivityAlive() && bookingExtrasWidget != null && panelOpen) {
            setPanelOpen(bookingExtrasWidget.getHeight(), false);
        }
    }

    /*
    * Predict POIs from the current location once, unless no pick up is needed
    * or both points came from a deep link.
    */
    @Override
    public void onMyLocationChange(Location location) {
        super.onMyLocationChange(location);
        if (isActivityAlive() && location != null) {
            // Prediction needs the map to be loaded; a location that arrives earlier leaves
            // predictPoi false, so a later update can still trigger it.
            if (getPickUpPoint() == null && !predictPoi && mapLoaded) {
                if (!hasDeepLinkDropOff || !hasDeepLinkPickUp) {
                    predictFromLocation(location);
                    predictPoi = true;
                }
            }
        }
    }

    private void updateMapPadding() {
        if(isActivityAlive()) {
            // Hitch and delivery types reuse the current mapPaddingTop plus an 18 dp margin. Other
            // types recompute it from the bottom of the POI layout plus the margin, adding the
            // options toolbar height while the sliding panel is expanded. The camera then zooms to
            // the pick-up and drop-off.
            if (getSelectedTaxiType() != null && getMap() != null) {
                int margin = UiUtils.dpToPx(18, getResources().getDisplayMetrics());
                if (getSelectedTaxiType().isGrabHitch() || getSelectedTaxiType().doDelivery()) {
                    getMap().setPadding(0, margin + mapPaddingTop, 0, mapPaddingBottom);
                } else {
                    mapPaddingTop = margin + findViewById(R.id.booking_poi_layout).getBottom();

                    int toolbarHeight = otbMainLayout.getHeight();
                    if(slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
                        mapPaddingTop += toolbarHeight;

                    getMap().setPadding(0, mapPaddingTop, 0, mapPaddingBottom);
                }
                PointOfInterest pickUp = booking.getPickUp();
                PointOfInterest drop = booking.getDropOff();
                zoomToBounds(pickUp == null ? null : pickUp.getSafeLatLng(), drop == null ? null : drop.getSafeLatLng(), null);
            }
        }
    }

    @Override
    public void selectTaxiType(TaxiType taxiType) {
        // Public selection used by the picker and the dialogs: it runs selectTaxiType2, redraws
        // the drivers cached for the type, refreshes the options, and shows the hitch driver
        // button only for hitch types before the padding and prelaunch layout are updated.
        if (taxiType != null && isActivityAlive()) {
            AnalyticsTracker.getInstance().serviceTypesSelect(taxiType.getId());
            selectTaxiType2(taxiType);
            refreshNearbyDrivers();
            if (bookingExtrasWidget != null) {
                bookingExtrasWidget.updateBookingState();
                bookingPresenter.updateBookingOptions(getSelectedTaxiType());
            }
            hitchDriverButton.setVisibility(taxiType.isGrabHitch() ? View.VISIBLE : View.GONE);

            updatePickUpPadding(taxiType);
            updateHitchPrelaunch(taxiType);
            bookingPresenter.updateBookingOptions(taxiType);
        }
    }

    private void updatePickUpPadding(TaxiType taxiType) {
        if (isActivityAlive() && taxiType != null && getMap() != null) {
            // Sets mapPaddingTop to the POI layout's bottom without the margin; updateMapPadding
            // adds the margin later.
            mapPaddingTop = findViewById(R.id.booking_poi_layout).getBottom();
            getMap().setPadding(0, mapPaddingTop, 0, mapPaddingBottom);
        }
    }

    /**
     * Hides the prelaunch layout unless the selected type is in prelaunch. Otherwise it colours
     * the first nine characters of the title, blanks the fare, and sizes the layout to what is
     * left of extrasLayout after the fare widget, the panel and the top padding, for example 1200
     * − 150 − 300 − 200 = 550 px, hiding the logo when that is below the minimum dimension.
     */
    private void updateHitchPrelaunch(TaxiType taxiType) {
        if (isActivityAlive() && taxiType != null && getMap() != null) {
            LinearLayout rlHitchPrelaunchLayout = (LinearLayout) findViewById(R.id.hitch_prelaunch_layout);
            if (!hitchPrelaunch) {
                rlHitchPrelaunchLayout.setVisibility(View.GONE);
            } else {
                TextView title = (TextView) findViewById(R.id.hitch_prelaunch_title);
                SpannableString spannableString = new SpannableString(getString(R.string.hitch_prelaunch_title));
                spannableString.setSpan(new ForegroundColorSpan(android.support.v4.content.ContextCompat.getColor(this, R.color.hitch_prelaunch_green_color)),
                        0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                title.setText(spannableString);
                TextView learnMore = (TextView) findViewById(R.id.hitch_prelaunch_learn_more);
                TextView signUp = (TextView) findViewById(R.id.hitch_prelaunch_driver_sign_up);
                ImageView logo = (ImageView) findViewById(R.id.hitch_prelaunch_logo);

                learnMore.setOnClickListener(this);
                signUp.setOnClickListener(this);

                tripFareWidget.setTripFare("");
                // calculate Height by actual height, as view size may not be determined at this point
                int miniHitchPrelaunch = getResources().getDimensionPixelSize(R.dimen.hitch_prelaunch_layer_mini_height);
                int extrasHeight = extrasLayout.getHeight();
                int fareHeight = tripFareWidget.getHeight();
                int panelHeight = getResources().getDimensionPixelSize(R.dimen.booking_panel_height);
                int paddingHeight = mapPaddingTop;
                int fullHeight = extrasHeight - fareHeight - panelHeight - paddingHeight;

                Logger.debug(TAG, "show hitch prelaunch layer, miniHeight:" + miniHitchPrelaunch + ",extraHeight:" + extrasHeight +
                        ",fareHeight:" + fareHeight + ",panelHeight:" + panelHeight + ",height:" + fullHeight);

                if (fullHeight < miniHitchPrelaunch) {
                    logo.setVisibility(View.GONE);
                }
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlHitchPrelaunchLayout.getLayoutParams();
                params.height = fullHeight;
                rlHitchPrelaunchLayout.setLayoutParams(params);
                rlHitchPrelaunchLayout.setVisibility(View.VISIBLE);

                hitchDriverButton.setVisibility(View.GONE);
            }
        }
    }

    private boolean isPrelaunch(TaxiType taxiType) {
        return taxiType != null && taxiType.isGrabHitch() && "prelaunch".equals(getHitchRolloutType(taxiType.getId()));
    }

    private boolean isHitchFull(TaxiType taxiType) {
        return taxiType != null && taxiType.isGrabHitch() && "full".equals(getHitchRolloutType(taxiType.getId()));
    }

    /**
     * Reads the rollout type for the taxi id from the stored feature response; it returns null for
     * an empty id, for nothing stored, or when the response has no rollout section.
     */
    private String getHitchRolloutType(String taxiId) {
        String rollOutType = null;
        if (!TextUtils.isEmpty(taxiId)) {
            String jsonRespnse = PreferenceHelper.getFeatureApiResponse(this);
            if (!TextUtils.isEmpty(jsonRespnse)) {
                HitchRollout rollout = FeatureResponse.getFeatureHitchRollout(jsonRespnse);
                if (rollout != null) {
                    return rollout.getRolloutType(taxiId);
                }
            }
        }
        return rollOutType;
    }

    @Override
    public void showTaxiTypeDetails() {
        // The chosen type comes back as request 101, with its index into taxiTypes.
        if (isActivityAlive()) {
            AnalyticsTracker.getInstance().taxiInfoSelect(booking.getTaxiTypeId());
            startActivityForResult(TaxiInfoActivity.createIntent(this, booking.getTaxiTypeId(), (ArrayList<TaxiType>) taxiTypes)
                    , 101);
        }
    }

    /**
     * Draws only drivers already cached for the selected type and sends no request;
     * onGetNearbyDriver fills the cache by type id. The list is wrapped read-only before it is
     * handed to the map.
     */
    private void refreshNearbyDrivers() {
        TaxiType taxiType = getSelectedTaxiType();
        if (taxiType != null && !TextUtils.isEmpty(taxiType.getId()) && isActivityAlive()) {
            String taxiId = taxiType.getId();
            List<NearbyTaxiDriver> nearbyList = null;
            if (!TextUtils.isEmpty(taxiId) && nearbyDrivers.containsKey(taxiId)) {
                nearbyList = Collections.unmodifiableList(nearbyDrivers.get(taxiId));
            }

            if (nearbyList != null) {
                // update nearby drivers
                updateSwipeDrivers(nearbyList, taxiType.getServiceTypePin());
                updateMapPadding();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While a payment progress overlay is shown, back does nothing. Otherwise an open tooltip
        // is dismissed first, then an open panel is closed, and only then does the screen go back.
        if(paymentProgressView == null) {
            if (popupOverlay != null) {
                popupOverlay.dismiss();
            } else if (panelOpen) {
                setPanelOpen(bookingExtrasWidget.getHeight(), false);
            } else {
                super.onBackPressed();
            }
        }
    }

    private void dismissDialog() {
        if (isActivityAlive() && sessionDialog != null && sessionDialog.isShowing()) {
            sessionDialog.dismiss();
            sessionDialog = null;
        }
    }

    /**
     * Animates the extras layout and the widget together. Opening moves the widget up by the part
     * of the panel height not yet shown and the layout up by height minus that; closing moves the
     * layout down to the peek position and the widget back to 0. Example: panel 300, widget at
     * −100, height 500: the widget moves up 200 and the layout up 300.
     */
    void setPanelOpen(int height, final boolean open) {
        if (isActivityAlive() && bookingExtrasWidget != null && extrasLayout != null) {

            menuButton.setContentDescription(panelOpen ? getString(R.string.back) : getString(R.string.profile));

            this.panelOpen = open;
            this.extrasHeight = height;
                /* Slide the widget up or down */
            final float panelHeight = getResources().getDimensionPixelSize(R.dimen.booking_panel_height);
            final float currentBgAlpha = Math.abs(bookingExtrasWidget.getTranslationY());
            final float currentTranslation = extrasLayout.getTranslationY();
            float maxHeight = extrasLayout.getHeight() - panelPeekHeight - currentTranslation;
            final float bgAlpha = open ? panelHeight - currentBgAlpha : currentBgAlpha;
            final float translation = open ? height - bgAlpha : maxHeight;
            final float maxTranslation = currentTranslation + (open ? -translation : translation);

            ViewCompat.animate(extrasLayout).translationYBy(panelOpen ? -translation : translation)
                    .setListener(panelListener)
                    .setUpdateListener(new SlideAnimationListener(this, maxTranslation, translation, open));
            ViewCompat.animate(bookingExtrasWidget).translationYBy(open ? -bgAlpha : bgAlpha);
        }
    }

    /**
     * Runs once the promo step passes: it sets bookingMode to 2 and calls setPanelOpen with false.
     */
    protected void showBookingPanel() {
        if(isActivityAlive()) {
            bookingMode = 2;
            setPanelOpen(bookingExtrasWidget.getHeight(), false);
        }
    }

    private int resolveColor(int colorId) {
        return android.support.v4.content.ContextCompat.getColor(this, colorId);
    }

    /**
     * alpha runs from 0 to 1; the error layer blends from transparent to the black_75_percent
     * colour, and the book button fades the other way, so alpha 0.4 gives the button 0.6.
     */
    void updateBackgroundAlpha(float alpha) {
        if(isActivityAlive()) {
            ArgbEvaluator eval = new ArgbEvaluator();
            tripFareWidget.updateBackground(eval, alpha);

            // Error layer
            int opaque = resolveColor(android.R.color.transparent);
            int black75 = resolveColor(R.color.black_75_percent);
            int errColor = (Integer) eval.evaluate(alpha, opaque, black75);
            errorLayout.setBackgroundColor(errColor);
            refreshFareView(!panelOpen);

            bookingButton.setAlpha(1 - alpha);
        }
    }

    /**
     * When the user-group tooltip is due and groups exist, it also switches the draft to the first
     * group and returns at once. Otherwise the other two tooltips are checked in turn and both can
     * be added; popupOverlay then refers to the last one. Whether each is due comes from its own
     * preference flag.
     */
    final void showPopups() {
        if (!PreferenceHelper.isUserGroupTooltip(this)) {
            String paxFeaturesJsonString = PreferenceHelper.getPaxFeatureApiResponse(this);
            PassengerFeatureResponse passengerFeatureResponse = PassengerFeatureResponse.fromJsonString(paxFeaturesJsonString);
            if (passengerFeatureResponse != null && passengerFeatureResponse.getUserGroups() != null &&
                    passengerFeatureResponse.getUserGroups().size() > 0) {

                int offSet = getContentHeight();
                TagType group = passengerFeatureResponse.getUserGroups().get(0);
                booking.setUserGroupId(group.getId());
                booking.setExpenseTag(group.getDisplayName());
                CashlessManager.getInstance().setForcedUseCashless(true);
                bookingExtrasWidget.updateBookingState();
                bookingPresenter.updateBookingOptions(getSelectedTaxiType());

                BizTooltipView view = new BizTooltipView(this, offSet);
                view.setTarget(tagView);
                view.setCallback(new GroupBookingCallback(this));
                ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
                root.addView(view);

                popupOverlay = view;
                return;
            }
        }

        // Concur tooltip
        if (!PreferenceHelper.isConcurTooltip(this)) {
            String paxFeaturesJsonString = PreferenceHelper.getPaxFeatureApiResponse(this);
            PassengerFeatureResponse passengerFeatureResponse = PassengerFeatureResponse.fromJsonString(paxFeaturesJsonString);
            if (passengerFeatureResponse != null && passengerFeatureResponse.isConcur()) {
                int offSet = getContentHeight();
                BizTooltipView view = new BizTooltipView(this, offSet);
                view.setTarget(tagView);
                view.showConcurLinkedText();
                view.setCallback(new ExpenseBookingCallback(this));
                ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
                root.addView(view);

                popupOverlay = view;
            }
        }

        // Corporate booking
        if (!PreferenceHelper.isCorporateTooltip(this)) {
            // A first card group of 0 means no corporate tooltip is added.
            int tagGroupId = CashlessManager.getInstance().getFirstCardGroup();
            if (tagGroupId != 0) {
                int offSet = getContentHeight();
                PassengerFeatureResponse.fromJsonString(PreferenceHelper.getPaxFeatureApiResponse(this));
                TagRepositoryImpl repository = new TagRepositoryImpl(this);
                String tagName = repository.getTagName(tagGroupId);

                CorporateTooltip view = new CorporateTooltip(this, offSet);
                view.setCompanyName(tagName);
                view.setTarget(paymentView);
                view.setCallback(new PoolingBookingCallback(this));
                ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
                root.addView(view);

                popupOverlay = view;

            }
        }
    }

    /**
     * Returns the display height minus the content root's measured height, e.g. 1920 − 1776 = 144,
     * which the tooltips receive as their vertical offset.
     */
    private int getContentHeight() {
        ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screenHeight = metrics.heightPixels;
        int contentHeight = root.getMeasuredHeight();
        int offSet = screenHeight - contentHeight;

        return offSet;
    }

    @Override
    public void onBookNow(Booking confirmedBooking) {
        // Replaces the draft with the confirmed one, marks it paid by group when CashlessManager
        // knows its payment id, saves its tag and group for the next initExpenseTag, and starts
        // the locating screen with the types, surge state, pooling result and cached drivers.
        if (isActivityAlive() && confirmedBooking != null) {
            this.booking = confirmedBooking;
            refreshFareView(false);
            this.booking.setPaidByGroup(CashlessManager.getInstance().hasPaymentType(this.booking.getPaymentTypeID()));
            PreferenceHelper.setLastExpenseTag(this, this.booking.getExpenseTag());
            PreferenceHelper.setLastUserGroupId(this, this.booking.getUserGroupId());
            startActivity(LocatingActivity.createIntent(this, this.booking, taxiTypes, true, surgeShown, supplyPooling, nearbyDrivers));
        }
    }

    private boolean isValidLocation(PointOfInterest poi) {
        return poi != null && LocationUtils.isValidLatLng(poi.getLatitude(), poi.getLongitude());
    }

    /**
     * Fills only empty points that did not come from a deep link and have valid coordinates, with
     * rank 0. The fare and options refresh only when the pick-up was filled, and map padding is
     * updated here only when the drop-off was not filled, since setDropOff already does it.
     */
    private void fillPoisFromLocation(PointOfInterest pickUp, PointOfInterest drop) {
        boolean pickUpFilled = false;
        boolean dropFilled = false;
        if (booking.getPickUp() == null && isValidLocation(pickUp) && !hasDeepLinkPickUp) {
            setPickUp(pickUp);
            pickUpRank = 0;
            pickUpFilled = true;
        }
        if (booking.getDropOff() == null && isValidLocation(drop) && !hasDeepLinkDropOff) {
            setDropOff(drop);
            dropOffRank = 0;
            dropFilled = true;
        }
        if (pickUpFilled) {
            updateFareEstimate();
            bookingExtrasWidget.updateBookingState();
            bookingPresenter.updateBookingOptions(getSelectedTaxiType());
            if (!dropFilled) {
                updateMapPadding();
            }
        }
    }

    /**
     * Stores the location as lastLatLng, the POI search hint and the reverse-geocode fallback, and
     * sends it as a "lat,lng" string with its accuracy; onGetPredict handles the answer.
     */
    private void predictFromLocation(Location location) {
        if (location != null) {
            lastLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            StringBuilder builder = new StringBuilder();
            builder.append(location.getLatitude()).append(",").append(location.getLongitude());
            PlacesAPI.getInstance().predict(builder.toString(), location.getAccuracy());
        }
    }

    @Override
    public void onChooseMethodClicked() {
        // The overlay is removed before the debt payment screen opens, so back works again
        // afterwards.
        if (isActivityAlive()) {
            if (paymentProgressView != null) {
                View content = findViewById(android.R.id.content);
                if (content instanceof ViewGroup) {
                    ((ViewGroup) content).removeView(paymentProgressView);
                }
                paymentProgressView = null;
            }
            PaymentMethodActivity.launchForDebt(this);
        }
    }

    @Override
    public void onRetryClicked() {
        // Adds the progress overlay once, replaces the wallet presenter (unregistering the old one
        // so only one receives bus events) and asks it to skip payment; onPaymentSkipped then
        // starts the countdown, whose end calls retryPayment.
        if (isActivityAlive()) {
            if (paymentProgressView == null) {
                paymentProgressView = new PaymentProgressView(this);
                View content = findViewById(android.R.id.content);
                if (content instanceof ViewGroup) {
                    ((ViewGroup) content).addView(paymentProgressView);
                    paymentProgressView.setCallback(this);
                }
            }
            if (walletPresenter != null) {
                EventBus.unregister(walletPresenter);
            }
            walletPresenter = new RetryPaymentPresenter(null, this, GrabWalletInjection.getAPI(),
                    CashlessManager.getInstance());
            EventBus.register(walletPresenter);
            walletPresenter.skipPayment();
        }
    }

    @Override
    public void onResultConfirmed() {
        if (isActivityAlive()) {
            removePaymentProgressView();
        }
    }

    @Override
    public void onCash() {
        if (isActivityAlive()) {
            removePaymentProgressView();
        }
    }

    @Override
    public void onCountDownFinished() {
        if (isActivityAlive()) {
            // Uses the presenter created by onRetryClicked, so a retry must have started first.
            walletPresenter.retryPayment();
        }
    }

    @Override
    public void onCancelBooking() {
        if (isActivityAlive()) {
            removePaymentProgressView();
        }
    }

    @Override
    public void showResult(boolean success) {
        if (isActivityAlive() && paymentProgressView != null) {
            paymentProgressView.showResult(success);
        }
    }

    private void removePaymentProgressView() {
        if (isActivityAlive() && paymentProgressView != null) {
            View content = findViewById(android.R.id.content);
            if (content instanceof ViewGroup) {
                ((ViewGroup) content).removeView(paymentProgressView);
            }
            paymentProgressView = null;
        }
    }

    @Override
    public void onPaymentSkipped() {
        if (paymentProgressView != null) {
            paymentProgressView.startCountDown();
        }
    }

    @Override
    public void showProcessing(String title, String message) {
        if (paymentProgressView != null) {
            paymentProgressView.showProcessing(title, message);
        }
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    /**
     * Collapsing updates the map padding. The panel can be expanded many times; the tooltips
     * themselves are limited by their preference flags. Anchored and hidden need nothing.
     */
    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                                    SlidingUpPanelLayout.PanelState newState) {
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            updateMapPadding();
        } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            updateMapPadding();
            showPopups();
        }
    }

    @Override
    protected Object createEventSubscriber() {
        // The subscriber reaches this activity only through a WeakReference, so a pending event
        // cannot keep a destroyed screen alive; every handler checks isActivityAlive before
        // touching it.
        return new WeakEventHandler(this);
    }

    /**
     * Touch is disabled on the sliding panel, so its state changes only through setPanelExpanded.
     */
    private void bindOtbViews() {
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.otb_layout);
        slidingPanel.addPanelSlideListener(this);
        otbMainLayout = (LinearLayout) findViewById(R.id.otb_view_main);
        slidingPanel.setTouchEnabled(false);
        otbFab = (ImageView) findViewById(R.id.fab_otb);
        otbFab.setOnClickListener(this);
        tagText = (TextView) findViewById(R.id.otb_txt_tag);
        paymentText = (TextView) findViewById(R.id.otb_txt_payment);
        paymentIcon = (ImageView) findViewById(R.id.otb_payment_icon);
        pickUpTimeText = (TextView) findViewById(R.id.otb_txt_pickup_time);
        promoText = (TextView) findViewById(R.id.otb_txt_promo);
        notesText = (TextView) findViewById(R.id.otb_txt_notes);
        concurIcon = (ImageView) findViewById(R.id.otb_concur_icon);
        tagView = findViewById(R.id.otb_view_tag);
        paymentView = findViewById(R.id.otb_view_payment);
        pickUpTimeView = findViewById(R.id.otb_view_pickup_time);
        promoView = findViewById(R.id.otb_view_promo);
        notesView = findViewById(R.id.otb_view_notes);
        tagView.setOnClickListener(this);
        paymentView.setOnClickListener(this);
        pickUpTimeView.setOnClickListener(this);
        promoView.setOnClickListener(this);
        notesView.setOnClickListener(this);
    }

    @Override
    public String getDropOffAddress() {
        // Returns an empty string when the activity is gone or no drop-off is set.
        return isActivityAlive() && booking != null ? booking.getDropOff() == null ? "" : booking.getDropOff().getAddress() : "";
    }

    @Override
    public void setBookButtonEnabled(boolean enabled) {
        if (isActivityAlive()) {
            otbFab.setImageResource(enabled ? R.drawable.ic_book : R.drawable.ic_book_disabled);
            otbFab.setEnabled(enabled);
        }
    }

    @Override
    public void setOtbButtonVisible(boolean visible) {
        if (isActivityAlive()) {
            // The options-panel book button and the main book button are shown one at a time;
            // hitch prelaunch hides both.
            if (hitchPrelaunch) {
                bookingButton.setVisibility(View.GONE);
                otbFab.setVisibility(View.GONE);
            } else {
                otbFab.setVisibility(visible ? View.VISIBLE : View.GONE);
                bookingButton.setVisibility(visible ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public void setPanelExpanded(boolean expanded) {
        if (isActivityAlive()) {
            slidingPanel.setPanelState(expanded ? SlidingUpPanelLayout.PanelState.EXPANDED : SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    @Override
    public void setOtbVisible(boolean visible) {
        if (isActivityAlive()) {
            slidingPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setExpenseTagText(String tag) {
        if (isActivityAlive()) {
            // BUSINESS shows the localised business label; any other non-empty tag except PERSONAL
            // is shown as it is with the business icon; PERSONAL, null or empty show the personal
            // label.
            if (TextUtils.equals(tag, "BUSINESS")) {
                tagText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_business, 0, 0, 0);
                tagText.setText(getString(R.string.business));
            } else if (!TextUtils.equals(tag, "PERSONAL") && !TextUtils.isEmpty(tag)) {
                tagText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_business, 0, 0, 0);
                tagText.setText(tag);
            } else {
                tagText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_otb_personal, 0, 0, 0);
                tagText.setText(getString(R.string.personal));
            }
        }
    }

    @Override
    public void setConcurIconVisible(boolean visible) {
        if (isActivityAlive()) {
            concurIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setPaymentIcon(boolean cashless) {
        if (isActivityAlive()) {
            if (cashless) {
                int icon = UiUtils.getCardIcon(CashlessManager.getInstance().getPrimaryCardType());
                paymentIcon.setImageResource(icon);
            } else {
                paymentIcon.setImageResource(R.drawable.ic_otb_cash);
            }
        }
    }

    @Override
    public void setPaymentText(boolean cashless, boolean cash) {
        if (isActivityAlive()) {
            // Cashless takes priority over cash; with neither, the no-method text is shown.
            paymentText.setText(cashless ? CashlessManager.getInstance().getPrimaryHiddenRefNumber()
                    : cash ? getResources().getString(R.string.payments_method_cash)
                    : getResources().getString(R.string.payments_method_none));
        }
    }

    @Override
    public void setPickUpTimeEnabled(boolean enabled) {
        if (isActivityAlive()) {
            pickUpTimeView.setEnabled(enabled);
        }
    }

    @Override
    public void setPickUpTimeText(boolean advance) {
        if (isActivityAlive()) {
            // The fare request uses the draft's booking time, so a new pick-up time restarts the
            // estimate.
            pickUpTimeText.setText(advance ? DateFormatter.formatTime(getScheduledTime()) : getString(R.string.otb_now));
            refreshFareView(true);
            updateFareEstimate();
        }
    }

    @Override
    public void setPromoText(String promo) {
        if (isActivityAlive()) {
            promoText.setText(TextUtils.isEmpty(promo) ? "" : promo);
            refreshFareView(true);
        }
    }

    @Override
    public void setNotesText(String notes) {
        if (isActivityAlive()) {
            notesText.setText(TextUtils.isEmpty(notes) ? "" : notes);
        }
    }

    @Override
    public String getNotesText() {
        return isActivityAlive() && notesText != null ? notesText.getText().toString() : "";
    }

    @Override
    public void resetExtras() {
        if (isActivityAlive()) {
            // Opens the extras widget's date picker.
            bookingExtrasWidget.openDatePicker();
        }
    }

    /**
     * Event-bus subscriber for this screen's responses; each handler resolves the activity from
     * the weak reference and returns early if it is gone.
     */
    private static final class WeakEventHandler {
        private final WeakReference<BookingTaxiActivity> activityRef;

        public WeakEventHandler(BookingTaxiActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @com.squareup.otto.Subscribe
        public void getTaxiType(TaxiTypeResponse taxiTypeResponse) {
            BookingTaxiActivity ref = activityRef.get();
            if (ref == null || !ref.isActivityAlive() || ref.booking == null) {
                return;
            }

            // On success the list replaces taxiTypes outright. With no type on the draft,
            // getSelectedTaxiType returns null, so selectTaxiType2 clears the draft's type fields
            // and restarts the fare. Drivers are then requested at the pick-up for the first car
            // type in the list.
            if (taxiTypeResponse != null && taxiTypeResponse.isSuccess()) {
                ref.taxiTypes = taxiTypeResponse.getTaxiTypeList();

                String taxiTypeId = ref.booking.getTaxiTypeId();
                if (TextUtils.isEmpty(taxiTypeId)) {
                    ref.selectTaxiType2(ref.getSelectedTaxiType());
                }

                // get car types
                TaxiType carType = null;
                for(TaxiType type : ref.taxiTypes) {
                    if(type.isGrabCar()) {
                        carType = type;
                        break;
                    }
                }

                // get first nearby driver
                PointOfInterest poi = ref.booking.getPickUp();
                if(poi != null && carType != null) {
                    PassengerAPI.getInstance()
                            .getNearbyTaxiDriver(poi.getSafeLatLng().latitude, poi.getSafeLatLng().longitude, carType);
                }
            }
        }

        @com.squareup.otto.Subscribe
        public void getEstimatedFare(final EstimatedFareResponse response) {
            BookingTaxiActivity ref = activityRef.get();
            if (ref != null && ref.isActivityAlive() && response != null && ref.booking != null) {

                ref.updateFareDisplay(response.getCurrencySymbol(), response.getLowerBound(), response.getUpperBound(), response.isFixedFare(),
                        response.isShowSurgeNotice());
                // Null bounds are stored as 0 and decimals are truncated; a fixed fare stores the
                // upper bound in both fields, so fixed 15.70 stores 15 and 15.
                int lower = response.getLowerBound() == null ? 0 : response.getLowerBound().intValue();
                int upper = response.getUpperBound() == null ? 0 : response.getUpperBound().intValue();

                ref.booking.setFareLower(!response.isFixedFare() ? lower : upper);
                ref.booking.setFareUpper(upper);
                ref.booking.setSurgeFactor(response.getSurgeFactor());
                ref.booking.setSurcharges(response.getSurcharges());
                ref.booking.setFareSignature(response.getSignature());
                ref.booking.setFareEstimatedTime(response.getEstimatedTime());
            }
        }

        @com.squareup.otto.Subscribe
        public void onLocationUpdated(final Location location) {

            BookingTaxiActivity ref = activityRef.get();
            if (ref != null && ref.isActivityAlive() && location != null) {
                ref.onMyLocationChange(location);
            }

        }

        @com.squareup.otto.Subscribe
        public void reverseGeocode(PlacesReverseGeocodeResponse response) {
            BookingTaxiActivity ref = activityRef.get();
            // The geocoded point is used only while the draft still has no pick-up, so a point
            // chosen in the meantime is not overwritten.
            if (ref != null && ref.isActivityAlive()
                    && response != null && response.getPointOfInterest() != null
                    && ref.booking != null && ref.booking.getPickUp() == null
                    && ref.bookingExtrasWidget != null
                    && ref.getPickUpPoint() == null ) {

                ref.setPickUp(response.getPointOfInterest());
                ref.updateFareEstimate();
                ref.bookingExtrasWidget.updateBookingState();
                ref.bookingPresenter.updateBookingOptions(ref.getSelectedTaxiType());
            }
        }


        @com.squareup.otto.Subscribe
        public void onGetNearbyDriver(NearbyTaxiResponse response) {
            BookingTaxiActivity ref = activityRef.get();
            if (ref != null && ref.isActivityAlive() && response != null && response.isSuccess() && response.getNearbyDriverList() != null
                    && response.getTaxiType() != null && ref.booking != null) {
                // Every answer is cached under String.valueOf of its type id, and the map is
                // redrawn only when that id is the draft's selected type.
                List<NearbyTaxiDriver> nearbyDrivers = response.getNearbyDriverList();
                String taxiCode = String.valueOf(response.getTaxiType().getId());
                ref.nearbyDrivers.put(taxiCode, nearbyDrivers);

                if (taxiCode.equals(ref.booking.getTaxiTypeId())) {
                    ref.refreshNearbyDrivers();
                }
            }
        }



        @com.squareup.otto.Subscribe
        public void onPromotionCodeCheck(VerifyPromoCodeResponse response) {
            BookingTaxiActivity ref = activityRef.get();
            if (ref != null && ref.isActivityAlive()) {
                // The progress dialog is dismissed for any response. Only while promoPending is
                // set does success open the booking panel and failure show the booking fragment
                // with true as its second argument; a null response just clears the flag.
                if (response == null) {
                    ref.dismissProgressDialog();
                    ref.promoPending = false;
                } else {
                    ref.dismissProgressDialog();

                    if (ref.promoPending) {
                        ref.promoPending = false;
                        if (response.isSuccess()) {
                            ref.showBookingPanel();
                        } else {
                            BookingHelper.showBookingFragment(ref.getSupportFragmentManager(), true, ref.booking);
                        }
                    }

                }
            }
        }

        @com.squareup.otto.Subscribe
        public void onGetSupplyPooling(SupplyPoolingResponse response) {
            BookingTaxiActivity ref = activityRef.get();
            if (ref != null && response != null && ref.isActivityAlive()) {
                // The assignment below sets the stored value in every case: a response is kept
                // only when it is enabled with at least one pooled type, otherwise null.
                if (!response.isSuccess()) {
                    ref.supplyPooling = null;
                    Logger.warn(TAG, "Supply Pooling " + response.getDeveloperMessage());
                }

                ref.supplyPooling = response.getPooledTypes() != null && response.getPooledTypes().size() > 0
                        && response.isEnabled() ? response : null;
                ref.refreshFareView(true);
                ref.trackBookingEvent(true);
            }
        }

        @com.squareup.otto.Subscribe
        public void getEstimatedDistance(SolraZoCalculateDistanceResponse calculateDistanceResponse) {
            BookingTaxiActivity ref = activityRef.get();
            if (ref != null && ref.isActivityAlive() && ref.booking != null) {
                String callingClassName = calculateDistanceResponse.getCallingClassName();

                // Only responses tagged with this screen's TAG continue. A non-negative distance
                // and time are stored with their provider and signature, pooling is requested, and
                // the fare is requested using the booking time, or now when none is set; missing
                // or negative values end the chain.
                if (TAG.equalsIgnoreCase(callingClassName)) {
                    SolraZoCalculateDistanceResponse.CalculatedDistance calculatedDistance = calculateDistanceResponse.getResult();
                    if (calculatedDistance != null && calculatedDistance.getDistance() != null && !(calculatedDistance.getDistance() < 0.0)
                            && calculatedDistance.getTime() != null && calculatedDistance.getTime() >= 0L) {
                        ref.booking.setDistance(calculatedDistance.getDistance());
                        ref.booking.setDurationInSec(calculatedDistance.getTime());
                        ref.booking.setDistanceProvider(calculatedDistance.getProvider());
                        ref.booking.setDistanceSignature(calculatedDistance.getSignature());

                        ref.requestSupplyPooling2();
                        // refresh estimated fare, ensure valid calendar object
                        Calendar dateTime = ref.booking.getDateTime();
                        boolean isAdvance = ref.booking.isAdvanceBooking();
                        Calendar calendar = dateTime == null ? DateFormatter.now() : dateTime;
                        PointOfInterest pickUp = ref.booking.getPickUp();
                        PointOfInterest dest = ref.booking.getDropOff();
                        if (pickUp != null && dest != null) {
                            PassengerAPI.getInstance().getEstimatedFare(calculatedDistance.getDistance(), pickUp.getLatitude(), pickUp.getLongitude(),
                                    dest.getLatitude(), dest.getLongitude(), calendar.getTimeInMillis(),
                                    ref.booking.getTaxiTypeId(), pickUp.getAddress(),
                                    pickUp.getFullAddress(), dest.getAddress(), dest.getFullAddress(), isAdvance, calculatedDistance.getTime());
                        }
                    } else {
                        ref.refreshFareView(false);
                    }
                }
            }
        }

        @com.squareup.otto.Subscribe
        public void onGetPassengerFeatures(PassengerFeatureResponse response){

            // CashlessManager's cached feature data is cleared even when the activity is gone.
            CashlessManager.getInstance().clearFeatureResponse();
            BookingTaxiActivity ref = activityRef.get();
            if(ref != null && ref.isActivityAlive()){
                ref.refreshFareView(true);
            }
        }


        @com.squareup.otto.Subscribe
        public void onGetCorporates(CorporateResponse response) {
            BookingTaxiActivity ref = activityRef.get();
            if (response != null && response.isSuccess() && ref != null && ref.isActivityAlive() && ref.bookingExtrasWidget != null) {
                // Only a corporate user triggers a refresh of the extras and options.
                boolean isSuccess = response.isCorporateUser();
                if (isSuccess) {
                    ref.bookingExtrasWidget.updateBookingState();
                    ref.bookingPresenter.updateBookingOptions(ref.getSelectedTaxiType());
                }
            }
        }

        @com.squareup.otto.Subscribe
        public void onGetPredict(SolraZoPredictResponse response) {
            BookingTaxiActivity ref = activityRef.get();
            if (ref != null && ref.isActivityAlive()) {
                if (response != null && response.isSuccess()) {
                    // The first prediction becomes the pick-up through createPointOfInterest and
                    // the second the drop-off through getPointOfInterest; with one result only the
                    // pick-up is offered. On failure with a known location, a one-result reverse
                    // geocode is sent, and reverseGeocode handles its answer.
                    int count = response.getResult() == null ? 0 : response.getResult().size();
                    ref.fillPoisFromLocation(count > 0 ? ((SolraZoPOI) response.getResult().get(0)).createPointOfInterest() : null,
                            count > 1 ? ((SolraZoPOI) response.getResult().get(1)).getPointOfInterest() : null);
                } else if (ref.lastLatLng != null) {
                    // on error, fall back to reverse geocoding the last location
                    PlacesAPIType type = PlacesProvider.MAP.getApiType();
                    PlacesAPIRequest apiRequest = new PlacesAPIRequest.Builder(ref.lastLatLng.latitude, ref.lastLatLng.longitude)
                            .searchType(1).searchMode(3)
                            .resultLimit(1).build();
                    PlacesAPI.getInstance().reverseGeocode(type, apiRequest);
                }
            }
        }

    }
}
