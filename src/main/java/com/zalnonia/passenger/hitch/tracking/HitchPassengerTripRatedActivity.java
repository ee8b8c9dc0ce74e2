/*
 * Screen where the passenger rates a finished Hitch trip. It reads the booking from the "booking"
 * parcel extra put there by start or startForResult. It fills the driver, vehicle, address and
 * fare views from that booking and keeps the star rating across recreation through saved state.
 * Submitting sends the rating through GrabHitchAPI behind a progress dialog. RatingCallback then
 * receives the HitchRatingResponse, closes the dialog, and either finishes with RESULT_OK or shows
 * an error toast.
 */
package com.zalnonia.passenger.hitch.tracking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.model.HitchBooking;
import com.solrazo.passenger.preferences.ImageLoader;
import com.solrazo.passenger.rest.GrabHitchAPI;
import com.solrazo.passenger.rest.model.hitch.HitchRatingResponse;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalnonia.passenger.BaseActivity;
import com.zalnonia.passenger.widget.ScrollingTextView;

import java.lang.ref.WeakReference;

/**
 * Rating screen for a Hitch trip.
 * We get the Hitch booking and user information from the parcel {@link HitchBooking}.
 */
public class HitchPassengerTripRatedActivity extends BaseActivity implements View.OnClickListener {

    private TextView driverNameText;
    private TextView fareTypeText;
    private TextView estimatedFareText;
    private TextView plateNumberText;
    private TextView modelText;
    private RoundedImageView driverImage;
    private RoundedImageView vehicleImage;
    private ScrollingTextView pickUpText;
    private ScrollingTextView dropOffText;
    private Picasso imageRequests;
    private RatingBar ratingBar;

    /**
     * Set only from the intent extras in onCreate. It may stay null, and every later use checks
     * for that.
     */
    private HitchBooking booking;

    /**
     * Start hitch rate activity
     *
     * @param activity activity
     * @param booking hitch booking
     */
    public static void start(Activity activity, HitchBooking booking) {
        Intent intent = new Intent(activity, HitchPassengerTripRatedActivity.class);
        Bundle extras = new Bundle();
        // Both launch helpers use the key "booking", which is the key onCreate looks for.
        extras.putParcelable("booking", booking);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    /**
     * Start hitch rate activity for a result
     *
     * @param fragment fragment that is owner of request
     * @param booking hitch booking
     * @param requestCode   Request code
     */
    public static void startForResult(Fragment fragment, HitchBooking booking, int requestCode) {
        // Uses the fragment's activity as the intent context.
        Intent intent = new Intent(fragment.getActivity(), HitchPassengerTripRatedActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelable("booking", booking);
        intent.putExtras(extras);
        // Started from the fragment so the result returns to it; RESULT_OK is set only after a
        // successful rating.
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hitch_passenger_rating);
        // Each link of the intent chain is checked, so a launch without extras leaves booking
        // null.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("booking")) {
            booking = getIntent().getExtras().getParcelable("booking");
        }
        // Without a booking the screen asks to go back. The calls below still run, and the only
        // one that reads booking guards against null.
        if (booking == null) {
            onBackPressed();
        }

        setupToolbar();
        bindViews();
        bindTripDetails();

        // HitchTripRatingListener receives this activity and is attached before any saved rating
        // is restored.
        ratingBar.setOnRatingBarChangeListener(new HitchTripRatingListener(this));

        // Restores the rating kept by onSaveInstanceState across recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey("rating")) {
            ratingBar.setRating(savedInstanceState.getFloat("rating", 5));
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before super so the rating survives rotation or process recreation; onCreate
        // reads it back.
        outState.putFloat("rating", ratingBar.getRating());
        super.onSaveInstanceState(outState);
    }

    /**
     * Setup Toolbar view.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.hitch_passenger_rating_toolbar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.hitch_rating));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Looks up every view once after setContentView; the other methods rely on these fields.
     */
    private void bindViews() {
        plateNumberText = (TextView) findViewById(R.id.tvExpandedPlateNumber);
        modelText = (TextView) findViewById(R.id.tvExpandedModel);
        driverNameText = (TextView) findViewById(R.id.tvExpandedName);
        estimatedFareText = (TextView) findViewById(R.id.tvEstimatedFare);
        fareTypeText = (TextView) findViewById(R.id.tvFareType);
        driverImage = (RoundedImageView) findViewById(R.id.civExpandedDriverImage);
        vehicleImage = (RoundedImageView) findViewById(R.id.civExpandedDriverVehicleImage);
        pickUpText = (ScrollingTextView) findViewById(R.id.hitch_booking_pick_up_text);
        dropOffText = (ScrollingTextView) findViewById(R.id.hitch_booking_drop_off_text);
        ratingBar = (RatingBar) findViewById(R.id.hitch_passenger_rating_ratingbar);

        // The activity itself handles the submit tap in onClick.
        findViewById(R.id.btnSubmit).setOnClickListener(this);
    }

    private void bindTripDetails() {
        if (booking != null) {
            if (!TextUtils.isEmpty(booking.getDriverVehicleModel())) {
                // The model is followed by a separator, so model X is shown as "X|".
                modelText.setText("" + booking.getDriverVehicleModel() + "|");
            }
            if (!TextUtils.isEmpty(booking.getDriverVehiclePlateNumber())) {
                plateNumberText.setText(booking.getDriverVehiclePlateNumber());
            }
            if (!TextUtils.isEmpty(booking.getDriverName())) {
                driverNameText.setText(booking.getDriverName());
            }

            // The Picasso instance is fetched once and reused for both images.
            if (imageRequests == null) {
                imageRequests = ImageLoader.getPicasso(this);
            }

            // An empty URL skips loading and leaves the layout's image; otherwise the default
            // driver drawable shows while the image loads.
            if (!TextUtils.isEmpty(booking.getDriverAvatar())) {
                imageRequests.load(booking.getDriverAvatar())
                        .placeholder(R.drawable.ic_default_driver)
                        .into(driverImage);
            }

            if (!TextUtils.isEmpty(booking.getDriverVehicleAvatar())) {
                imageRequests.load(booking.getDriverVehicleAvatar())
                        .placeholder(R.drawable.ic_default_driver)
                        .into(vehicleImage);
            }

            // Addresses are set only when present and non-empty; otherwise the layout's text
            // stays.
            if (booking.getPickUp() != null && !TextUtils.isEmpty(booking.getPickUp().getAddress())) {
                pickUpText.setText(booking.getPickUp().getAddress());
            }
            if (booking.getDropOff() != null && !TextUtils.isEmpty(booking.getDropOff().getAddress())) {
                dropOffText.setText(booking.getDropOff().getAddress());
            }

            String currSymbol = booking.getBookingCurrencySymbol();
            String estimatedFare = "";
            // Unlike the fare widget, this screen always shows the booking fare. A zero fare shows
            // the symbol followed by "---" and leaves the fare-type label as laid out.
            if (booking.getBookingFare() != 0) {
                estimatedFare = getResources().getString(R.string.trip_cost_fixed, booking.getBookingCurrencySymbol(), booking.getFormattedBookingFare());
                fareTypeText.setText(getResources().getString(R.string.fare_type_fixed) + ":");
            } else {
                estimatedFare = currSymbol + "---";
            }
            estimatedFareText.setText(estimatedFare);

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                // The progress dialog is dismissed by RatingCallback when the response arrives.
                showProgressDialog(getString(R.string.sending), false);
                if (booking != null && !TextUtils.isEmpty(booking.getBookingCode())) {
                    AnalyticsTracker.getInstance().reviewSubmitButton();
                    // The stars are doubled and truncated to int, so 3.5 stars sends 7 and 5 stars
                    // sends 10.
                    GrabHitchAPI.getInstance().rating(booking.getBookingCode(), (int) (ratingBar.getRating() * 2));
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onStart() {
        // Paired with summaryEvent in onStop.
        AnalyticsTracker.getInstance().stopSummary();
        super.onStart();
    }

    @Override
    protected void onStop() {
        AnalyticsTracker.getInstance().summaryEvent();
        super.onStop();
    }


    @Override
    protected Object createEventSubscriber() {
        return new RatingCallback(this);
    }

    /**
     * Holds the activity only weakly, so a pending response does not keep a closed screen in
     * memory. A response for a collected or no-longer-alive activity is ignored.
     */
    private static final class RatingCallback {

        private final WeakReference<HitchPassengerTripRatedActivity> activityRef;

        public RatingCallback(HitchPassengerTripRatedActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Hitch rating response
         */
        @Subscribe
        public void rating(HitchRatingResponse response) {
            HitchPassengerTripRatedActivity activity = activityRef.get();
            if (activity != null && activity.isActivityAlive() && response != null) {
                activity.dismissProgressDialog();
                // Only success closes the screen with RESULT_OK. An authorization error gets a
                // longer toast and any other failure a short one; both leave the screen open for
                // another try.
                if (response.isSuccess()) {
                    Toast.makeText(activity, activity.getString(R.string.hitch_rating_successful), Toast.LENGTH_SHORT).show();
                    activity.setResult(RESULT_OK);
                    activity.finish();
                } else if (response.isAuthorizationError()) {
                    Toast.makeText(activity, activity.getString(R.string.hitch_authentication_failed), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.hitch_rating_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }


    }

    @Override
    protected String getScreenName() {
        // Constant name identifying this screen.
        return "HITCH_REVIEW";
    }

}
