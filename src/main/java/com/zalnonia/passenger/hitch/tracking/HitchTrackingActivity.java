/*
 * Runs the passenger's live ride tracking screen: a map with the driver's position and ETA under a
 * sliding panel of driver details with call, text, share and cancel actions. onCreate takes the
 * booking from the launch intent or saved state, binds and fills the views, and sizes the map
 * padding to the panel. Each onResume creates a PollingHandler whose booking-status replies reach
 * TrackingEventHandler, the event subscriber. The first reply per resume starts distance polling,
 * and later state changes close this screen or move on to locating or rating. onPause stops
 * polling and clears the handler, so replies arriving afterwards schedule nothing.
 */
package com.zalnonia.passenger.hitch.tracking;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.facebook.AccessToken;
import com.google.android.gms.maps.model.LatLng;
import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.model.HitchBooking;
import com.solrazo.passenger.model.HitchBookingStateEnum;
import com.solrazo.passenger.model.HitchFaceBookFriend;
import com.solrazo.passenger.model.PointOfInterest;
import com.solrazo.passenger.preferences.ImageLoader;
import com.solrazo.passenger.preferences.LocationUtils;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.rest.GrabHitchAPI;
import com.solrazo.passenger.rest.model.hitch.HitchCancelBookingResponse;
import com.solrazo.passenger.rest.model.hitch.HitchGetBookingResponse;
import com.solrazo.passenger.rest.model.hitch.HitchMutualFriendResponse;
import com.solrazo.passenger.rest.model.hitch.HitchTrackingResponse;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalnonia.passenger.AbstractMapFragment;
import com.zalnonia.passenger.hitch.locate.HitchPassengerLocatingActivity;
import com.zalnonia.passenger.hitch.util.HitchDialogs;
import com.zalnonia.passenger.hitch.widget.HitchMutualFriendView;
import com.zalnonia.passenger.tracking.LockableScrollView;
import com.zalnonia.passenger.tracking.ShareTripDialogFragment;
import com.zalnonia.passenger.utils.SupportUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.lang.ref.WeakReference;
import java.util.List;

public class HitchTrackingActivity extends AbstractMapFragment implements View.OnClickListener {
    /**
     * The booking being tracked. It comes from the launch intent, is replaced by the saved copy on
     * recreation, and has its status overwritten by each status reply whose state differs, so the
     * saved copy carries the latest known state.
     */
    HitchBooking mBooking;
    /**
     * Scrolling content of the sliding panel; it starts shifted down by the panel height with
     * scrolling disabled, and enableScrolling and disableScrolling toggle it.
     */
    LockableScrollView rlTracking;
    View driverInfoView;
    private RoundedImageView expandedDriverPhotoView;
    private RoundedImageView expandedVehicleImageView;
    SlidingUpPanelLayout slidingPanel;
    Toolbar toolbar;

    private HitchFareAddressWidget hitchFareAddressWidget;
    private TextView driverVehicleModelView;
    private TextView plateNumberView;
    private TextView driverNameView;
    private TextView expandedModelView;
    private TextView expandedPlateNumberView;
    private TextView expandedNameView;
    private RoundedImageView driverPhotoView;
    private LinearLayout pickupRightLayout;
    private LinearLayout dropoffRightLayout;

    private View textDriverButton;
    private View callDriverButton;
    private View cancelButton;
    /**
     * Package-visible; showCancelDialog dismisses a showing one before creating the next.
     */
    AlertDialog cancelDialog;
    private AlertDialog grabPayDialog;
    private TextView grabPayView;
    private HitchMutualFriendView mutualFriendView;

    private static final String TAG = HitchTrackingActivity.class.getSimpleName();
    /**
     * Key shared by the launch extras and the saved instance state, so both restore paths read the
     * booking the same way.
     */
    private static final String ARG_booking = "mBooking";
    private static final String BUNDLE_KEY_PANEL_STATE = "panel_state";

    /**
     * Whether we still have to perform the initial update (distance and time + map)
     */
    private boolean needsInitialUpdate = true;

    /**
     * Created in onResume and set to null in onPause; the event handlers check it for null, so a
     * reply arriving while paused schedules no further request.
     */
    private PollingHandler pollingHandler;

    /**
     * Built with this activity and registered on the sliding panel in bindViews.
     */
    private SlidingUpPanelLayout.PanelSlideListener panelSlideListener = new HitchTrackingPanelListener(this);

    @Override
    protected String getScreenName() {
        return "HITCH_PAX_TRACKING";
    }

    /**
     * Starts tracking for a booking passed as a parcelable under ARG_booking; without that extra
     * onCreate backs out at once.
     */
    public static void launch(Activity context, HitchBooking booking) {
        Intent intent = new Intent(context, HitchTrackingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_booking, booking);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Same as launch but reports a result to the fragment; this screen sets RESULT_OK when left by
     * back, after a successful cancel, and when the booking turns out cancelled.
     */
    public static void launchForResult(Fragment fragment, HitchBooking booking, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), HitchTrackingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_booking, booking);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Default when nothing was saved; only an EXPANDED or ANCHORED saved state changes the
        // initial layout below.
        PanelState savedPanelState = PanelState.COLLAPSED;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hitch_tracking);

        initViews(savedInstanceState);

        Intent intent = getIntent();
        if (null == intent) {
            // With no intent slidingPanel is still unbound here, so onBackPressed takes its else
            // branch, sets RESULT_OK and leaves.
            onBackPressed();
        } else {
            Bundle args = intent.getExtras();
            if (null != args && args.containsKey(ARG_booking)) {
                mBooking = args.getParcelable(ARG_booking);
            }
            // A saved booking overrides the intent's, so a status learned from polling before
            // recreation is kept.
            if (null != savedInstanceState) {
                if (savedInstanceState.containsKey(ARG_booking)) {
                    mBooking = savedInstanceState.getParcelable(ARG_booking);
                }

                // Retrieve panel state
                if (savedInstanceState.containsKey(BUNDLE_KEY_PANEL_STATE)) {
                    String savedPanelStateString = savedInstanceState.getString(BUNDLE_KEY_PANEL_STATE, "");
                    if (!TextUtils.isEmpty(savedPanelStateString)) {
                        // The string was written by name() in onSaveInstanceState, so valueOf
                        // receives a valid constant name.
                        savedPanelState = PanelState.valueOf(savedPanelStateString);
                    }
                }
            }

            if (null == mBooking) {
                onBackPressed();
            } else {
                // Order matters: the toolbar and views must exist before populateViews fills them,
                // and the padding code below uses rlTracking and slidingPanel, which bindViews
                // assigns.
                setupToolbar();
                showErrorState(R.color.solrazo_green, R.drawable.map_error, mBooking.getBookingCode());
                bindViews();
                populateViews();

                // Set initial bottom padding for the map
                mapPaddingBottom = (int) getResources().getDimension(R.dimen.tracking_panel_height);
                // The panel content starts pushed down by the collapsed panel height, and the same
                // height pads the share button and error text so they sit above the collapsed
                // panel.
                rlTracking.setTranslationY(mapPaddingBottom);
                slidingPanel.setPanelHeight(mapPaddingBottom);
                findViewById(R.id.ibShareTrip).setPadding(0, 0, 0, mapPaddingBottom);
                errorText.setPadding(0, 0, 0, mapPaddingBottom);

                // Only the content offset follows the saved state; bindViews has already set the
                // panel itself to COLLAPSED.
                if (savedPanelState == PanelState.EXPANDED || savedPanelState == PanelState.ANCHORED) {
                    rlTracking.setTranslationY(0);
                }

                TypedValue typedValue = new TypedValue();
                // When the theme defines an action bar size, that height in pixels becomes the
                // map's top padding; otherwise mapPaddingTop keeps its inherited value.
                if (getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
                    mapPaddingTop = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
                }

                AccessToken token = AccessToken.getCurrentAccessToken();
                // The mutual-friend lookup needs both a driver id and a current AccessToken; the
                // reply arrives at TrackingEventHandler.getMutualFriend.
                if (!TextUtils.isEmpty(mBooking.getDriverId()) && null != token) {
                    GrabHitchAPI.getInstance().getMutualFriend(mBooking.getDriverId(), token.getToken());
                }

            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mBooking != null) {
            outState.putParcelable(ARG_booking, mBooking);
        }
        // Stored by enum name so onCreate can parse it back with valueOf.
        outState.putString(BUNDLE_KEY_PANEL_STATE, slidingPanel.getPanelState().name());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new handler is created on the first resume after each pause; startStatusUpdates sends
        // an immediate status request, and the first reply to it starts distance polling.
        if (pollingHandler == null) {
            pollingHandler = new PollingHandler(this, mBooking.getBookingCode());
        }
        pollingHandler.startStatusUpdates();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancel updating
        if (pollingHandler != null) {
            pollingHandler.stopUpdates();
            pollingHandler = null;
        }
        // Makes the next resume's first status reply restart distance polling and redraw the route
        // overview.
        needsInitialUpdate = true;
    }

    @Override
    protected void onStart() {
        // Logs a stop-tracking event each time the screen becomes visible, before the base onStart
        // runs.
        AnalyticsTracker.getInstance().stopTrackingDriver("passenger");
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Logs a tracking event with the booking code, or an empty code, whenever the screen stops
        // being visible.
        AnalyticsTracker.getInstance().trackingEvent("passenger", mBooking == null ? "" : mBooking.getBookingCode());
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an EXPANDED panel; an ANCHORED or collapsed panel lets the screen
        // close with RESULT_OK.
        if (slidingPanel != null && slidingPanel.getPanelState() == PanelState.EXPANDED) {
            collapsePanel();
        } else {
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Collapses an open panel before the base class handles the my-location tap.
        collapsePanel();
        return super.onMyLocationButtonClick();
    }

    @Override
    public void onErrorTapped() {

    }

    @Override
    public void onClick(View view) {
        // Ignores taps that arrive after the activity is no longer alive.
        if (!isActivityAlive()) {
            return;
        }
        switch (view.getId()) {
            case R.id.ibBack: {
                onBackPressed();
                break;
            }
            case R.id.ibShareTrip_menu:
            case R.id.ibShareTrip: {
                AnalyticsTracker.getInstance().shareButton("passenger", mBooking == null ? "" : mBooking.getBookingCode());
                showShareDialog();
                break;
            }
            case R.id.ibCallDriver:
            case R.id.ibExpandCallDriver: {
                AnalyticsTracker.getInstance().phoneButton("passenger", mBooking == null ? "" : mBooking.getBookingCode());
                callDriver();
                break;
            }

            case R.id.ibTextDriver:
            case R.id.ibExpandTextDriver: {
                AnalyticsTracker.getInstance().smsButton("passenger", mBooking == null ? "" : mBooking.getBookingCode());
                textDriver();
                break;
            }
            case R.id.hitch_tracking_grabpay: {
                showGrabPayNotice();
                break;
            }
            case R.id.btnCancelBooking: {
                // Logs the cancel-button and stop-tracking events before the reason dialog opens.
                AnalyticsTracker.getInstance().cancelBookingButton("passenger", mBooking == null ? "" : mBooking.getBookingCode());
                AnalyticsTracker.getInstance().stopTrackingDriver("passenger");
                showCancelDialog();
                break;
            }
            default:
                // The map's own views (my-location button, error layer) are handled by the base.
                super.onClick(view);
                break;
        }
    }

    private void showShareDialog() {
        // Sharing needs both a booking code and a plate number; otherwise the tap does nothing.
        if (null != mBooking && !TextUtils.isEmpty(mBooking.getBookingCode()) &&
                !TextUtils.isEmpty(mBooking.getDriverVehiclePlateNumber())) {
            ShareTripDialogFragment shareTripDialogFragment = ShareTripDialogFragment.newInstance(mBooking.getBookingCode(), mBooking.getDriverVehiclePlateNumber());
            // The dialog fragment is added under its own TAG without a back-stack entry.
            getSupportFragmentManager().beginTransaction().add(shareTripDialogFragment, ShareTripDialogFragment.TAG).commit();
        }
    }

    private void showGrabPayNotice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.dialog_hitch_grabpay_notice, null);

        final TextView grabPayNote = (TextView) layout.findViewById(R.id.hitch_tracking_grabpay_note);
        grabPayNote.setText(R.string.hitch_tracking_grabpay_note_passenger);

        builder.setView(layout);
        builder.setCancelable(true);
        // Dismissing the previous notice before the field is replaced keeps at most one notice on
        // screen and leaves no showing dialog without a reference.
        if (grabPayDialog != null) {
            grabPayDialog.dismiss();
        }
        grabPayDialog = builder.create();
        grabPayDialog.setCanceledOnTouchOutside(true);
        // A transparent window background leaves only the inflated layout's own drawing visible.
        grabPayDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        grabPayDialog.show();
    }

    private void showCancelDialog() {
        // Needs a live activity and a booking; the dialog only opens when no fragment is
        // registered under this class's TAG.
        if (!isActivityAlive() || mBooking == null) {
            return;
        }

        if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            if (cancelDialog != null && cancelDialog.isShowing()) {
                cancelDialog.dismiss();
            }

            // Reasons come from the string array resource, and the chosen option goes to a
            // HitchCancelReasonListener built with this activity.
            cancelDialog = HitchDialogs.createChoiceDialog(this,
                    getResources().getStringArray(R.array.hitch_passenger_cancel_booking_reasons),
                    new HitchCancelReasonListener(this));
            cancelDialog.show();
        }
    }

    private void callDriver() {
        // Does nothing when the booking has no driver phone.
        if (null != mBooking && !TextUtils.isEmpty(mBooking.getDriverPhone())) {
            SupportUtils.dialPhone(this, mBooking.getDriverPhone());
        }
    }

    private void textDriver() {
        if (null != mBooking && !TextUtils.isEmpty(mBooking.getDriverPhone())) {
            // An sms: URI with the driver's number opens a messaging app addressed to the driver.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", mBooking.getDriverPhone(), null));
            startActivity(intent);
        }
    }

    /**
     * Looks up the panel and driver views and wires their clicks to onClick; later code such as
     * populateViews and the event handlers assumes these fields are set.
     */
    private void bindViews() {
        textDriverButton = findViewById(R.id.ibTextDriver);
        callDriverButton = findViewById(R.id.ibCallDriver);
        cancelButton = findViewById(R.id.btnCancelBooking);

        driverVehicleModelView = (TextView) findViewById(R.id.tvDriverVehicleModel);
        plateNumberView = (TextView) findViewById(R.id.tvDriverPlateNumber);
        driverNameView = (TextView) findViewById(R.id.tvDriverName);

        expandedPlateNumberView = (TextView) findViewById(R.id.tvExpandedPlateNumber);
        expandedModelView = (TextView) findViewById(R.id.tvExpandedModel);
        expandedNameView = (TextView) findViewById(R.id.tvExpandedName);
        rlTracking = (LockableScrollView) findViewById(R.id.lScrollView);
        driverInfoView = findViewById(R.id.rlDriverInfo);
        pickupRightLayout = (LinearLayout) findViewById(R.id.hitch_tracking_pickup_right);
        dropoffRightLayout = (LinearLayout) findViewById(R.id.hitch_tracking_dropoff_right);
        grabPayView = (TextView) findViewById(R.id.hitch_tracking_grabpay);
        hitchFareAddressWidget = (HitchFareAddressWidget) findViewById(R.id.fareAddress);
        driverPhotoView = (RoundedImageView) findViewById(R.id.civDriverPhoto);
        expandedDriverPhotoView = (RoundedImageView) findViewById(R.id.civExpandedDriverImage);
        expandedVehicleImageView = (RoundedImageView) findViewById(R.id.civExpandedDriverVehicleImage);
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.slidingUpPanel);

        // The panel starts collapsed with scrolling disabled here, whatever state was saved.
        slidingPanel.setPanelState(PanelState.COLLAPSED);
        slidingPanel.addPanelSlideListener(panelSlideListener);
        disableScrolling();

        mutualFriendView = (HitchMutualFriendView) findViewById(R.id.hitch_mutual_friend_view);

        textDriverButton.setOnClickListener(this);
        callDriverButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        grabPayView.setOnClickListener(this);

        findViewById(R.id.ibExpandCallDriver).setOnClickListener(this);
        findViewById(R.id.ibExpandTextDriver).setOnClickListener(this);

        findViewById(R.id.ibShareTrip).setOnClickListener(this);
        findViewById(R.id.ibShareTrip_menu).setOnClickListener(this);
        findViewById(R.id.ibBack).setOnClickListener(this);
    }

    /**
     * Fills the map markers and driver details from mBooking; the pickup is required while the
     * drop-off is optional. The pickup and drop-off side layouts and the cancel button follow the
     * stored state, the cancel button showing only while picking up.
     */
    private void populateViews() {
        if (null != mBooking) {
            setPickupLocation(mBooking.getPickUp().getLatLng());
            if (null != mBooking.getDropOff()) {
                setDropoffLocation(mBooking.getDropOff().getLatLng());
            }

            hitchFareAddressWidget.bindBooking(mBooking, false);

            // show car model with a trailing bar
            expandedModelView.setText(mBooking.getDriverVehicleModel() + " | ");
            expandedPlateNumberView.setText(mBooking.getDriverVehiclePlateNumber());
            plateNumberView.setText(mBooking.getDriverVehiclePlateNumber());
            driverVehicleModelView.setText(mBooking.getDriverVehicleModel());
            driverNameView.setText(mBooking.getDriverName());
            expandedNameView.setText(mBooking.getDriverName());

            // Both driver photo views load the same avatar URL; with no avatar they are left
            // untouched.
            if (!TextUtils.isEmpty(mBooking.getDriverAvatar())) {
                ImageLoader.getPicasso(this).load(mBooking.getDriverAvatar()).fit()
                        .placeholder(R.drawable.ic_default_driver).into(driverPhotoView);

                ImageLoader.getPicasso(this).load(mBooking.getDriverAvatar()).fit()
                        .placeholder(R.drawable.ic_default_driver).into(expandedDriverPhotoView);
            }

            // The vehicle photo shows the driver placeholder while it loads.
            if (!TextUtils.isEmpty(mBooking.getDriverVehicleAvatar())) {
                ImageLoader.getPicasso(this).load(mBooking.getDriverVehicleAvatar()).fit()
                        .placeholder(R.drawable.ic_default_driver).into(expandedVehicleImageView);
            }

            pickupRightLayout.setVisibility(mBooking.isInPickingUp() ? View.VISIBLE : View.GONE);
            dropoffRightLayout.setVisibility(mBooking.isInTrasit() ? View.VISIBLE : View.GONE);
            cancelButton.setVisibility(mBooking.isInPickingUp() ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Places the driver marker, passing true only in PICKING_UP, then picks the camera: with a
     * driver position it fits driver and pickup while picking up, or driver and drop-off in
     * transit; otherwise it centres the pickup at 14.0F when there is no drop-off, else fits
     * pickup and drop-off. Example: refreshMap(null) on a booking with a drop-off fits pickup and
     * drop-off; without one it centres the pickup.
     */
    private void refreshMap(LatLng driverLatLng) {
        Logger.debug(TAG, "refreshUI:" + driverLatLng);
        if (!isActivityAlive() || mBooking == null) {
            return;
        }

        if (driverLatLng != null) {
            setSingleDriverLocation(driverLatLng, mBooking.getBookingStatus() == HitchBookingStateEnum.PICKING_UP);
        }

        PointOfInterest pickUpPoint = mBooking.getPickUp();
        PointOfInterest dropOffPoint = mBooking.getDropOff();

        if (mBooking.isInPickingUp() && driverLatLng!= null) {
            zoomToBounds(driverLatLng, pickUpPoint.getSafeLatLng(),
                    14.0F);
        } else if (mBooking.isInTrasit() && driverLatLng!= null && dropOffPoint != null) {
            zoomToBounds(driverLatLng, dropOffPoint.getSafeLatLng(),
                    14.0F);
        } else if (dropOffPoint == null) {
            moveCamera(pickUpPoint.getSafeLatLng(), 14.0F, true);
        } else {
            zoomToBounds(pickUpPoint.getSafeLatLng(), dropOffPoint.getSafeLatLng(),
                    14.0F);
        }
    }


    private void collapsePanel() {
        // Collapses only from EXPANDED or ANCHORED, and does nothing before the panel is bound.
        if (slidingPanel != null &&
                (slidingPanel.getPanelState() == PanelState.EXPANDED ||
                        slidingPanel.getPanelState() == PanelState.ANCHORED)) {
            slidingPanel.setPanelState(PanelState.COLLAPSED);
        }
    }

    private void showMutualFriends(List<HitchFaceBookFriend> friendList) {
        // A null or empty list leaves the mutual-friend view in whatever visibility it already
        // had.
        if (friendList != null && friendList.size() > 0) {
            if (mutualFriendView != null) {
                mutualFriendView.setVisibility(View.VISIBLE);
                mutualFriendView.setFriend(friendList);
            }
        }
    }

    /**
     * Receives the REST replies as bus events; being static and holding the activity weakly, it
     * does not keep a destroyed activity in memory, and each handler returns early when the
     * activity is gone or no longer alive.
     */
    private static final class TrackingEventHandler {

        private final WeakReference<HitchTrackingActivity> activityRef;

        public TrackingEventHandler(HitchTrackingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * get distance and time response, update the ETA and the map
         *
         * @param response
         */
        @Subscribe
        public void onTrackingDriver(HitchTrackingResponse response) {
            HitchTrackingActivity activity = activityRef.get();
            if (null != activity && activity.isActivityAlive() && response != null) {
                // The next distance request is scheduled before success is checked, so a failed or
                // invalid reply still keeps the 60-second poll going while polling is active.
                if (activity.pollingHandler != null) {
                    activity.pollingHandler.scheduleDistanceUpdateDelayed();
                }

                Logger.debug(TAG, "tracking response, lat:" + response.getLat() + ",lon:" + response.getLon() + ",eta:" + response.getEta());

                // Only a valid position other than 0,0 is used, in any hemisphere. Otherwise the ETA
                // and map stay unchanged.
                if (response.isSuccess() && LocationUtils.isValidLatLng(response.getLat(), response.getLon())) {
                    showEta(activity, response.getEta());
                    activity.refreshMap(new LatLng(response.getLat(), response.getLon()));
                }
            }
        }

        @Subscribe
        public void onCancelBooking(HitchCancelBookingResponse response) {
            HitchTrackingActivity activity = activityRef.get();
            if (null != activity && activity.isActivityAlive() && response != null) {
                activity.dismissProgressDialog();
                // Success logs an event, returns RESULT_OK and closes the screen, with the toast
                // shown after finish is requested; an authorization failure or any other failure
                // only shows a message and leaves tracking running.
                if (response.isSuccess()) {
                    AnalyticsTracker.getInstance().driverShareEvent("passenger", activity.mBooking == null ? "" : activity.mBooking.getBookingCode());
                    activity.setResult(RESULT_OK);
                    activity.finish();
                    // show toast
                    Toast.makeText(activity, R.string.booking_cancelled, Toast.LENGTH_LONG).show();
                } else if (response.isAuthorizationError()) {
                    Toast.makeText(activity, activity.getString(R.string.hitch_authentication_failed), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, "Cancel booking failed", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Subscribe
        public void onGetBooking(HitchGetBookingResponse response) {
            HitchTrackingActivity activity = activityRef.get();
            if (null != activity && activity.isActivityAlive() && response != null) {
                // With no stored booking the reply is ignored, but polling is kept going.
                if (activity.mBooking == null) {
                    if (activity.pollingHandler != null) {
                        activity.pollingHandler.scheduleStatusUpdateDelayed();
                    }
                    return;
                }

                // Runs on the first reply after each resume: distance polling starts immediately
                // and the whole route is shown before any driver position is known.
                if (activity.needsInitialUpdate && activity.pollingHandler != null) {
                    // Current booking status is now known, perform initial update of distance and time and the map
                    activity.needsInitialUpdate = false;
                    activity.pollingHandler.startDistanceUpdates();
                    activity.refreshMap(null); // open to all map first
                }

                HitchBooking booking = response.getBooking();
                if (null != booking) {
                    HitchBookingStateEnum currentStateEnum = booking.getBookingStatus();
                    // UNALLOCATED closes without a result, WAITING hands over to the locating
                    // screen, cancelled states close with RESULT_OK, PICKING_UP and DROPPING_OFF
                    // update the panel and title, and COMPLETED or PAYING go to rating; other
                    // states change nothing.
                    switch (currentStateEnum) {
                        case UNALLOCATED:
                            activity.finish();
                            break;
                        case WAITING:
                            // The locating screen gets the booking code and pickup time from the
                            // fresh reply rather than from the stored booking.
                            HitchPassengerLocatingActivity.start2(activity, booking.getBookingCode(), booking.getPickUpTime());
                            activity.finish();
                            break;
                        case CANCELLED_PASSENGER:
                        case CANCELLED_DRIVER:
                        case CANCELLED_OPERATOR:
                            Toast.makeText(activity, activity.getText(R.string.hitch_cancel_booking),
                                    Toast.LENGTH_SHORT).show();
                            activity.setResult(RESULT_OK);
                            activity.finish();
                            break;
                        case PICKING_UP:
                            activity.cancelButton.setVisibility(View.VISIBLE);
                            activity.pickupRightLayout.setVisibility(booking.isInPickingUp() ? View.VISIBLE : View.GONE);
                            activity.dropoffRightLayout.setVisibility(booking.isInTrasit() ? View.VISIBLE : View.GONE);
                            // updateTitle receives whether the panel is collapsed, so the menu
                            // share icon stays hidden while collapsed.
                            activity.updateTitle(activity.slidingPanel.getPanelState() == PanelState.COLLAPSED);
                            break;
                        case DROPPING_OFF:
                            activity.cancelButton.setVisibility(View.GONE);
                            activity.pickupRightLayout.setVisibility(booking.isInPickingUp() ? View.VISIBLE : View.GONE);
                            activity.dropoffRightLayout.setVisibility(booking.isInTrasit() ? View.VISIBLE : View.GONE);
                            activity.updateTitle(activity.slidingPanel.getPanelState() == PanelState.COLLAPSED);
                            break;
                        case COMPLETED:
                        case PAYING:
                            activity.navigateToRating();
                            break;
                        default:
                            break;
                    }

                    // The stored booking takes the new status only after the switch; later
                    // refreshMap, updateTitle and saved-state calls read it from there.
                    if (currentStateEnum != activity.mBooking.getBookingStatus()) {
                        activity.mBooking.setBookingStatusEnum(currentStateEnum);
                    }
                }

                // A reply without a booking, such as a failed request, still schedules the next poll.
                if (activity.pollingHandler != null) {
                    // Finishing above does not stop this; onPause, which follows finish, removes
                    // the queued request.
                    activity.pollingHandler.scheduleStatusUpdateDelayed();
                }
            }
        }

        @Subscribe
        public void getMutualFriend(HitchMutualFriendResponse response) {
            HitchTrackingActivity activity = activityRef.get();
            if (null != activity && activity.isActivityAlive() && response != null) {
                // Only a successful reply with at least one friend reaches the view.
                if (response.isSuccess() && response.getFriends() != null &&
                        response.getFriends().size() > 0) {
                    activity.showMutualFriends(response.getFriends());
                }
            }
        }

        private void showEta(HitchTrackingActivity activity, double etaInSeconds) {
            Logger.info(TAG, "displayETA:" + etaInSeconds);
            // Rounds seconds up to whole minutes: 61 s gives ceil(1.02) = 2, 60 s gives 1 and 1 s
            // gives 1, while zero or a negative ETA shows "-".
            double etaInMins = Math.ceil(etaInSeconds / 60);

            if (etaInSeconds <= 0) {
                activity.setEtaText("-");
            } else {
                activity.setEtaText(String.valueOf((int) etaInMins));
            }
        }
    }

    /**
     * update title and share icon
     *
     * @param initialize
     */
    void updateTitle(boolean initialize) {
        ((TextView) findViewById(R.id.tvTitle)).setText(mBooking != null && mBooking.isInTrasit() ?
                R.string.onboard_with : R.string.title_tracking);
        // Passing true hides the menu share icon while keeping its space, false shows it; the
        // title above shows the onboard text only when the stored booking is in transit.
        findViewById(R.id.ibShareTrip_menu).setVisibility(initialize? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Inflates the custom action bar layout into the toolbar with zero content insets, then sets
     * the title with the menu share icon hidden.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tracking_toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        LayoutInflater.from(this).inflate(R.layout.actionbar_hitch_tracking, toolbar);
        updateTitle(true);
    }

    /**
     * Package-visible scroll toggles for the panel content; each is a no-op before bindViews or
     * when already in the requested state.
     */
    final void enableScrolling() {
        if (null != rlTracking && !rlTracking.isScrollingEnabled()) {
            rlTracking.setScrollingEnabled(true);
        }
    }

    final void disableScrolling() {
        if (null != rlTracking && rlTracking.isScrollingEnabled()) {
            rlTracking.setScrollingEnabled(false);
        }
    }

    /**
     * Opens the rating screen with the stored booking and closes tracking without setting a
     * result.
     */
    private void navigateToRating() {
        HitchPassengerTripRatedActivity.start(this, mBooking);
        finish();
    }

    /**
     * Each call builds a new subscriber that holds this activity only weakly.
     */
    @Override
    protected Object createEventSubscriber() {
        return new TrackingEventHandler(this);
    }
}
