/*
 * Shows one hitch booking from the list passed to start, lets the driver bid on it, and lets them
 * step forward to the next booking. onCreate reads plan, bookings and position from the intent
 * extras, then bindBooking fills the views and fires a mutual-friend request for that passenger.
 * Server answers come back through BidCallbacks, the subscriber returned by createEventSubscriber.
 * A bid answer either finishes the screen with result code 2 or 3, or shows a toast.
 * pendingMutualFriendRequests and mutualFriendRequested make sure only the answer to the latest
 * friend request is shown.
 */
package com.zalnonia.passenger.hitch.bid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.facebook.AccessToken;
import com.grabbike.passenger.R;
import com.solrazo.passenger.model.HitchBooking;
import com.solrazo.passenger.model.HitchFaceBookFriend;
import com.solrazo.passenger.model.HitchPlan;
import com.solrazo.passenger.model.PointOfInterest;
import com.solrazo.passenger.preferences.ImageLoader;
import com.solrazo.passenger.rest.GrabHitchAPI;
import com.solrazo.passenger.rest.model.hitch.HitchGrabBookingResponse;
import com.solrazo.passenger.rest.model.hitch.HitchMutualFriendResponse;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalnonia.passenger.BaseActivity;
import com.zalnonia.passenger.hitch.widget.HitchMutualFriendView;
import com.zalnonia.passenger.widget.ScrollingTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HitchBidActivity extends BaseActivity implements View.OnClickListener {

    //------------------------------------------------------------------------------------
    //  String Constants
    //------------------------------------------------------------------------------------
    private static final String TAG = HitchBidActivity.class.getSimpleName();
    //------------------------------------------------------------------------------------
    //  XML Attributes
    //------------------------------------------------------------------------------------
    private ScrollingTextView pickUpText;
    private ScrollingTextView dropOffText;
    private TextView distanceText;
    private TextView chargeText;
    private TextView nameText;
    private TextView noteText;
    private RoundedImageView headerImage;
    private RatingBar ratingBar;
    private TextView currencyText;
    private TextView passengerCountText;
    private TextView timeText;
    private TextView nextText;

    private HitchMutualFriendView mutualFriendView;

    //------------------------------------------------------------------------------------
    //  Member Variables
    //------------------------------------------------------------------------------------
    private String bookingCode;
    /**
     * Plan the bid is placed for; its id goes to grabBooking together with bookingCode.
     */
    private HitchPlan plan;
    private ArrayList<HitchBooking> bookings;
    /**
     * Index into bookings of the booking on screen; onCreate clamps it and the Next button only
     * ever increments it.
     */
    private int position;
    /**
     * Count of mutual-friend requests sent but not yet answered; onStop sets it back to 0.
     */
    private int pendingMutualFriendRequests;
    /**
     * True only when the booking currently bound actually sent a mutual-friend request.
     */
    private boolean mutualFriendRequested;

    //------------------------------------------------------------------------------------
    //  Activity Management
    //------------------------------------------------------------------------------------

    public static void start(final Activity parentActivity, final HitchPlan plan, final ArrayList<HitchBooking>
            bookings, final int position, final int requestCode) {

        // The keys "plan", "bookings" and "position" must match the ones onCreate reads; the
        // caller receives result code 2 or 3 from BidCallbacks.grabBooking.
        Intent intent = new Intent(parentActivity, HitchBidActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("plan", plan);
        bundle.putParcelableArrayList("bookings", bookings);
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        parentActivity.startActivityForResult(intent, requestCode);
    }

    //------------------------------------------------------------------------------------
    //  Activity Callbacks
    //------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hitch_driver_bid);
        setupToolbar();

        Intent intent = getIntent();

        // Without an intent the screen leaves at once and none of the views are looked up.
        if (null == intent) {

            onBackPressed();

        } else {

            Bundle bundle = intent.getExtras();

            // plan can only be set when bundle is non-null, so the later bundle.containsKey calls
            // run only with a non-null bundle.
            if (null != bundle && bundle.containsKey("plan")) {
                plan = bundle.getParcelable("plan");
            }

            if (null == plan) {
                onBackPressed();
            } else {

                if (bundle.containsKey("bookings")) {
                    bookings = bundle.getParcelableArrayList("bookings");
                }

                if (bundle.containsKey("position")) {
                    position = bundle.getInt("position");
                }

                if (null == bookings) {
                    onBackPressed();
                } else {

                    // An out-of-range position falls back to the first booking; for example
                    // position 5 with 3 bookings shows index 0. With an empty list getBooking(0)
                    // returns null, nothing is bound, and Next is hidden.
                    if (position < 0 || position >= bookings.size()) {
                        position = 0;
                    }

                    pickUpText = (ScrollingTextView) findViewById(R.id.hitch_booking_pick_up_text);
                    dropOffText = (ScrollingTextView) findViewById(R.id.hitch_booking_drop_off_text);
                    distanceText = (TextView) findViewById(R.id.hitch_driver_bid_distance_textview);
                    chargeText = (TextView) findViewById(R.id.hitch_driver_bid_charge_textview);
                    headerImage = (RoundedImageView) findViewById(R.id.hitch_driver_bid_header_imageview);
                    nameText = (TextView) findViewById(R.id.hitch_driver_bid_name_textview);
                    ratingBar = (RatingBar) findViewById(R.id.hitch_driver_bid_ratingbar);
                    noteText = (TextView) findViewById(R.id.hitch_driver_bid_note_textview);
                    currencyText = (TextView) findViewById(R.id.hitch_driver_bid_currency_textview);
                    passengerCountText = (TextView) findViewById(R.id.hitch_driver_bid_passenger_count_textview);
                    timeText = (TextView) findViewById(R.id.hitch_driver_bid_time_textview);
                    nextText = (TextView) findViewById(R.id.hitch_next_textview);

                    mutualFriendView = (HitchMutualFriendView) findViewById(R.id.hitch_mutual_friend_view);

                    // Only the bid button and Next are wired here; onClick also handles the back
                    // id.
                    findViewById(R.id.hitch_driver_bid_button).setOnClickListener(this);
                    nextText.setOnClickListener(this);
                    bindBooking(getBooking(position));

                    hideNextIfLast(position);
                }
            }
        }
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected Object createEventSubscriber() {
        // The subscriber holds this activity only weakly, so a late server answer cannot keep a
        // finished screen in memory.
        return new BidCallbacks(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Answers that arrive while stopped are never delivered, so none is waited for after a
        // restart.
        pendingMutualFriendRequests = 0;
    }

    //------------------------------------------------------------------------------------
    //  Screen Initialization
    //------------------------------------------------------------------------------------

    private void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.hitch_driver_bid_toolbar);
        // Zero insets let the inflated custom action bar layout fill the whole toolbar width.
        toolbar.setContentInsetsAbsolute(0, 0);
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.actionbar_hitch_driver_bid, toolbar);
    }

    //------------------------------------------------------------------------------------
    //  Data Binding
    //------------------------------------------------------------------------------------

    /**
     * Binds a hitch booking to the layout
     *
     * @param booking : object to display
     */
    private void bindBooking(final HitchBooking booking) {

        if (null != booking) {

            // Kept for bookRide, which refuses to bid while it is empty.
            bookingCode = booking.getBookingCode();

            PointOfInterest pickUp = booking.getPickUp();
            PointOfInterest dropOff = booking.getDropOff();

            pickUpText.setText(null == pickUp ? "" : pickUp.getAddress());
            dropOffText.setText(null == dropOff ? "" : dropOff.getAddress());

            double meters = booking.getPickUpDistance();

            // Meters are shown as kilometres with two decimals and locale grouping; for example
            // 1234.5 becomes "1.23 km". Zero or negative distances show "0km".
            distanceText.setText((meters > 0) ? String.format("%1$,.2f km", meters / 1000) : "0km");
            chargeText.setText(booking.getFormattedDriverIncome());
            nameText.setText(booking.getPassengerName());

            final String notes = booking.getBookingNotes();
            // Empty notes collapse the note view, so no blank row remains.
            noteText.setVisibility(TextUtils.isEmpty(notes) ? View.GONE : View.VISIBLE);
            noteText.setText(TextUtils.isEmpty(notes) ? "" : notes);

            // The passenger rating is halved for the bar; for example a rating of 9 shows as 4.5.
            ratingBar.setRating((float) (booking.getPassengerRating() / 2.0));
            currencyText.setText(booking.getBookingCurrencySymbol());
            int passengerCount = booking.getPassengerCount();
            passengerCountText.setText(String.valueOf(passengerCount) + " " + getString(R.string.hitch_passenger));
            timeText.setText(booking.getFormattedPickUpTime().toUpperCase());

            // The default avatar shows until Picasso has loaded the passenger's picture.
            ImageLoader.getPicasso(this)
                    .load(booking.getPassengerAvatar())
                    .placeholder(R.drawable.ic_default_driver)
                    .into(headerImage);

            // Mutual friends are requested for each bound booking; the result arrives in
            // BidCallbacks.getMutualFriend. The previous passenger's friends are hidden first.
            mutualFriendView.setVisibility(View.GONE);
            loadMutualFriends(booking.getPassengerId());
        }
    }

    //------------------------------------------------------------------------------------
    //  API Requests
    //------------------------------------------------------------------------------------

    /**
     * Bids a hitch ride
     */
    private void bookRide() {

        // The progress dialog stays up until BidCallbacks.grabBooking dismisses it.
        if (null != plan && !TextUtils.isEmpty(bookingCode)) {

            showProgressDialog(getString(R.string.sending), false);
            GrabHitchAPI.getInstance().grabBooking(bookingCode, plan.getId());
        }
    }

    /**
     * Loads mutual facebook friends
     *
     * @param passengerId : passenger id
     */
    private void loadMutualFriends(String passengerId) {

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // The flag is cleared first. A booking with no passenger id or no Facebook token then
        // leaves it false, so a late answer for the previous booking is dropped.
        mutualFriendRequested = false;

        if (!TextUtils.isEmpty(passengerId) && null != accessToken) {

            // One increment per request sent; BidCallbacks.getMutualFriend decrements it per
            // answer.
            pendingMutualFriendRequests++;
            mutualFriendRequested = true;
            GrabHitchAPI.getInstance().getMutualFriend(passengerId, accessToken.getToken());
        }
    }

    //------------------------------------------------------------------------------------
    //  Helper Methods
    //------------------------------------------------------------------------------------

    /**
     * Returns the booking at the special position
     *
     * @param position : position object
     * @return booking
     */
    private HitchBooking getBooking(final int position) {
        // An index past the end yields null. Negative indices are not checked, so callers keep
        // position at 0 or above.
        return null == bookings || position >= bookings.size() ? null : bookings.get(position);
    }

    /**
     * Hides the next text option if last item
     *
     * @param position : current position
     */
    private void hideNextIfLast(final int position) {

        // At the last index Next turns INVISIBLE, keeping its layout space. Nothing shows it
        // again, since position only grows.
        if (null != bookings && position >= bookings.size() - 1) {
            nextText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows mutual facebook friends
     *
     * @param friends : list of facebook friends
     */
    private void showMutualFriends(List<HitchFaceBookFriend> friends) {

        // A null or empty list leaves the view hidden, because bindBooking hid it beforehand.
        if (null != friends && friends.size() > 0 && null != mutualFriendView) {
            mutualFriendView.setVisibility(View.VISIBLE);
            mutualFriendView.setFriend(friends);
        }
    }

    //------------------------------------------------------------------------------------
    //  Button Callbacks
    //------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {

        // Clicks that arrive after the activity is no longer alive are ignored.
        if (isActivityAlive()) {

            switch (v.getId()) {

                case R.id.hitch_bid_back: {
                    onBackPressed();
                    break;
                }

                case R.id.hitch_driver_bid_button: {
                    bookRide();
                    break;
                }

                case R.id.hitch_next_textview: {

                    // position is incremented before binding. For example, at position 1 of 3
                    // bookings, Next shows index 2 and then hides itself.
                    bindBooking(getBooking(++position));
                    hideNextIfLast(position);
                    break;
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
    private final static class BidCallbacks {

        private final WeakReference<HitchBidActivity> activityRef;

        public BidCallbacks(HitchBidActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Grab booking callback
         *
         * @param response : response object
         */
        @Subscribe
        public void grabBooking(HitchGrabBookingResponse response) {

            HitchBidActivity activity = activityRef.get();

            // A collected or dead activity, or a null response, is ignored. Otherwise the progress
            // dialog is closed before the outcome is examined.
            if (null != activity && activity.isActivityAlive() && null != response) {

                activity.dismissProgressDialog();

                if (response.isSuccess() && null != response.getBooking()) {

                    // Result code 2 means the bid succeeded and 3 means any other failure;
                    // HitchCandidateActivity.onActivityResult checks these values under request
                    // code 1.
                    activity.setResult(2);
                    activity.finish();

                } else if (response.isAuthorizationError()) {
                    // Authorization errors and HTTP 429 keep the screen open with a toast, so the
                    // driver can try again or go back.
                    Toast.makeText(activity, activity.getString(R.string.hitch_authentication_failed), Toast.LENGTH_LONG).show();
                } else if (response.getHttpStatus() == 429) { //Too many requests
                    Toast.makeText(activity, activity.getText(R.string.hitch_more_than_two_rides), Toast.LENGTH_SHORT).show();
                } else {
                    activity.setResult(3);
                    activity.finish();
                }
            }
        }

        /**
         * Gets mutual facebook friends
         *
         * @param response : response object
         */
        @Subscribe
        public void getMutualFriend(HitchMutualFriendResponse response) {

            HitchBidActivity activity = activityRef.get();

            if (null != activity && activity.isActivityAlive() && null != response) {

                // The count never goes below zero, because onStop may have reset it while requests
                // were still outstanding.
                if (activity.pendingMutualFriendRequests > 0) {
                    activity.pendingMutualFriendRequests--;
                }

                // Only the response to the latest request belongs to the booking on screen.
                if (activity.pendingMutualFriendRequests > 0 || !activity.mutualFriendRequested) {
                    // Example: two quick Next taps raise the count to 2. The first answer leaves 1
                    // and is dropped; the second brings it to 0 and is shown. The answer is also
                    // dropped when the current booking sent no request.
                    return;
                }

                // Only successful answers with at least one friend are shown.
                if (response.isSuccess() && null != response.getFriends() && response.getFriends().size() > 0) {
                    activity.showMutualFriends(response.getFriends());
                }
            }
        }
    }
}
