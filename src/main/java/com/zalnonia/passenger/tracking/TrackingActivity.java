/*
 * Shows a live booking to the passenger. It loads the booking from the local store by the id in
 * its intent, fills the driver, fare and address panels, and polls the driver while the screen is
 * in the foreground. onResume builds a TrackingHandler that asks for driver status and distance.
 * The results come back as bus events to the nested TrackingEventHandler, which copies driver
 * details into the booking, maps the driver state onto the booking state, saves changes, refreshes
 * the ETA and map, and schedules the next poll. onPause cancels the handler, so polling only runs
 * between resume and pause. A completed trip opens the rating screen, while a cancelled, no-show
 * or aborted one shows a dialog and stops the passenger location service.
 */
package com.zalnonia.passenger.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.apptimize.ApptimizeVar;
import com.grabbike.passenger.R;
import com.google.android.gms.maps.model.LatLng;
import com.solrazo.experiment.eta.ETATracker;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.location.LocationProvider;
import com.solrazo.passenger.db.dao.BookingDao;
import com.solrazo.passenger.preferences.GeoUtils;
import com.solrazo.passenger.preferences.ImageLoader;
import com.solrazo.passenger.preferences.LocationUtils;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.model.BookingStateEnum;
import com.solrazo.passenger.model.Driver;
import com.solrazo.passenger.model.DriverStateEnum;
import com.solrazo.passenger.model.PointOfInterest;
import com.solrazo.passenger.model.RoutePoint;
import com.solrazo.passenger.poi.response.SolraZoCalculateDistanceResponse;
import com.solrazo.passenger.rest.PassengerAPI;
import com.solrazo.passenger.rest.PassengerAPIConstant;
import com.solrazo.passenger.rest.model.EditBookingTagResponse;
import com.solrazo.passenger.rest.model.PassengerFeatureResponse;
import com.solrazo.passenger.rest.model.TrackDriverResponse;
import com.solrazo.passenger.rest.model.features.ETAAnimation;
import com.solrazo.passenger.rest.model.features.FeatureReferral;
import com.solrazo.passenger.rest.model.features.FeatureResponse;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalnonia.passenger.AbstractMapFragment;
import com.zalnonia.passenger.grabbiz.TagBookingActivity;
import com.zalnonia.passenger.grabbiz.TagRepositoryImpl;
import com.zalnonia.passenger.locate.located.LocatedWidget;
import com.zalnonia.passenger.navigation.NavigationDrawerFragment;
import com.zalnonia.passenger.rating.RateTripActivity;
import com.zalnonia.passenger.referral.PRFActivity;
import com.zalnonia.passenger.services.locationtracker.SendPaxLocService;
import com.zalnonia.passenger.utils.SupportUtils;
import com.zalnonia.passenger.utils.helpers.BookingEvents;
import com.zalnonia.passenger.wallet.failedpayment.FailedPaymentDialog;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;

/**
 * Implements the click, located-widget, drawer, tag and failed-payment callbacks itself, while bus
 * events go to the separate nested handler returned by createEventSubscriber.
 */
public class TrackingActivity extends AbstractMapFragment
        implements View.OnClickListener, LocatedWidget.OnLocatedClickListener,
                NavigationDrawerFragment.OnNavigationListener, FareAddressWidget.OnTagClickListener,
                FailedPaymentDialog.FailedPaymentDialogCallback {
    /**
     * The simple class name. Distance responses are filtered against it, the TrackingHandler gets
     * it as a tag, and getBookingDraft looks for a fragment with it before showing its dialog.
     */
    private static final String TAG = TrackingActivity.class.getSimpleName();

    /**
     * Loaded once in onCreate, then changed in place by the event handler and written back through
     * BookingDao whenever its driver, state or tag changes.
     */
    private Booking booking;
    /**
     * The latest driver from a status response. It is null until the first response arrives, so
     * the call, text and cancel actions all check it first.
     */
    private Driver driver;
    private TrackingHandler trackingHandler;
    /**
     * When true, the next driver response triggers an immediate distance request. It is cleared
     * after that request and set again in onPause, so each resume gets a fresh ETA without waiting
     * a full interval.
     */
    private boolean shouldRequestDistanceNow = true;
    /**
     * Running count of ETA displays, sent to analytics with each update.
     */
    private int etaUpdateCount = 0;
    /**
     * Poll intervals in milliseconds. The defaults, 5 s for driver tracking and 60 s for ETA, stay
     * unless getDropOffPoint finds per-city values. Both must be settled before onResume builds
     * the TrackingHandler.
     */
    private long trackDriverFrequencyMs = 5000;
    private long etaFrequencyMs = 60000;
    /**
     * Experiment variable with a default of 0.5. cancelBooking compares it with
     * GeoUtils.distanceKm, so the unit is kilometres.
     */
    private ApptimizeVar<Double> cancellationRadiusVar = ApptimizeVar.createDouble("cancellationRadius", 0.5);
    private DialogInterface.OnDismissListener dismissListener = new TrackingDismissListener(this);
    private SlidingUpPanelLayout.PanelSlideListener panelSlideListener = new PanelSlideListener(this);

    /**
     * Passes the driver and taxi type name so setupLocatedWidget can show the located banner. The
     * booking itself must already be in BookingDao, because onCreate reads it from there.
     */
    public static void startTracking(Activity activity, String bookingId, Driver driver, String taxiTypeName) {
        Intent intent = new Intent(activity, TrackingActivity.class);
        intent.putExtra("bookingId", bookingId);
        intent.putExtra("driver", driver);
        intent.putExtra("taxiTypeName", taxiTypeName);
        activity.startActivity(intent);
    }

    /**
     * Carries only the booking id, so a screen opened this way shows no located banner.
     */
    public static Intent createIntent(Context context, String bookingId) {
        Intent intent = new Intent(context, TrackingActivity.class);
        intent.putExtra("bookingId", bookingId);
        return intent;
    }

    @Override
    protected String getScreenName() {
        return "TRACKING_CURRENT";
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tracking);

        initViews(savedInstanceState);

        // Must run before findViews, because it assigns drawerLayout, which findViews then
        // registers the drawer listener on. The booking is still null here, so the toolbar title
        // falls back to the tracking title.
        setupToolbar();

        String bookingId = getIntent().getStringExtra("bookingId");
        // A missing id and a booking absent from the local store both end the screen with the same
        // toast, and the rest of the setup is skipped.
        if (TextUtils.isEmpty(bookingId)) {
            Toast.makeText(this, R.string.failed_to_load_booking, Toast.LENGTH_LONG).show();
            finish();
        } else {
            booking = BookingDao.getInstance().findByBookingId(bookingId);
            if (booking == null) {
                Toast.makeText(this, R.string.failed_to_load_booking, Toast.LENGTH_LONG).show();
                finish();
            } else {
                // Called with the booking id and the green map-error style before the panels are
                // filled.
                showErrorState(R.color.solrazo_green, R.drawable.map_error, booking.getBookingId());

                // Must run before populateBookingDetails and refreshFareAddress, which write into
                // the views it looks up.
                findViews();
                populateBookingDetails();

                setupLocatedWidget(savedInstanceState);

                // Set referral country
                loadReferralCountry();

                refreshFareAddress();

                // Opens the referral screen at once only when the country config lists this
                // trigger and a promo code is stored. It depends on loadReferralCountry having
                // just run.
                if (hasReferralTrigger("ALLOCATED")) {
                    openReferralScreen("ALLOCATED");
                }
                referralBannerView.setVisibility(View.GONE);
                // The panel height in pixels. onResume reuses it as the collapsed panel height and
                // as the bottom padding of the share button and the error text.
                mapPaddingBottom = (int) getResources().getDimension(R.dimen.tracking_panel_height);
                // The scroll view sits this far down while the panel is collapsed (see onResume).
                scrollViewOffset = mapPaddingBottom;
                // Initiate booking location service
                SendPaxLocService.startService(this, booking);

                // Reads the per-city poll intervals here, before onResume first builds the
                // TrackingHandler from them.
                getDropOffPoint();

                referralBannerView.setOnClickListener(this);
                fareAddressWidget.setOnItemClickListener(this);
            }
        }
    }

    /**
     * Shows the banner only on a fresh start with no saved state, and only when a driver came in
     * the intent, so a recreated screen does not show it again.
     */
    private void setupLocatedWidget(final Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                Driver extraDriver = intent.getParcelableExtra("driver");
                String taxiTypeName = intent.getStringExtra("taxiTypeName");

                if (extraDriver != null) {
                    locatedWidget = (LocatedWidget) findViewById(R.id.located_widget);
                    locatedWidget.setOnClickLocatedWidgetListener(this);
                    locatedWidget.showNextState(this, extraDriver, taxiTypeName);
                }
            }
        }
    }

    /**
     * Replaces the default poll intervals with per-city values. It parses both cached feature
     * responses, picks the ETA animation frequency for the passenger's country and city, and turns
     * seconds into milliseconds.
     */
    private void getDropOffPoint() {
        FeatureResponse featureResponse = FeatureResponse.fromJsonString(PreferenceHelper.getFeatureApiResponse(this));
        PassengerFeatureResponse paxFeatureResponse =
                PassengerFeatureResponse.fromJsonString(PreferenceHelper.getPaxFeatureApiResponse(this));

        // If either cached response or the ETA animation section is missing, or no frequency
        // matches the city, the 5 s and 60 s defaults stay.
        if (paxFeatureResponse != null && featureResponse != null && featureResponse.getAndroid() != null
                && featureResponse.getAndroid().getEtaAnimation() != null) {

            ETAAnimation.Frequency etaFrequency = featureResponse.getAndroid().getEtaAnimation()
                                                                 .getFrequency(paxFeatureResponse.getCountryCode(),
                                                                         paxFeatureResponse.getCityName());

            Logger.debug(TAG, "track driver freq: " + trackDriverFrequencyMs + " eta freq: " + etaFrequencyMs);

            if (etaFrequency != null) {
                // The config values are in seconds. For example, a track-driver frequency of 3
                // becomes 3000 ms and an ETA frequency of 30 becomes 30000 ms.
                trackDriverFrequencyMs = etaFrequency.getTrackDriverFrequency() * 1000L;
                etaFrequencyMs = etaFrequency.getEtaFrequency() * 1000L;
                Logger.debug(TAG, "track driver freq: " + trackDriverFrequencyMs + " eta freq: " + etaFrequencyMs);
            }
        }
    }

    /**
     * Returns true only when a referral country config exists, its trigger list contains the name,
     * and a promo code is stored. An empty trigger name or a missing promo code always gives
     * false.
     */
    public boolean hasReferralTrigger(String triggerName) {
        String promoCode = PreferenceHelper.getUserPromoCode(this);
        if (null != referralCountry && !TextUtils.isEmpty(
                triggerName) && null != referralCountry.triggers && referralCountry.triggers.contains(
                triggerName) && !TextUtils.isEmpty(promoCode)) {
            return true;
        }

        return false;
    }

    public void openReferralScreen(String referralEntryPoint) {
        // Does nothing when isActivityAlive reports false, so a late trigger cannot start a screen
        // from a finishing activity.
        if (!isActivityAlive()) {
            return;
        }
        PRFActivity.start(this);
    }

    /**
     * Referral config for the device's country. It stays null when the country code or the cached
     * referral feature is missing.
     */
    private FeatureReferral.FeatureReferralCountry referralCountry;

    private void loadReferralCountry() {
        String countryCode = LocationProvider.getInstance().getCountryCode();
        FeatureReferral featureReferral = FeatureResponse.getFeatureReferral(PreferenceHelper.getFeatureApiResponse(this));

        if (!TextUtils.isEmpty(countryCode) && null != featureReferral) {
            FeatureReferral.FeatureReferralCountry referralCountry =
                    featureReferral.getCountryReferralCountry(countryCode);
            // A failed lookup leaves any earlier value in place.
            if (null != referralCountry) {
                this.referralCountry = referralCountry;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns on the map's own location button and hides the custom one, but only when the map
        // is ready.
        if (getMap() != null) {
            getMap().getUiSettings().setMyLocationButtonEnabled(true);
            myLocationButton.setVisibility(View.GONE);
        }

        referralBannerSwitcher.startFlipping();

        // Builds a new handler on every resume from the intervals chosen in onCreate. The
        // immediate status request starts the polling loop, which the event handler then keeps
        // going.
        trackingHandler = new TrackingHandler(this, booking.getBookingId(), etaFrequencyMs, trackDriverFrequencyMs,
                booking.getTaxiTypeId(), TAG);
        trackingHandler.requestStatusUpdateNow();

        // Keeps the scroll view in step with the panel: flush at the top when expanded, and pushed
        // down by the panel height otherwise.
        scrollView.setTranslationY(
                slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED ? 0 : mapPaddingBottom);
        slidingPanel.setPanelHeight(mapPaddingBottom);

        // Padding equal to the panel height keeps the share button and the error text above the
        // collapsed panel.
        findViewById(R.id.ibShareTrip).setPadding(0, 0, 0, mapPaddingBottom);
        errorText.setPadding(0, 0, 0, mapPaddingBottom);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling and dropping the handler stops polling. The event handler checks
        // trackingHandler for null, so responses that arrive after this schedule nothing.
        if (trackingHandler != null) {
            trackingHandler.cancelPendingUpdates();
            trackingHandler = null;
        }
        // Lets the first driver response after the next resume ask for a distance at once.
        shouldRequestDistanceNow = true;

        // Paired with startFlipping in onResume, so the banner only animates while the screen is
        // visible.
        referralBannerSwitcher.stopFlipping();
    }

    @Override
    public void onBackPressed() {
        // Back only collapses an expanded or anchored panel. The default back handling is never
        // called here, so back does not leave the screen.
        collapsePanel();
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Collapses the panel before the base class moves the camera, so the map is not hidden
        // behind the details.
        collapsePanel();
        return super.onMyLocationButtonClick();
    }

    @Override
    public void onErrorTapped() {

    }

    @Override
    public boolean isGuestMode() {
        // Always reports guest mode to the base class.
        return true;
    }

    @Override
    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    @Override
    public void onClicked() {
        // Tapping the located banner hides it for the rest of this screen's life.
        if (isActivityAlive() && locatedWidget != null) {
            locatedWidget.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored once the activity is no longer alive. Otherwise the matching id is
        // handled first, and every click is then passed on to the base class as well.
        if (isActivityAlive()) {
            int viewId = view.getId();
            if (viewId == R.id.ibMenu || viewId == R.id.ibMenuButton) {
                drawerLayout.openDrawer(GravityCompat.START);
            } else if (viewId == R.id.ibCallDriver || viewId == R.id.tvExpandedPhoneNumber) {
                callDriver();
            } else if (viewId == R.id.ibTextDriver) {
                // Does nothing until a driver is known. It prefers the virtual number, falls back
                // to the personal one, and opens an sms: URI for that number.
                if (driver != null) {
                    AnalyticsTracker.getInstance().messageDriver();
                    String phoneNum =
                            SupportUtils.firstNonEmpty(driver.getVirtualPhoneNumber(), driver.getPersonalPhoneNumber());
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phoneNum, null)));
                }
            } else if (viewId == R.id.btnArrived) {
                openRateTrip();
            } else if (viewId == R.id.btnCancelBooking) {
                cancelBooking();
            } else if (viewId == R.id.ibBack) {
                collapsePanel();
            } else if (viewId == R.id.referralBannerView) {
                openReferralScreen("BANNER");
            } else if (viewId == R.id.ibShareTrip) {
                // Adds the share dialog through a fragment transaction under its own tag, passing
                // the booking id and plate number.
                ShareTripDialogFragment shareTripDialogFragment =
                        ShareTripDialogFragment.newInstance(booking.getBookingId(), booking.getDriverPlateNum());
                getSupportFragmentManager().beginTransaction().add(shareTripDialogFragment, ShareTripDialogFragment.TAG).commit();
            }
            super.onClick(view);
        }
    }

    /**
     * Whether the booking can be cancelled depends on how far the driver is from pickup. With the
     * default radius of 0.5 km, a driver 1.2 km away gets the confirm dialog (request code 100,
     * handled in onActivityResult), while one 0.3 km away gets the driver-nearby dialog. Without a
     * driver latitude or a pickup point, only a "locating driver" toast appears.
     */
    private void cancelBooking() {
        BookingEvents.trackCancelClicked();
        if (driver != null && driver.getLatitude() != null && getPickUpLatLng() != null) {
            double cancellationRadius = cancellationRadiusVar.value();
            if (GeoUtils.distanceKm(driver.getLatLng(),
                    getPickUpLatLng()) >= cancellationRadius) {
                CancelBookingDialogs.showCancelConfirm(getDialogFragmentManager(), booking.getBookingId(),
                        getString(R.string.cancel_booking_confirm_message), 100);
            } else {
                CancelBookingDialogs.showDriverNearby(getDialogFragmentManager());
            }
        } else {
            Toast.makeText(this, getString(R.string.locating_driver), Toast.LENGTH_SHORT).show();
        }
    }

    private void callDriver() {
        // Does nothing before the first driver response. Otherwise it dials the virtual number if
        // there is one, else the personal number.
        if (driver != null) {
            AnalyticsTracker.getInstance().callDriver();
            SupportUtils.dialPhone(this,
                    SupportUtils.firstNonEmpty(driver.getVirtualPhoneNumber(), driver.getPersonalPhoneNumber()));
        }
    }

    private View textDriverButton; // Text driver
    private View cancelButton; // Cancel button
    private View arrivedButton; // Arrived button
    private LocatedWidget locatedWidget;
    /**
     * Package-visible, like scrollView, driverInfoView and scrollViewOffset, so the panel slide
     * listener can read and move them.
     */
    SlidingUpPanelLayout slidingPanel;
    private ViewFlipper referralBannerSwitcher;
    private LinearLayout referralBannerView;
    private RoundedImageView driverPhotoImage;
    private RoundedImageView expandedDriverImage;
    private DrawerLayout drawerLayout;
    private TextView plateNumberText;
    private TextView driverNameText;
    private TextView expandedPlateNumberText; // Plate number
    private TextView expandedModelText; // Model
    private TextView expandedNameText; // Name
    private TextView expandedServiceTypeText; // Type
    private TextView expandedPhoneNumberText; // Contact number
    /**
     * Starts with scrolling disabled (see findViews) and is switched through enableScrolling and
     * disableScrolling.
     */
    LockableScrollView scrollView;
    View driverInfoView;
    /**
     * How far the scroll view is moved down while the panel is collapsed; PanelSlideListener
     * scales it by the slide offset.
     */
    float scrollViewOffset;
    private FareAddressWidget fareAddressWidget;

    /**
     * Looks up the views once into fields, registers the slide listener, and starts with scrolling
     * off. It relies on drawerLayout already being set by setupToolbar.
     */
    private void findViews() {
        NavigationDrawerFragment navigationDrawerFragment =
                (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fm_drawer);
        drawerLayout.setDrawerListener(navigationDrawerFragment);

        findViewById(R.id.move_up_line).setVisibility(View.VISIBLE);
        textDriverButton = findViewById(R.id.ibTextDriver);
        cancelButton = findViewById(R.id.btnCancelBooking);
        arrivedButton = findViewById(R.id.btnArrived);
        plateNumberText = (TextView) findViewById(R.id.tvDriverPlateNumber);
        driverNameText = (TextView) findViewById(R.id.tvDriverName);
        expandedPlateNumberText = (TextView) findViewById(R.id.tvExpandedPlateNumber);
        expandedModelText = (TextView) findViewById(R.id.tvExpandedModel);
        expandedNameText = (TextView) findViewById(R.id.tvExpandedName);
        expandedServiceTypeText = (TextView) findViewById(R.id.tvExpandedServiceType);
        expandedPhoneNumberText = (TextView) findViewById(R.id.tvExpandedPhoneNumber);
        scrollView = (LockableScrollView) findViewById(R.id.lScrollView);
        driverInfoView = findViewById(R.id.rlDriverInfo);
        fareAddressWidget = (FareAddressWidget) findViewById(R.id.fareAddress);
        // Applies the dark theme once, here, before setupView fills the widget.
        fareAddressWidget.applyDarkTheme();
        driverPhotoImage = (RoundedImageView) findViewById(R.id.civDriverPhoto);
        expandedDriverImage = (RoundedImageView) findViewById(R.id.civExpandedDriverImage);
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.slidingUpPanel);
        slidingPanel.addPanelSlideListener(panelSlideListener);
        referralBannerSwitcher = (ViewFlipper) findViewById(R.id.referral_banner_switcher);
        referralBannerView = (LinearLayout) findViewById(R.id.referralBannerView);

        disableScrolling();
    }

    /**
     * Places the pickup marker, plus the drop-off marker when there is one, and fills the fare
     * widget. Driver fields are only filled when the stored booking already has a driver id;
     * otherwise onGetAssignedDriver fills them when a driver first appears.
     */
    private void populateBookingDetails() {
        setPickupLocation(booking.getPickUp().getLatLng());
        if (booking.getDropOff() != null) {
            setDropoffLocation(booking.getDropOff().getLatLng());
        }

        fareAddressWidget.setupView(booking);

        // Show driver info once a driver is assigned
        String driverId = booking.getDriverId();
        if (!TextUtils.isEmpty(driverId)) {
            populateDriverDetails();
        }
        textDriverButton.setVisibility(
                TextUtils.isEmpty(booking.getDriverVirtualPhoneNumber()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills both the collapsed summary and the expanded details from the driver fields stored on
     * the booking.
     */
    private void populateDriverDetails() {

        plateNumberText.setText(booking.getDriverPlateNum());

        // The vehicle model is shown, followed by the mid-dot string, only for GC taxi types with
        // a non-empty model. Otherwise the text is cleared and hidden, so an older value does not
        // remain.
        if (booking.isGCTaxiType() && !TextUtils.isEmpty(booking.getDriverVehicleModel())) {
            String modelText = booking.getDriverVehicleModel() + getResources().getString(R.string.mid_dot);
            expandedModelText.setText(modelText);
            expandedModelText.setVisibility(View.VISIBLE);
        } else {
            expandedModelText.setText("");
            expandedModelText.setVisibility(View.GONE);
        }
        // Shows the virtual number when present, else the driver's stored phone number.
        expandedPhoneNumberText.setText(
                SupportUtils.firstNonEmpty(booking.getDriverVirtualPhoneNumber(), booking.getDriverPhoneNum()));
        expandedPlateNumberText.setText(booking.getDriverPlateNum());
        driverNameText.setText(booking.getDriverName());
        expandedNameText.setText(booking.getDriverName());

        String serviceType = booking.getRequestedTaxiTypeName();
        String fleetName = booking.getDriverFleetName();

        // The service type line is hidden when the booking has no requested taxi type name.
        expandedServiceTypeText.setVisibility(TextUtils.isEmpty(serviceType) ? View.GONE : View.VISIBLE);

        if (!TextUtils.isEmpty(serviceType)) {
            // A fleet name, when present, is wrapped in parentheses and passed as the second
            // format argument: fleet "Alpha" gives "(Alpha)", and an empty fleet passes "".
            serviceType = getString(R.string.locating_success_service_type, serviceType,
                    TextUtils.isEmpty(fleetName) ? "" : ("(" + fleetName + ")"));
            expandedServiceTypeText.setText(serviceType);
        }

        String driverId = booking.getDriverId();
        if (!TextUtils.isEmpty(driverId)) {
            // The id is URI-encoded before it is placed in the path, so reserved characters cannot
            // split the URL.
            driverId = Uri.encode(driverId);
            String url = PassengerAPIConstant.API_URL_BASE
                    + "/api/passenger/v2/bookings/%driverId%/driverpicture".replace("%driverId%", driverId);

            // Load thumbnail
            ImageLoader.getPicasso(this).load(url).fit().placeholder(R.drawable.ic_default_driver).into(driverPhotoImage);

            // Load full picture
            ImageLoader.getPicasso(this).load(url).fit().placeholder(R.drawable.ic_default_driver).into(expandedDriverImage);
        }
    }

    /**
     * Brings the map, buttons and toolbar in line with the booking. shouldMoveCamera is true on
     * the first driver update or after the booking state changed.
     */
    private void updateTrackingState(final boolean shouldMoveCamera) {
        if (isActivityAlive() && booking != null) {

            // Marker moves are animated only when polling is every second or faster and the driver
            // is heading to pickup. For example, 1000 ms with PICKING_UP gives true, while 5000 ms
            // gives false.
            animateMarkerMove = (trackDriverFrequencyMs <= 1000
                    && booking.getState() == BookingStateEnum.PICKING_UP);

            // The driver marker is only updated while the trip is neither completed nor cancelled
            // and a position is known.
            if (driver != null && driver.getLatLng() != null && !booking.isCompletedCustomer()
                    && !booking.isCancelled()) {
                boolean movePickupTrip = booking.getState() == BookingStateEnum.PICKING_UP;
                setSingleDriverLocation(driver.getLatLng(), movePickupTrip);
            }
            // The arrived button shows only in transit, and the cancel button only while tracking.
            arrivedButton.setVisibility(booking.isTransit() ? View.VISIBLE : View.GONE);
            cancelButton.setVisibility(booking.isTracking() ? View.VISIBLE : View.GONE);
            updateToolbarState(slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED);

            // Clears the ETA once the passenger is on board, since it only measures the time to
            // pickup.
            if (booking.isTransit()) {
                setEtaText(null);
            }

            // Picks the camera view. While tracking with a known driver, it frames the driver and
            // pickup. With no drop-off, it centres on pickup. Otherwise it frames pickup and
            // drop-off. Each uses zoom 14.
            if (shouldMoveCamera) {
                PointOfInterest pickUp = booking.getPickUp();
                PointOfInterest dropOff = booking.getDropOff();
                if (booking.isTracking() && driver != null && driver.getLatLng() != null) {
                    zoomToBounds(driver.getLatLng(), pickUp.getSafeLatLng(), 14.0F);
                } else if (dropOff == null) {
                    moveCamera(pickUp.getSafeLatLng(), 14.0F, true);
                } else {
                    zoomToBounds(pickUp.getSafeLatLng(), dropOff.getSafeLatLng(), 14.0F);
                }
            }
        }
    }

    /**
     * Called by PanelSlideListener: true when the panel collapsed and the driver summary header is
     * the one in view, false when the expanded details cover it.
     */
    void setDriverInfoPanel(boolean showOnSummary) {
        // INVISIBLE rather than GONE keeps the header's space in the layout while it is hidden.
        driverInfoView.setVisibility(showOnSummary ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Acts only on an expanded or anchored panel, and leaves a collapsed or hidden one alone.
     */
    private void collapsePanel() {
        if (slidingPanel != null && (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                || slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    private View badgeView;
    private int badgeCount;

    /**
     * Inflates the custom toolbar content and assigns drawerLayout, which findViews and
     * updateToolbarState both use.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        toolbar.setContentInsetsAbsolute(0, 0);
        LayoutInflater.from(this).inflate(R.layout.actionbar_tracking, toolbar);

        badgeView = toolbar.findViewById(R.id.badgeNumber);
        updateToolbarState(true);
    }

    /**
     * With the panel collapsed, the menu button shows, back is hidden and the drawer is unlocked.
     * When expanded, back shows, the menu hides and the drawer is locked closed so it cannot be
     * swiped open over the details. In transit, the title switches to the onboard text.
     */
    private void updateToolbarState(boolean isPanelCollapsed) {
        ((TextView) findViewById(R.id.tvTitle)).setText(
                booking != null && booking.isTransit() ? R.string.onboard_with : R.string.title_tracking);
        findViewById(R.id.ibBack).setVisibility(isPanelCollapsed ? View.GONE : View.VISIBLE);
        findViewById(R.id.ibMenu).setVisibility(isPanelCollapsed ? View.VISIBLE : View.GONE);
        badgeView.setVisibility(this.badgeCount > 0 ? View.VISIBLE : View.INVISIBLE);

        if (isPanelCollapsed) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Shows the driver-cancelled alert unless a fragment tagged TAG already exists. It is reached
     * from the cancel, no-show and abort branch of the status handler.
     */
    protected void getBookingDraft() {
        if (isActivityAlive() && getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.driver_cancelled_dialog_title).setPositiveButton(R.string.ok, null)
                    .setOnDismissListener(dismissListener)
                    .setMessage(R.string.driver_cancelled_dialog_message);
            builder.show();
        }
    }

    /**
     * Calls the setter only when the state actually changes, in both this and disableScrolling.
     */
    final void enableScrolling() {
        if (scrollView != null) {
            if (scrollView.isScrollingEnabled() != true) {
                scrollView.setScrollingEnabled(true);
            }
        }
    }

    final void disableScrolling() {
        if (scrollView != null) {
            if (scrollView.isScrollingEnabled() == true) {
                scrollView.setScrollingEnabled(false);
            }
        }
    }

    private LatLng getPickUpLatLng() {
        // Null before a booking is loaded; otherwise the pickup point's safe LatLng.
        return booking != null ? booking.getPickUp().getSafeLatLng() : null;
    }

    //region: Route Point Sync
    private RoutePointUploadTask routePointUploadTask;

    private void uploadRoutePoint(Context context, String bookingId, Driver driver) {
        // Sends the driver's current position as a route point stamped with the device clock. It
        // is skipped for a missing context, driver or booking id, and for a null or invalid
        // position.
        if (context == null || driver == null || TextUtils.isEmpty(bookingId)) {
            return;
        }

        LatLng latLng = driver.getLatLng();
        if (latLng != null && LocationUtils.isValidLatLng(latLng.latitude, latLng.longitude)) {

            RoutePoint routePoint = new RoutePoint();
            routePoint.setBookingId(bookingId);
            routePoint.setLatitude(latLng.latitude);
            routePoint.setLongitude(latLng.longitude);
            routePoint.setDateTime(System.currentTimeMillis());

            // Only the latest route point is uploaded
            if (routePointUploadTask != null) {
                routePointUploadTask.cancel(true);
            }
            routePointUploadTask = new RoutePointUploadTask(null, routePoint);
            routePointUploadTask.execute();
        }
    }
    //endregion

    private void openRateTrip() {
        // Opens the rating screen and finishes, so this screen closes when the trip completes or
        // the user taps arrived.
        RateTripActivity.start(this, booking.getBookingId());
        finish();
    }

    @Override
    protected Object createEventSubscriber() {
        // The returned object is what gets registered for bus events. It holds this activity only
        // weakly.
        return new TrackingEventHandler(this);
    }

    /**
     * Receives status, distance and tag-update events. Its fields last for the life of the handler
     * and carry the ETA and position state from one poll to the next.
     */
    private static final class TrackingEventHandler {

        /**
         * A weak reference, so a subscriber that outlives the activity does not keep it in memory.
         * Each event method re-reads it and stops when it has been cleared.
         */
        private final WeakReference<TrackingActivity> activityRef;
        /**
         * True until the first driver response, which forces the camera to move once.
         */
        private boolean initialUpdate = true;
        /**
         * The last driver position with good accuracy, used as the ETA target when the current
         * position is poor.
         */
        private LatLng lastDriverLatLng;
        /**
         * The last ETA shown, in seconds. It is the base for the countdown and for the unchanged
         * check.
         */
        private long lastEtaSeconds;
        private ETATracker etaTracker = new ETATracker();
        /**
         * Set when the ETA request used the cached position. The next distance result is then
         * counted down instead of being displayed.
         */
        private boolean usingCachedLocation = false;

        public TrackingEventHandler(TrackingActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @com.squareup.otto.Subscribe
        public void onGetDistance(SolraZoCalculateDistanceResponse response) {
            TrackingActivity trackingActivity = activityRef.get();

            if (trackingActivity != null && trackingActivity.isActivityAlive() && response != null
                    && trackingActivity.driver != null) {
                String className = response.getCallingClassName();

                // Distance responses whose calling class is not this screen's TAG are ignored.
                if (TAG.equalsIgnoreCase(className)) {
                    // Schedules the next delayed distance request first, so every handled response
                    // keeps the ETA loop running while the driver is picking up.
                    requestEtaUpdate(trackingActivity);

                    SolraZoCalculateDistanceResponse.CalculatedDistance calculatedDistance = response.getResult();
                    // With a 60000 ms ETA interval and a last ETA of 300 s, a missing, unchanged
                    // or cached-location result shows 240 s, which displays "4". The cached flag
                    // is cleared, so only one result is discounted for it.
                    if (calculatedDistance == null || isDistanceUnchanged(calculatedDistance) || usingCachedLocation) {
                        // Count down the previous ETA by one ETA interval
                        usingCachedLocation = false;
                        long secondsReduced = trackingActivity.etaFrequencyMs / 1000L;
                        updateEtaDisplay(trackingActivity, lastEtaSeconds - secondsReduced);
                    } else {
                        etaTracker.trackETAResult(response);
                        etaTracker.endEtaNode();
                        // A fresh result is shown only when both distance and time are present;
                        // otherwise it is recorded but the display keeps its old value.
                        if (calculatedDistance.getDistance() != null && calculatedDistance.getTime() != null) {
                            updateEtaDisplay(trackingActivity, calculatedDistance.getTime());
                        }
                    }
                }
            }
        }

        @com.squareup.otto.Subscribe
        public void onGetAssignedDriver(TrackDriverResponse response) {
            TrackingActivity trackingActivity = activityRef.get();
            if (trackingActivity != null && trackingActivity.isActivityAlive() && response != null) {
                if (trackingActivity.booking != null && response.getDriver() != null) {
                    trackingActivity.driver = response.getDriver();

                    // The first time a driver appears, its details are copied into the booking,
                    // saved and shown. Later responses only replace the driver object.
                    if (TextUtils.isEmpty(trackingActivity.booking.getDriverId())) {
                        trackingActivity.booking.setDriverId(trackingActivity.driver.getId());
                        trackingActivity.booking.setDriverName(trackingActivity.driver.getName());
                        trackingActivity.booking.setDriverPhoneNum(trackingActivity.driver.getPersonalPhoneNumber());
                        trackingActivity.booking.setDriverFleetName(trackingActivity.driver.getFleetName());
                        trackingActivity.booking.setDriverVirtualPhoneNumber(
                                trackingActivity.driver.getVirtualPhoneNumber());
                        trackingActivity.booking.setDriverPlateNum(trackingActivity.driver.getVehiclePlateNumber());
                        trackingActivity.booking.setDriverVehicleModel(trackingActivity.driver.getVehicleModel());

                        // Insert new driver details to local DB
                        BookingDao.getInstance().insert2(trackingActivity.booking);

                        // Populate driver details in tracking screen
                        trackingActivity.populateDriverDetails();
                    }

                    cacheDriverLocation(trackingActivity);
                    etaTracker.trackETASummary(response, trackingActivity.booking.getBookingId(),
                            trackingActivity.getPickUpLatLng());
                    etaTracker.trackDriverInfo(trackingActivity.driver);

                    // Only the first response after each resume requests a distance at once. After
                    // that the loop is kept going by requestEtaUpdate.
                    if (trackingActivity.shouldRequestDistanceNow && trackingActivity.trackingHandler != null) {
                        etaTracker.trackDriverLocationToCalculateETA(trackingActivity.driver.getLatLng());
                        trackingActivity.shouldRequestDistanceNow = false;
                        trackingActivity.trackingHandler.requestDistanceUpdateNow(trackingActivity.driver.getLatLng(),
                                trackingActivity.getPickUpLatLng());
                    }

                    BookingStateEnum currentBookingStatus = trackingActivity.booking.getState();
                    // A null driver state is treated as UNKNOWN, which matches no case below and
                    // leaves the booking state unchanged.
                    DriverStateEnum driverStateEnum = trackingActivity.driver.getState() == null
                            ? DriverStateEnum.UNKNOWN
                            : trackingActivity.driver.getState();
                    boolean isBookingCompleted = false;
                    // Driver states map onto booking states. PICKING_UP uploads a route point and
                    // then falls through, so it and the three awarded states all become
                    // PICKING_UP. DROPPING_OFF uploads a point and becomes DROPPING_OFF. COMPLETED
                    // stops ETA tracking and the location service and opens the rating screen.
                    // Cancel acknowledged, no-show and abort show the dialog and become
                    // CANCELLED_PASSENGER.
                    switch (driverStateEnum) {
                        case PICKING_UP:
                            trackingActivity.uploadRoutePoint(trackingActivity,
                                    trackingActivity.booking.getBookingId(), trackingActivity.driver);
                            // falls through
                        case AWARDED:
                        case ADVANCE_AWARDED:
                        case ADVANCEAWARDED:
                            trackingActivity.booking.setState(BookingStateEnum.PICKING_UP);
                            break;
                        case DROPPING_OFF:
                            trackingActivity.uploadRoutePoint(trackingActivity,
                                    trackingActivity.booking.getBookingId(), trackingActivity.driver);
                            trackingActivity.booking.setState(BookingStateEnum.DROPPING_OFF);
                            break;
                        case COMPLETED:
                            etaTracker.stopTracking();
                            isBookingCompleted = true;
                            trackingActivity.booking.setState(BookingStateEnum.COMPLETED);

                            // Stop the passenger location service
                            SendPaxLocService.stopService(trackingActivity, trackingActivity.booking);

                            trackingActivity.openRateTrip();
                            break;
                        case CANCELLED_ACK:
                        case PASSENGER_NO_SHOW:
                        case DRIVER_ABORT:
                            isBookingCompleted = true;
                            trackingActivity.getBookingDraft();
                            SendPaxLocService.stopService(trackingActivity, trackingActivity.booking);
                            trackingActivity.booking.setState(BookingStateEnum.CANCELLED_PASSENGER);
                            break;
                    }

                    // The booking is only written back when the switch changed its state.
                    if (currentBookingStatus != trackingActivity.booking.getState()) {
                        BookingDao.getInstance().insert2(trackingActivity.booking);
                    }

                    // Completed and cancelled bookings schedule no further poll, which ends the
                    // loop.
                    if (trackingActivity.trackingHandler != null && !isBookingCompleted) {
                        trackingActivity.trackingHandler.requestStatusUpdateDelayed();
                    }

                    trackingActivity.updateTrackingState(currentBookingStatus != trackingActivity.booking.getState()
                            || initialUpdate);
                    // The driver is never null at this point, so the flag is false after the first
                    // response. From then on, the camera only moves when the state changes.
                    initialUpdate = trackingActivity.driver == null;
                } else {
                    // With no driver yet, it just polls again after the usual interval.
                    if (trackingActivity.trackingHandler != null) {
                        trackingActivity.trackingHandler.requestStatusUpdateDelayed();
                    }
                }
            }
        }

        /**
         * True when the new time equals the last shown ETA. A null result or time gives false.
         */
        private boolean isDistanceUnchanged(SolraZoCalculateDistanceResponse.CalculatedDistance calculatedDistance) {
            return calculatedDistance != null && calculatedDistance.getTime() != null
                    && calculatedDistance.getTime().longValue() == lastEtaSeconds;
        }

        /**
         * Rounds up to whole minutes: 241 s is 4.02 minutes, which shows "5", while 0 or less
         * shows "-". A negative value is still stored, so later countdowns carry on from it.
         */
        private void updateEtaDisplay(TrackingActivity trackingActivity, long seconds) {
            lastEtaSeconds = seconds;

            double min = Math.ceil(seconds / 60.0);
            if (seconds <= 0) {
                trackingActivity.setEtaText("-");
            } else {
                trackingActivity.setEtaText(String.valueOf((int) min));
            }
            AnalyticsTracker.getInstance().etaUpdate(seconds, ++trackingActivity.etaUpdateCount);
        }

        /**
         * Only accurate positions update the cache, so it always holds the most recent good fix.
         */
        private void cacheDriverLocation(TrackingActivity trackingActivity) {
            if (trackingActivity.driver != null) {
                if (isDriverLocationAccurate(trackingActivity)) {
                    lastDriverLatLng = trackingActivity.driver.getLatLng();
                }
            }
        }

        /**
         * Runs only while the driver is PICKING_UP. It uses the current position if it is accurate
         * or nothing is cached; otherwise it uses the cached one and sets usingCachedLocation.
         */
        private void requestEtaUpdate(TrackingActivity trackingActivity) {
            if (trackingActivity.trackingHandler != null && trackingActivity.driver != null) {
                if (trackingActivity.driver.getState() == DriverStateEnum.PICKING_UP) {
                    // Fall back to the last accurate location when the current one is inaccurate
                    LatLng target;
                    if (isDriverLocationAccurate(trackingActivity) || lastDriverLatLng == null) {
                        target = trackingActivity.driver.getLatLng();
                    } else {
                        target = lastDriverLatLng;
                        usingCachedLocation = true;
                    }

                    etaTracker.trackDriverLocationToCalculateETA(target);
                    trackingActivity.trackingHandler.requestDistanceUpdateDelayed(target,
                            trackingActivity.getPickUpLatLng());
                }
            }
        }

        /**
         * Accuracy counts as good only when it is greater than 0 and at most 100. A null accuracy
         * becomes 0 and fails. For example, 35 passes and 150 fails.
         */
        private boolean isDriverLocationAccurate(TrackingActivity trackingActivity) {
            if (trackingActivity != null && trackingActivity.driver != null) {

                Double accuracy =
                        trackingActivity.driver.getAccuracy() == null ? 0.0 : trackingActivity.driver.getAccuracy();
                return 0 < accuracy && accuracy <= 100;
            }
            return false;
        }

        @com.squareup.otto.Subscribe
        public void onBookingTagUpdated(EditBookingTagResponse response) {
            TrackingActivity activity = activityRef.get();
            if (activity != null) {
                if (!response.isAuthorizationError() && response.isSuccess()) {
                    activity.refreshFareAddress();
                    BookingDao.getInstance().insert2(activity.booking);
                } else {
                    Toast.makeText(activity, R.string.error_try_again, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void refreshFareAddress() {
        fareAddressWidget.setupView(booking);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Code 100 is the request code given to the cancel confirm dialog in
                // cancelBooking.
                case 100:
                    // Triggered when user cancels booking.
                    SendPaxLocService.stopService(this, booking);
                    finish();
                    break;
                // Code 101 is the request code used by onTagClick. A missing group id extra
                // becomes 0.
                case 101:
                    int groupId = data.getIntExtra("EXTRA_GROUP_ID", 0);
                    String chosenTag =
                            data.getStringExtra("EXTRA_TAG");
                    String chosenTagCode =
                            data.getStringExtra("EXTRA_CODE");
                    String chosenTagDescription =
                            data.getStringExtra("EXTRA_DESCRIPTION");
                    booking.setExpenseTag(chosenTag);
                    // The "PERSONAL" tag clears the expense code and description, while any other
                    // tag keeps the chosen values.
                    booking.setExpenseCode(chosenTag.equals("PERSONAL") ? null : chosenTagCode);
                    booking.setExpenseDescription(
                            chosenTag.equals("PERSONAL") ? null : chosenTagDescription);
                    booking.setUserGroupId(groupId);
                    booking.setSendReceiptToConcur(TagRepositoryImpl.isConcurEnabled(this));
                    // The server reply comes back on the bus as an EditBookingTagResponse, handled
                    // by onBookingTagUpdated.
                    PassengerAPI.getInstance().editBookingTag(booking);
                    AnalyticsTracker.getInstance()
                            .updateBookingTag(booking.getBookingId(), "IN_TRANSIT",
                                    chosenTag, booking.getExpenseCode(), booking.getExpenseDescription(), this);
                    break;
            }
        }
    }

    @Override
    public void onTagClick() {
        final PassengerFeatureResponse passengerFeatureResponse =
                PassengerFeatureResponse.fromJsonString(PreferenceHelper.getPaxFeatureApiResponse(this));
        TagBookingActivity.start(this, 101, booking.getUserGroupId(), booking.getExpenseTag(),
                booking.getExpenseCode(),
                booking.getExpenseDescription(),
                passengerFeatureResponse != null && passengerFeatureResponse.isConcur(),
                !booking.isPaidByGroup());
    }

    @Override
    public void onChooseMethodClicked() {
        // unused
    }

    @Override
    public void onRetryClicked() {
        // unused
    }
}
