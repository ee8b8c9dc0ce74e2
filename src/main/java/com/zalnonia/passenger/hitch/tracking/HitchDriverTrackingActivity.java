package com.zalnonia.passenger.hitch.tracking;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.facebook.AccessToken;
import com.google.android.gms.maps.model.LatLng;
import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.location.LocationProvider;
import com.solrazo.passenger.preferences.ImageLoader;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.model.HitchBooking;
import com.solrazo.passenger.model.HitchBookingStateEnum;
import com.solrazo.passenger.model.HitchFaceBookFriend;
import com.solrazo.passenger.model.PointOfInterest;
import com.solrazo.passenger.rest.GrabHitchAPI;
import com.solrazo.passenger.rest.model.hitch.HitchCancelBookingResponse;
import com.solrazo.passenger.rest.model.hitch.HitchGetBookingResponse;
import com.solrazo.passenger.rest.model.hitch.HitchIamHereResponse;
import com.solrazo.passenger.rest.model.hitch.HitchMutualFriendResponse;
import com.solrazo.passenger.rest.model.hitch.HitchSendDropOffResponse;
import com.solrazo.passenger.rest.model.hitch.HitchSendPickUpResponse;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalnonia.passenger.AbstractMapFragment;
import com.zalnonia.passenger.hitch.service.HitchSendUserLocService;
import com.zalnonia.passenger.hitch.util.HitchDialogs;
import com.zalnonia.passenger.hitch.widget.HitchMutualFriendView;
import com.zalnonia.passenger.tracking.LockableScrollView;
import com.zalnonia.passenger.tracking.ShareTripDialogFragment;
import com.zalnonia.passenger.utils.SupportUtils;
import com.zalnonia.passenger.utils.UiUtils;
import com.zalnonia.passenger.widget.ScrollingTextView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;
import java.util.List;

public class HitchDriverTrackingActivity extends AbstractMapFragment implements View.OnClickListener {
    private static final String TAG = HitchDriverTrackingActivity.class.getSimpleName();
    private Toolbar toolbar;

    private TextView passengerNameText;
    private TextView passengerCountText;
    private Button operateButton;
    private Button cancelButton;
    private RoundedImageView passengerAvatar;
    private RoundedImageView passengerInfoAvatar;

    LinearLayout driverInfoLayout;
    private ScrollingTextView pickupAddressText;
    private ScrollingTextView pickupAddressDetailText;
    private TextView addressTagText;
    private HitchFareAddressWidget fareAddressWidget;

    private TextView notesText;

    private LinearLayout pickupRightLayout;
    private LinearLayout dropoffRightLayout;

    private TextView currencyText;
    private TextView fareText;
    private TextView grabPayText;

    private HitchMutualFriendView mutualFriendView;
    LockableScrollView scrollView;
    SlidingUpPanelLayout slidingPanel;

    AlertDialog cancelDialog;

    /**
     * The one booking this screen shows. It is read in onCreate, its status is overwritten by the
     * response handlers, and it is saved in onSaveInstanceState under "hitch_booking".
     */
    HitchBooking booking;
    /**
     * Exists only between onResume and onPause. onGetBooking re-arms it only while it is non-null,
     * so clearing it in onPause also ends that chain of rescheduling.
     */
    private PollingHandler bookingPoller;
    /**
     * Kept so that a second tap on the payment label first dismisses the earlier notice instead of
     * stacking another one.
     */
    private AlertDialog grabPayDialog;

    private SlidingUpPanelLayout.PanelSlideListener panelSlideListener = new HitchDriverPanelListener(this);

    /**
     * The caller gets the final booking status back through onActivityResult with this
     * requestCode, as an extra named "booking_status" (see finishWithResult).
     */
    public static void start(Activity activity, HitchBooking booking, int requestCode) {
        Intent startIntent = createIntent(activity, booking);
        activity.startActivityForResult(startIntent, requestCode);
    }

    private static Intent createIntent(Activity activity, HitchBooking booking) {
        Intent startIntent = new Intent(activity, HitchDriverTrackingActivity.class);
        Bundle data = new Bundle();
        // The key "mBooking" must match the one onCreate reads, or the screen finishes at once
        // because booking stays null.
        data.putParcelable("mBooking", booking);
        startIntent.putExtras(data);
        return startIntent;
    }

    @Override
    protected String getScreenName() {
        return "HITCH_DRIVER_TRACKING";
    }

    @Override
    protected Object createEventSubscriber() {
        return new BookingEventHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Defaults to collapsed; it changes only when a saved "panel_state" name is restored
        // below.
        SlidingUpPanelLayout.PanelState panelState = SlidingUpPanelLayout.PanelState.COLLAPSED;

        // The toolbar and panel views must be bound before they are used below. The calls to
        // getBooking and getDropOffPoint do that binding, despite their names.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hitch_driver_tracking);
        initViews(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            // onBackPressed would only collapse the panel here (slidingPanel is not bound yet).
            finish();
            return;
        }
        final Bundle extras = intent.getExtras();

        if (extras != null && extras.containsKey("mBooking")) {
            booking = extras.getParcelable("mBooking");
        }

        // The saved copy wins over the intent extra because it carries status changes made on this
        // screen, such as a pick-up that has already been sent.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("hitch_booking")) {
                booking = savedInstanceState.getParcelable("hitch_booking");
            }
            if (savedInstanceState.containsKey("panel_state")) {
                String sState = savedInstanceState.getString("panel_state", "");
                if (!TextUtils.isEmpty(sState)) {
                    // Reverses onSaveInstanceState, which stores the enum's name(); for example
                    // "EXPANDED" maps back to PanelState.EXPANDED.
                    panelState = SlidingUpPanelLayout.PanelState.valueOf(sState);
                }
            }
        }

        if (booking == null) {
            finish();
            return;
        }
        // The driver's location goes to the server until the ride is over (see onDestroy).
        HitchSendUserLocService.startTracking(this);

        // Inflates the custom toolbar layout; it does not fetch any booking data.
        getBooking();

        showErrorState(R.color.solrazo_green, R.drawable.map_error, booking.getBookingCode());
        // Binds every panel view and sets this activity as the click listener; scrollView and
        // slidingPanel are used right after this, so it must run first.
        getDropOffPoint();

        // The collapsed panel height drives four things: the starting offset of the detail list,
        // the panel peek height, and the bottom padding of the share button and the error text.
        mapPaddingBottom = (int) getResources().getDimension(R.dimen.hitch_driver_tracking_panel_height);
        scrollView.setTranslationY(mapPaddingBottom);
        slidingPanel.setPanelHeight(mapPaddingBottom);
        slidingPanel.addPanelSlideListener(panelSlideListener);

        // A panel restored as open must show its content at once, so the offset that hides the
        // list below the peek height is removed.
        if (panelState == SlidingUpPanelLayout.PanelState.EXPANDED || panelState == SlidingUpPanelLayout.PanelState.ANCHORED) {
            scrollView.setTranslationY(0);
        }

        findViewById(R.id.hitch_driver_share_imagebutton).setPadding(0, 0, 0, mapPaddingBottom);
        errorText.setPadding(0, 0, 0, mapPaddingBottom);

        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true))
        {
            // Top map padding is the theme's action bar height plus 150dp. For example, a 56dp bar
            // gives 206dp, converted to pixels. If the attribute does not resolve, mapPaddingTop
            // keeps its inherited value.
            mapPaddingTop = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            mapPaddingTop += UiUtils.dpToPx(150, getResources().getDisplayMetrics());
        }

        // Runs after the views are bound. It may call finish() if the booking is in a state this
        // screen does not handle.
        bindBookingDetails();

        // get passenger's mutual friend
        AccessToken currentToken = AccessToken.getCurrentAccessToken();
        // Asked only when the booking has a passenger id and a current access token exists. The
        // reply arrives in BookingEventHandler.getMutualFriend.
        if (!TextUtils.isEmpty(booking.getPassengerId()) && currentToken != null) {
            GrabHitchAPI.getInstance().getMutualFriend(booking.getPassengerId(), currentToken.getToken());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (booking != null) {
            outState.putParcelable("hitch_booking", booking);
        }
        // slidingPanel is bound in onCreate before any state can be saved; the name written here
        // is parsed back with valueOf in onCreate.
        outState.putString("panel_state", slidingPanel.getPanelState().name());
        super.onSaveInstanceState(outState);
    }

    /**
     * Only sets up the toolbar: it removes the content insets so the inflated action bar layout
     * fills the toolbar's full width.
     */
    private void getBooking() {
        toolbar = (Toolbar) findViewById(R.id.tracking_toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);

        LayoutInflater.from(this).inflate(R.layout.actionbar_hitch_driver_tracking, toolbar);
    }

    /**
     * Only binds views and click listeners. Every clickable id registered here must have a
     * matching case in onClick, or its taps do nothing.
     */
    private void getDropOffPoint() {
        scrollView = (LockableScrollView) findViewById(R.id.hitch_booking_detail_scrollview);

        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.hitch_driver_slidingUpPanel);

        driverInfoLayout = (LinearLayout) findViewById(R.id.hitch_booking_detail_driver_info_layout);
        pickupRightLayout = (LinearLayout) findViewById(R.id.hitch_tracking_pickup_right);
        dropoffRightLayout = (LinearLayout) findViewById(R.id.hitch_tracking_dropoff_right);

        currencyText = (TextView) findViewById(R.id.hitch_tracking_booking_detail_currency);
        fareText = (TextView) findViewById(R.id.hitch_tracking_booking_detail_fare);
        grabPayText = (TextView) findViewById(R.id.hitch_tracking_booking_detail_grabpay);

        pickupAddressText = (ScrollingTextView) findViewById(R.id.hitch_driver_tracking_addr_textview);
        pickupAddressDetailText = (ScrollingTextView) findViewById(R.id.hitch_driver_tracking_addr_detail_textview);
        addressTagText = (TextView) findViewById(R.id.hitch_driver_tracking_addr_tag_textview);

        notesText = (TextView) findViewById(R.id.hitch_driver_tracking_note_textview);

        passengerNameText = (TextView) findViewById(R.id.hitch_passenger_booking_detail_name_textview);
        passengerCountText = (TextView) findViewById(R.id.hitch_passenger_booking_detail_count_textview);

        operateButton = (Button) findViewById(R.id.hitch_passenger_booking_operate_button);
        cancelButton = (Button) findViewById(R.id.hitch_passenger_booking_detail_cancel_button);
        passengerAvatar = (RoundedImageView) findViewById(R.id.hitch_passenger_booking_detail_header_imageview);
        passengerInfoAvatar = (RoundedImageView) findViewById(R.id.hitch_passenger_booking_detail_info_header_imageview);
        fareAddressWidget = (HitchFareAddressWidget) findViewById(R.id.fareAddress);

        mutualFriendView = (HitchMutualFriendView) findViewById(R.id.hitch_mutual_friend_view);

        cancelButton.setOnClickListener(this);
        operateButton.setOnClickListener(this);
        grabPayText.setOnClickListener(this);
        findViewById(R.id.hitch_tracking_booking_detail_call).setOnClickListener(this);
        findViewById(R.id.hitch_passenger_booking_detail_info_call_imageview).setOnClickListener(this);
        findViewById(R.id.hitch_tracking_booking_detail_sms).setOnClickListener(this);
        findViewById(R.id.hitch_passenger_booking_detail_info_sms_imageview).setOnClickListener(this);
        findViewById(R.id.hitch_driver_share_imagebutton).setOnClickListener(this);
        findViewById(R.id.ibShareTrip_menu).setOnClickListener(this);
        findViewById(R.id.hitch_driver_tracking_navigation_imageview).setOnClickListener(this);
        findViewById(R.id.ibBack).setOnClickListener(this);
    }

    /**
     * Fills the panel from the booking, picks the views for the current status, places the map
     * markers, and sets whether the action button is enabled. A missing pick-up or drop-off point
     * gives empty address text and no marker.
     */
    private void bindBookingDetails() {
        if (booking != null) {
            PointOfInterest pickup = booking.getPickUp();

            addressTagText.setText(getString(R.string.hitch_start_point));
            pickupAddressText.setText(pickup == null ? "" : pickup.getAddress());
            pickupAddressDetailText.setText(pickup == null ? "" : pickup.getFullAddress());

            String note = booking.getBookingNotes();
            // An empty or null note shows the "none" text instead of a blank line.
            notesText.setText(TextUtils.isEmpty(note) ? getString(R.string.hitch_note_none) : note);


            passengerNameText.setText(booking.getPassengerName());

            // For example, a count of 2 gives "2 " followed by the localized passenger word; both
            // name views share this string.
            String passengerStr = String.valueOf(booking.getPassengerCount()) + " " +
                    getString(R.string.hitch_passenger);
            passengerCountText.setText(passengerStr);

            // bind passenger info widget
            TextView passengerInfoName = (TextView) findViewById(R.id.hitch_passenger_booking_detail_info_name_textview);
            passengerInfoName.setText(booking.getPassengerName());
            TextView passengerInfoCount = (TextView) findViewById(R.id.hitch_passenger_booking_detail_info_passenger_count_textview);
            passengerInfoCount.setText(passengerStr);
            // booking fare
            fareText.setText(booking.getFormattedDriverIncome());
            currencyText.setText(booking.getBookingCurrencySymbol());

            fareAddressWidget.bindBooking(booking, true);

            // The same avatar URL is loaded twice, once into the header and once into the info
            // card, with the default driver icon shown until each load finishes.
            ImageLoader.getPicasso(this)
                    .load(booking.getPassengerAvatar())
                    .placeholder(R.drawable.ic_default_driver)
                    .into(passengerAvatar);
            ImageLoader.getPicasso(this)
                    .load(booking.getPassengerAvatar())
                    .placeholder(R.drawable.ic_default_driver)
                    .into(passengerInfoAvatar);

            updateStatusViews();

            updatePickUpButton();

            // The last known fix may be null before the first location arrives; the driver marker
            // is then left for onMyLocationChange to place.
            Location myLocation = LocationProvider.getInstance().getLastKnownLocation();
            PointOfInterest dropoffPoint = booking.getDropOff();
            if (myLocation != null) {
                setSingleDriverLocation(new LatLng(
                        myLocation.getLatitude(),
                        myLocation.getLongitude()), false);
            }
            if (pickup != null) {
                setPickupLocation(pickup.getSafeLatLng());
            }
            if (dropoffPoint != null) {
                setDropoffLocation(dropoffPoint.getSafeLatLng());
            }
        }
    }

    /**
     * Frames the map for the current stage. While picking up it fits the driver and the pick-up
     * point; in transit it fits the driver and the drop-off point. With no fix, or in any other
     * state, it fits pick-up and drop-off, or centers on pick-up alone when there is no drop-off.
     * Every branch uses zoom 14.
     */
    private void updateMapCamera(Location location) {
        // Location updates can arrive after the screen is gone or before a booking exists; both
        // cases are ignored.
        if (!isActivityAlive() || booking == null) {
            return;
        }

        if (location != null) {
            setSingleDriverLocation(new LatLng(
                    location.getLatitude(),
                    location.getLongitude()), false);
        }
        PointOfInterest pickupPOI = booking.getPickUp();
        PointOfInterest dropOffPOI = booking.getDropOff();
        if (booking.isInPickingUp() && location != null) {
            zoomToBounds(
                    new LatLng(location.getLatitude(), location.getLongitude()),
                    pickupPOI.getSafeLatLng(), 14f);
        } else if (booking.isInTrasit() && location != null) {
            zoomToBounds(
                    new LatLng(location.getLatitude(), location.getLongitude()),
                    dropOffPOI.getSafeLatLng(), 14f);
        } else {
            if (dropOffPOI == null) {
                moveCamera(pickupPOI.getSafeLatLng(), 14f, true);
            } else {
                zoomToBounds(
                        pickupPOI.getSafeLatLng(), dropOffPOI.getSafeLatLng(), 14f);
            }
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        updateMapCamera(location);
    }

    /**
     * Changes the button only while picking up. pickUpTime is in seconds, so it is multiplied by
     * 1000 to compare against the clock in milliseconds. For example, a pick-up 25 minutes away
     * gives 1,500,000 ms, which is at most 1,800,000, so the button is enabled; at 40 minutes it
     * stays disabled.
     */
    private void updatePickUpButton() {
        if (booking != null && booking.getBookingStatus() == HitchBookingStateEnum.PICKING_UP) {
            long difference = booking.getPickUpTime() * 1000L - System.currentTimeMillis();
            // enabled only from 30 minutes before the pick-up time
            operateButton.setEnabled(difference <= 30 * 60 * 1000);
        }
    }

    @Override
    public void onClick(View view) {
        if (!isActivityAlive()) {
            return;
        }

        switch (view.getId()) {
            case R.id.ibBack:
                onBackPressed();
                break;
            case R.id.hitch_tracking_booking_detail_sms:
            case R.id.hitch_passenger_booking_detail_info_sms_imageview: {
                AnalyticsTracker.getInstance().smsButton("driver", booking == null ? "" : booking.getBookingCode());
                smsPassenger();
                break;
            }
            case R.id.hitch_tracking_booking_detail_call:
            case R.id.hitch_passenger_booking_detail_info_call_imageview: {
                AnalyticsTracker.getInstance().phoneButton("driver", booking == null ? "" : booking.getBookingCode());
                callPassenger();
                break;
            }
            case R.id.hitch_passenger_booking_operate_button: {
                if (booking != null) {
                    if (booking.getBookingStatus() == HitchBookingStateEnum.PICKING_UP) {
                        String operateString = operateButton.getText().toString();
                        // Comparing against the localized strings works because this class sets
                        // the button text from those same resources.
                        if (getString(R.string.hitch_i_am_here).equals(operateString)) {
                            AnalyticsTracker.getInstance().imHereButton("driver", booking == null ? "" : booking.getBookingCode());
                            sendIamHere2();
                        } else if (getString(R.string.pick_up).equals(operateString)) {
                            AnalyticsTracker.getInstance().pickupButton("driver", booking == null ? "" : booking.getBookingCode());
                            sendPickUp2();
                        }
                    } else if (booking.getBookingStatus() == HitchBookingStateEnum.DROPPING_OFF) {
                        AnalyticsTracker.getInstance().dropoffButton("driver", booking.getBookingCode());
                        sendDropOff2();
                    }
                }
                break;
            }
            case R.id.hitch_passenger_booking_detail_cancel_button: {
                AnalyticsTracker.getInstance().cancelBookingButton("driver", booking == null ? "" : booking.getBookingCode());
                AnalyticsTracker.getInstance().stopDriverShare("driver");
                showCancelDialog();
                break;
            }
            case R.id.hitch_tracking_booking_detail_grabpay:
                showGrabPayNotice();
                break;
            case R.id.hitch_driver_tracking_navigation_imageview:
                AnalyticsTracker.getInstance().navigationButton("driver", booking == null ? "" : booking.getBookingCode());
                openNavigation();
                break;
            case R.id.hitch_driver_share_imagebutton:
            case R.id.ibShareTrip_menu:
                AnalyticsTracker.getInstance().shareButton("driver", booking == null ? "" : booking.getBookingCode());
                showShareDialog();
                break;
        }
    }

    /**
     * Opens an external map app with a geo URI such as "geo:<lat>,<lng>?q=<address>", pointing at
     * the pick-up point while picking up or the drop-off point while dropping off. In any other
     * status the buffer stays empty and no intent is started.
     */
    private void openNavigation() {
        if (booking != null) {
            StringBuffer uriBuffer = new StringBuffer();
            switch (booking.getBookingStatus()) {
                case PICKING_UP:
                    uriBuffer.append("geo:")
                            .append(booking.getPickUp().getLatitude())
                            .append(",")
                            .append(booking.getPickUp().getLongitude())
                            .append("?q=")
                            .append(booking.getPickUp().getAddress());
                    break;
                case DROPPING_OFF:
                    uriBuffer.append("geo:")
                            .append(booking.getDropOff().getLatitude())
                            .append(",")
                            .append(booking.getDropOff().getLongitude())
                            .append("?q=")
                            .append(booking.getDropOff().getAddress());
                    break;
            }
            if (!TextUtils.isEmpty(uriBuffer.toString())) {
                final Uri gmmIntentUri = Uri.parse(uriBuffer.toString());
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                startActivity(mapIntent);
            }
        }
    }

    private void showShareDialog() {
        // Sharing needs both the booking code and the vehicle plate; if either is empty, the tap
        // does nothing.
        if (booking != null && !TextUtils.isEmpty(booking.getBookingCode()) && !TextUtils.isEmpty(booking.getDriverVehiclePlateNumber())) {
            ShareTripDialogFragment newInstance = ShareTripDialogFragment.newInstance(booking.getBookingCode(),
                    booking.getDriverVehiclePlateNumber());
            getSupportFragmentManager().beginTransaction().add(newInstance, ShareTripDialogFragment.TAG).commit();
        }
    }

    /**
     * Any status other than picking up or dropping off closes the screen with finish(), so no
     * result extra is set for the caller.
     */
    private void updateStatusViews() {
        if (booking != null) {
            switch (booking.getBookingStatus()) {
                case PICKING_UP:
                    showPickingUpViews();
                    break;
                case DROPPING_OFF:
                    showDroppingOffViews();
                    break;
                default:
                    finish();
                    break;
            }
        }
    }

    /**
     * The pick-up and drop-off modes reuse the same address views and swap only the tag, the texts
     * and which right-hand group is visible. Cancelling is offered only before pick-up.
     */
    private void showPickingUpViews() {
        operateButton.setText(getString(R.string.hitch_i_am_here));
        cancelButton.setVisibility(View.VISIBLE);
        addressTagText.setText(getString(R.string.hitch_start_point));
        PointOfInterest pickup = booking.getPickUp();
        pickupAddressText.setText(pickup == null ? "" : pickup.getAddress());
        pickupAddressDetailText.setText(pickup == null ? "" : pickup.getFullAddress());
        pickupRightLayout.setVisibility(View.VISIBLE);
        dropoffRightLayout.setVisibility(View.GONE);
    }

    private void showDroppingOffViews() {
        operateButton.setText(R.string.drop_off);
        cancelButton.setVisibility(View.GONE);
        addressTagText.setText(getString(R.string.drop_off));
        PointOfInterest dropOff = booking.getDropOff();
        pickupAddressText.setText(dropOff == null ? "" : dropOff.getAddress());
        pickupAddressDetailText.setText(dropOff == null ? "" : dropOff.getFullAddress());
        pickupRightLayout.setVisibility(View.GONE);
        dropoffRightLayout.setVisibility(View.VISIBLE);
    }

    /**
     * An empty phone number means the tap does nothing; no error is shown.
     */
    private void callPassenger() {
        if (booking != null && !TextUtils.isEmpty(booking.getPassengerPhone())) {
            SupportUtils.dialPhone(this, booking.getPassengerPhone());
        }
    }

    /**
     * Opens the platform's messaging app on an "sms:" URI addressed to the passenger's number.
     */
    private void smsPassenger() {
        if (booking != null) {
            if (!TextUtils.isEmpty(booking.getPassengerPhone())) {
                Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", booking.getPassengerPhone(), null));
                startActivity(smsIntent);
            }
        }
    }

    /**
     * The three senders share one pattern. Each needs a last known fix; without one, a toast is
     * shown and nothing is sent. Otherwise a progress dialog is shown, and the matching
     * BookingEventHandler method dismisses it when the response arrives.
     */
    private void sendIamHere2() {
        Location location = LocationProvider.getInstance().getLastKnownLocation();
        if (location != null) {
            if (booking != null) {
                showProgressDialog(getString(R.string.sending), false);
                GrabHitchAPI.getInstance().sendIamHere(booking.getBookingCode(), location.getLatitude(), location.getLongitude());
            }
        } else {
            Toast.makeText(this, getString(R.string.hitch_gps_unable), Toast.LENGTH_SHORT).show();
        }
    }

    private void sendPickUp2() {
        Location location = LocationProvider.getInstance().getLastKnownLocation();
        if (location != null) {
            if (booking != null) {
                showProgressDialog(getString(R.string.sending), false);
                GrabHitchAPI.getInstance().sendPickUp(booking.getBookingCode(), location.getLatitude(), location.getLongitude());
            }
        } else {
            Toast.makeText(this, getString(R.string.hitch_gps_unable), Toast.LENGTH_SHORT).show();
        }
    }

    private void sendDropOff2() {
        Location location = LocationProvider.getInstance().getLastKnownLocation();
        if (location != null) {
            if (booking != null) {
                showProgressDialog(getString(R.string.sending), false);
                GrabHitchAPI.getInstance().sendDropOff(booking.getBookingCode(),
                        location.getLatitude(),
                        location.getLongitude());
            }
        } else {
            Toast.makeText(this, getString(R.string.hitch_gps_unable), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Package-private, unlike the other senders. It reads booking without a null check, so callers
     * must only use it after onCreate has kept a booking.
     */
    void cancelBookingWithReason(int reason, String description) {
        showProgressDialog(getString(R.string.sending), false);
        GrabHitchAPI.getInstance().cancelBooking(booking.getBookingCode(), reason, description);
    }

    private static final class BookingEventHandler {

        private final WeakReference<HitchDriverTrackingActivity> activityRef;
        /**
         * Makes onGetBooking frame the camera once, on the first status response, without waiting
         * for a location fix.
         */
        private boolean firstUpdate = true;

        public BookingEventHandler(HitchDriverTrackingActivity trackingActivity) {
            this.activityRef = new WeakReference<>(trackingActivity);
        }

        @Subscribe
        public void sendIam(HitchIamHereResponse response) {
            HitchDriverTrackingActivity activity = activityRef.get();
            if (activity == null || !activity.isActivityAlive() || response == null) {
                return;
            }

            activity.dismissProgressDialog();
            if (response.isSuccess()) {
                if (response.getBooking() != null) {
                    // Success only changes the button text to pick-up. The status is not touched
                    // here, so the next tap in onClick takes the pick-up branch.
                    activity.operateButton.setText(R.string.pick_up);
                } else {
                    Logger.debug(TAG, "no hitch booking returned from server!");
                }
            } else {
                if (response.isAuthorizationError()) {
                    Toast.makeText(activity, activity.getString(R.string.hitch_authentication_failed),
                            Toast.LENGTH_LONG).show();
                } else {
                    Logger.debug(TAG, activity.getString(R.string.hitch_send_i_am_here_failed));
                }
            }
        }

        @Subscribe
        public void sendPickUp(HitchSendPickUpResponse response) {
            HitchDriverTrackingActivity activity = activityRef.get();
            if (activity == null || !activity.isActivityAlive() || response == null) {
                return;
            }

            activity.dismissProgressDialog();
            if (response.isSuccess()) {
                if (response.getBooking() != null) {
                    // The status returned by the server is copied onto the local booking, and the
                    // views switch to drop-off mode.
                    activity.booking.setBookingStatusEnum(response.getBooking().getBookingStatus());
                    activity.showDroppingOffViews();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.hitch_send_pick_up_failed),
                            Toast.LENGTH_SHORT).show();
                    Logger.debug(TAG, "no hitch booking returned from server!");
                }
            } else {
                if (response.isAuthorizationError()) {
                    Toast.makeText(activity, activity.getString(R.string.hitch_authentication_failed),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.hitch_send_pick_up_failed),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Subscribe
        public void sendDropOff(HitchSendDropOffResponse response) {
            HitchDriverTrackingActivity activity = activityRef.get();
            if (activity == null || !activity.isActivityAlive() || response == null) {
                return;
            }

            activity.dismissProgressDialog();
            if (response.isSuccess()) {
                if (response.getBooking() != null) {
                    // The server status is stored before finishing so that finishWithResult
                    // reports it to the caller.
                    activity.booking.setBookingStatusEnum(response.getBooking().getBookingStatus());
                    activity.cancelButton.setVisibility(View.GONE);
                    activity.finishWithResult();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.hitch_send_drop_off_failed),
                            Toast.LENGTH_SHORT)
                            .show();
                    Logger.debug(TAG, "no hitch booking returned from server!");
                }
            } else {
                if (response.isAuthorizationError()) {
                    Toast.makeText(activity, activity.getString(R.string.hitch_authentication_failed),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.hitch_send_drop_off_failed),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Subscribe
        public void cancelBooking(HitchCancelBookingResponse response) {
            HitchDriverTrackingActivity activity = activityRef.get();
            if (activity == null || !activity.isActivityAlive() || response == null) {
                return;
            }

            activity.dismissProgressDialog();
            if (response.isSuccess()) {
                AnalyticsTracker.getInstance().driverShareEvent("driver", activity.booking == null ? "" : activity.booking.getBookingCode());
                if (activity.booking != null) {
                    // The local status is set to a driver cancel so the caller receives that value
                    // in "booking_status".
                    activity.booking.setBookingStatusEnum(HitchBookingStateEnum.CANCELLED_DRIVER);
                }
                activity.finishWithResult();
            } else {
                if (response.isAuthorizationError()) {
                    Toast.makeText(activity, activity.getString(R.string.hitch_authentication_failed),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, "Cancel booking failed", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Subscribe
        public void onGetBooking(HitchGetBookingResponse response) {
            HitchDriverTrackingActivity activity = activityRef.get();
            // Handles each status poll. Picking up and dropping off keep the screen and schedule
            // the next poll. A passenger cancel returns a result to the caller. Any other status
            // closes the screen with no result and schedules no further poll. A response without a
            // booking changes nothing and schedules no further poll from here.
            if (activity != null && activity.isActivityAlive() && response != null) {
                if (activity.booking == null) {
                    if (activity.bookingPoller != null) {
                        activity.bookingPoller.scheduleStatusUpdateDelayed();
                    }
                    return;

                }

                if (firstUpdate) {
                    activity.updateMapCamera(null);
                    firstUpdate = false;
                }

                HitchBooking booking = response.getBooking();
                if (booking != null) {
                    HitchBookingStateEnum bookingStatus = booking.getBookingStatus();
                    activity.booking.setBookingStatusEnum(bookingStatus);
                    boolean shouldFinish = false;
                    switch (bookingStatus) {
                        case PICKING_UP:
                            activity.cancelButton.setVisibility(View.VISIBLE);
                            // Re-evaluated on every poll so the button turns on once the 30-minute
                            // window before pick-up is reached, even if nothing else changes.
                            activity.updatePickUpButton();
                            break;
                        case DROPPING_OFF:
                            activity.cancelButton.setVisibility(View.GONE);
                            break;
                        case CANCELLED_PASSENGER:
                            Toast.makeText(activity, activity.getText(R.string.hitch_cancel_booking), Toast.LENGTH_SHORT).show();
                            activity.finishWithResult();
                            shouldFinish = true;
                            break;
                        default:
                            activity.finish();
                            shouldFinish = true;
                            break;
                    }
                    if (activity.bookingPoller != null && !shouldFinish) {
                        activity.bookingPoller.scheduleStatusUpdateDelayed();
                    }
                }
            }
        }

        @Subscribe
        public void getMutualFriend(HitchMutualFriendResponse response) {
            HitchDriverTrackingActivity activity = activityRef.get();
            if (activity == null || !activity.isActivityAlive() || response == null) {
                return;
            } else if (response.isSuccess()) {
                // show mutual friend
                if (response.getFriends() != null && response.getFriends().size() > 0) {
                    activity.showMutualFriends(response.getFriends());
                }
            }
        }
    }

    /**
     * Builds the payment notice dialog from its own layout. The window background is made
     * transparent so only the inflated layout's own background shows. A tap outside or the back
     * key closes it.
     */
    private void showGrabPayNotice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        View grabPayView = inflater.inflate(R.layout.dialog_hitch_grabpay_notice, null);
        TextView divTV = (TextView) grabPayView.findViewById(R.id.hitch_tracking_grabpay_note);
        divTV.setText(R.string.hitch_tracking_grabpay_note_driver);

        builder.setView(grabPayView);
        builder.setCancelable(true);

        if (grabPayDialog != null) {
            grabPayDialog.dismiss();
        }

        grabPayDialog = builder.create();
        grabPayDialog.setCanceledOnTouchOutside(true);
        ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
        grabPayDialog.getWindow().setBackgroundDrawable(drawable);

        grabPayDialog.show();
    }

    private void showCancelDialog() {
        if (!isActivityAlive()) {
            return;
        }

        // The dialog is only rebuilt when no fragment with this class's TAG is attached, and any
        // cancel dialog already showing is dismissed first, so at most one is on screen.
        if (booking != null && null == getSupportFragmentManager().findFragmentByTag(TAG)) {
            if (cancelDialog != null && cancelDialog.isShowing()) {
                cancelDialog.dismiss();
            }

            cancelDialog = HitchDialogs.createChoiceDialog(this,
                    getResources().getStringArray(R.array.hitch_driver_cancel_booking_reasons),
                    new DriverTrackingListener(this));
            cancelDialog.show();
        }
    }

    /**
     * Only an open panel, expanded or anchored, is collapsed; a collapsed or hidden panel is left
     * as it is.
     */
    private void collapsePanel() {
        if (slidingPanel != null && (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                || slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Both toggles tolerate a null scrollView before the views are bound, and they only call the
     * setter when the state actually changes.
     */
    final void enableScrolling() {
        if (scrollView != null && !scrollView.isScrollingEnabled()) {
            scrollView.setScrollingEnabled(true);
        }
    }

    final void disableScrolling() {
        if (scrollView != null && scrollView.isScrollingEnabled()) {
            scrollView.setScrollingEnabled(false);
        }
    }

    private void showMutualFriends(List<HitchFaceBookFriend> response) {
        if (response != null && response.size() > 0 && mutualFriendView != null) {
            mutualFriendView.setVisibility(View.VISIBLE);
            mutualFriendView.setFriend(response);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh poller is created on every resume, because onPause discards the previous one.
        // booking was already checked in onCreate, which finishes early when it is null.
        if (bookingPoller == null) {
            bookingPoller = new PollingHandler(this, booking.getBookingCode());
        }
        bookingPoller.startStatusUpdates();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (bookingPoller != null) {
            bookingPoller.stopUpdates();
            bookingPoller = null;
        }
    }

    @Override
    protected void onStart() {
        // The stop event is sent before super.onStart(), and the tracking event in onStop is sent
        // before super.onStop().
        AnalyticsTracker.getInstance().stopTrackingDriver("driver");
        super.onStart();
    }

    @Override
    protected void onStop() {
        AnalyticsTracker.getInstance().trackingEvent("driver", booking == null ? "" : booking.getBookingCode());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen while the ride goes on keeps the location going.
        if (isFinishing() && booking != null && !booking.isCurrent()) {
            HitchSendUserLocService.stopTracking(this);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open panel. Only from the collapsed state does it leave, and
        // then it returns the current status instead of closing without a result.
        if (slidingPanel != null && slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            finishWithResult();
        } else {
            collapsePanel();
        }
    }

    /**
     * Calls super.onBackPressed() rather than this class's override. The override would check the
     * panel again, and with a collapsed panel would call this method once more. Nothing happens if
     * the activity is no longer alive or booking is null.
     */
    private void finishWithResult() {
        if (isActivityAlive() && booking != null) {
            Intent resultIntent = new Intent();
            // The caller reads the status as the enum name, for example "CANCELLED_DRIVER" after a
            // successful cancel.
            resultIntent.putExtra("booking_status", booking.getBookingStatus().name());
            setResult(Activity.RESULT_OK, resultIntent);
            super.onBackPressed();
        }
    }

    /**
     * Tapping the error state does nothing on this screen.
     */
    @Override
    public void onErrorTapped() {
    }
}
