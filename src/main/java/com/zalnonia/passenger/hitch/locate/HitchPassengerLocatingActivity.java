/*
 * Waiting screen after a hitch booking: it counts down to the pick-up time and polls the booking
 * every three seconds, switching screens as the server status changes. onResume starts polling
 * through a BookingStatusHandler and starts the countdown. Each HitchGetBookingResponse reaching
 * BookingResponseHandler drives the state change and queues the next poll while a handler exists.
 * A driver appearing shows HitchLocatingSuccessView and stops the countdown; no driver, or the
 * countdown running out, shows the no-driver layout and stops polling; trip progress or
 * cancellation finishes the screen.
 */
package com.zalnonia.passenger.hitch.locate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.facebook.AccessToken;
import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.model.HitchBooking;
import com.solrazo.passenger.model.HitchBookingStateEnum;
import com.solrazo.passenger.preferences.DateFormatter;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.rest.GrabHitchAPI;
import com.solrazo.passenger.rest.model.hitch.HitchCancelBookingResponse;
import com.solrazo.passenger.rest.model.hitch.HitchGetBookingResponse;
import com.solrazo.passenger.rest.model.hitch.HitchMutualFriendResponse;
import com.zalnonia.passenger.BaseActivity;
import com.zalnonia.passenger.hitch.tracking.HitchPassengerTripRatedActivity;
import com.zalnonia.passenger.hitch.tracking.HitchTrackingActivity;
import com.zalnonia.passenger.hitch.util.HitchDialogs;

import java.lang.ref.WeakReference;

/**
 * Display driver information and pick up time
 */
public class HitchPassengerLocatingActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Package-visible so PickUpCountDownTimer logs under the same tag.
     */
    static final String TAG = HitchPassengerLocatingActivity.class.getSimpleName();
    private HitchLocatingSuccessView successView;
    private TextView cancelTextView;
    private FrameLayout noDriverLayout;
    private TextView noDriverOkView;
    private LinearLayout contentLayout;

    private ImageButton backButton;
    /**
     * Null whenever polling is stopped; onResume recreates it, and the response handler
     * reschedules only while it is non-null.
     */
    private BookingStatusHandler statusHandler;
    private String bookingCode;
    /**
     * Set once a booking or no-driver result has been shown; onStop then sends the wallet
     * analytics event.
     */
    private boolean bookingActive;
    /**
     * True after the first PICKING_UP response. Later responses no longer rebuild the driver view,
     * and onResume no longer restarts the countdown.
     */
    private boolean driverShown;

    /**
     * Package-visible because PickUpCountDownTimer writes the remaining time into it.
     */
    TextView timeTextView;
    private CountDownTimer countDownTimer;
    /**
     * Pick-up time in seconds, since startCountDown multiplies it by 1000 before comparing it with
     * the clock in milliseconds.
     */
    private Long pickUpTime;

    /**
     * Both launchers write the same two extras, and their keys must match what onCreate reads.
     */
    public static void start2(Activity activity, String bookingCode, long pickUpTime)
    {
        Intent intent = new Intent(activity, HitchPassengerLocatingActivity.class);
        intent.putExtra("bookingCode", bookingCode);
        intent.putExtra("bookingPickUpTime", pickUpTime);
        activity.startActivity(intent);
    }

    public static void startForResult(Fragment caller,
                                      String bookingCode,
                                      long pickUpTime,
                                      int requestCode)
    {
        Intent intent = new Intent(caller.getActivity(), HitchPassengerLocatingActivity.class);
        intent.putExtra("bookingCode", bookingCode);
        intent.putExtra("bookingPickUpTime", pickUpTime);
        caller.startActivityForResult(intent, requestCode);
    }


    @Override
    protected String getScreenName()
    {
        return "HITCH_PAX_WAITING";
    }

    @Override
    protected Object createEventSubscriber()
    {
        // Returns a subscriber that holds this activity weakly; its @Subscribe methods take the
        // booking, cancel and mutual-friend responses.
        return new BookingResponseHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hitch_locating);
        initToolbar();

        timeTextView = (TextView) findViewById(R.id.hitch_locating_time_textview);
        contentLayout = (LinearLayout) findViewById(R.id.hitch_locating_content);

        noDriverOkView = (TextView) findViewById(R.id.hitch_locating_no_driver_ok);
        noDriverOkView.setOnClickListener(this);
        noDriverLayout = (FrameLayout) findViewById(R.id.hitch_locating_no_driver_layout);
        // The no-driver layout starts hidden; only showNoDriver reveals it, hiding the normal
        // content at the same time.
        noDriverLayout.setVisibility(View.GONE);

        successView = (HitchLocatingSuccessView) findViewById(R.id.hitch_locating_success_view);

        cancelTextView = (TextView) findViewById(R.id.hitch_locating_cancel_textview);
        cancelTextView.setOnClickListener(this);

        backButton = (ImageButton) findViewById(R.id.hitch_locating_back);
        backButton.setOnClickListener(this);

        bookingCode = getIntent().getStringExtra("bookingCode");
        // A missing time extra gives 0, which puts the countdown deadline far in the past, so no
        // timer starts.
        pickUpTime = getIntent().getLongExtra("bookingPickUpTime", 0);

        Logger.debug(TAG, "bookingCode:" + bookingCode);
        Logger.debug(TAG, "pickUpTime:" + pickUpTime);
    }

    private void initToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.hitch_locating_toolbar);
        // Removing the content insets lets the custom layout inflated below start at the toolbar's
        // edges.
        toolbar.setContentInsetsAbsolute(0, 0);
        LayoutInflater.from(this).inflate(R.layout.actionbar_hitch_locating, toolbar);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // cancelStatusUpdates clears the handler, so a new one is needed after every pause or
        // after the no-driver result.
        if(statusHandler == null)
        {
            //why new here, we have used 'cancelStatusUpdates' to set statusHandler to null, causing NPE
            statusHandler = new BookingStatusHandler(bookingCode);
        }

        // The first poll fires three seconds after each resume.
        statusHandler.scheduleStatusUpdate();
        // Once a driver is shown the countdown stays stopped.
        if(!driverShown)
        {
            startCountDown(pickUpTime);
        }
    }


    @Override
    public void onPause()
    {
        super.onPause();
        // Stops polling and the countdown while paused; onResume restarts polling and, unless a
        // driver is shown, the countdown.
        cancelStatusUpdates();
        cancelCountDown();
    }

    @Override
    protected void onStart()
    {
        AnalyticsTracker.getInstance().stopDriverDetails();
        super.onStart();
    }


    @Override
    protected void onStop()
    {
        super.onStop();
        if(bookingActive)
        {
            AnalyticsTracker.getInstance().walletEvent(bookingCode);
        }
    }

    private void showBooking(HitchBooking booking)
    {
        AnalyticsTracker.getInstance().walletEvent(bookingCode);
        AnalyticsTracker.getInstance().stopWallet();
        bookingActive = true;
        // A null booking still marks the booking active and sends the analytics, but changes no
        // views.
        if(booking != null)
        {
            // Once a driver is shown, the countdown stops; polling continues so a cancellation or
            // trip start is still seen.
            driverShown = true;
            cancelCountDown();

            successView.setVisibility(View.VISIBLE);
            successView.setupView(booking);

            //get facebook mutual friend if driver id and token are provided
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            // The mutual-friend lookup needs both a driver id and a current Facebook token; a
            // HitchMutualFriendResponse is handled by the getMutualFriend subscriber.
            if(!TextUtils.isEmpty(booking.getDriverId()) && accessToken != null)
            {
                GrabHitchAPI.getInstance().getMutualFriend(booking.getDriverId(), accessToken.getToken());
            }
        }
    }

    final void showNoDriver()
    {
        bookingActive = true;
        // Nulling the handler means the current response queues no further poll; a later onResume
        // starts polling afresh.
        cancelStatusUpdates();
        cancelCountDown();
        contentLayout.setVisibility(View.GONE);
        noDriverLayout.setVisibility(View.VISIBLE);
    }

    private void navigateToRating(HitchBooking booking)
    {
        // Polling and the countdown are stopped before leaving, so neither fires on a finishing
        // activity.
        cancelStatusUpdates();
        cancelCountDown();
        HitchPassengerTripRatedActivity.start(this, booking);
        finish();
    }

    private void navigateToTracking(HitchBooking booking)
    {
        cancelStatusUpdates();
        cancelCountDown();
        HitchTrackingActivity.launch(this, booking);
        finish();
    }

    private void cancelStatusUpdates()
    {
        if(statusHandler != null)
        {
            // Removes the pending poll. Nulling the field is what the checks in onResume and the
            // response handler rely on.
            statusHandler.stopUpdates();
            statusHandler = null;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.hitch_locating_cancel_textview:
                AnalyticsTracker.getInstance().cancelBookingWaiting();
                showCancelDialog(bookingCode);
                break;

            case R.id.hitch_locating_no_driver_ok:
                // From the no-driver screen the activity closes without setting a result.
                finish();
                break;

            // Minimising closes the screen without cancelling the booking.
            case R.id.hitch_locating_back:
                AnalyticsTracker.getInstance().minimiseButton();
                cancelStatusUpdates();
                cancelCountDown();
                finish();
                break;
        }
    }

    public void showCancelDialog(String bookingCode)
    {
        // The listener sends the cancel request on confirm; onCancelBooking handles the response.
        HitchDialogs.createConfirmDialog(this, new CancelBookingListener(this, bookingCode)).show();
    }

    private void startCountDown(long pickUpTime)
    {
        Logger.debug(TAG, "startCountDown pickUpTime:" + pickUpTime);
        long currentTime = DateFormatter.now().getTimeInMillis();
        Logger.debug(TAG, "currentTime:" + currentTime / 1000);

        // The deadline is the pick-up time plus five seconds, in milliseconds. For example,
        // pickUpTime 1000 s and a clock of 1,000,000 ms leave 5,000 ms; a deadline that has
        // already passed starts no timer.
        long left = (5 + pickUpTime) * 1000 - currentTime;
        Logger.debug(TAG, "left:" + left);
        // Any earlier timer is cancelled first, so resuming never runs two countdowns.
        cancelCountDown();
        if(left > 0)
        {
            // Ticks every second; when it runs out, the timer calls showNoDriver.
            countDownTimer = new PickUpCountDownTimer(this, left, 1000);
            countDownTimer.start();
        }
    }

    private void cancelCountDown()
    {
        // The cancelled timer object stays in the field; startCountDown replaces it the next time
        // it starts one.
        if(countDownTimer != null)
        {
            countDownTimer.cancel();
        }
    }

    /**
     * Activity's event handler for HitchAPI EventBus
     */
    private static final class BookingResponseHandler
    {
        /**
         * Weak, so a pending bus event does not keep a finished activity from being collected;
         * each callback also checks isActivityAlive before touching views.
         */
        private final WeakReference<HitchPassengerLocatingActivity> activityRef;

        public BookingResponseHandler(HitchPassengerLocatingActivity activity)
        {
            this.activityRef = new WeakReference<>(activity);
        }

        @Subscribe
        public void onGetHitchBooking(HitchGetBookingResponse response)
        {
            HitchPassengerLocatingActivity activity = activityRef.get();
            if(activity != null && activity.isActivityAlive() && response != null)
            {
                // A failed response changes nothing but still queues the next poll below, so
                // polling retries.
                if(response.isSuccess())
                {
                    HitchBookingStateEnum status = response.getBooking().getBookingStatus();
                    switch (status)
                    {
                        // UNALLOCATED means no driver. showNoDriver also nulls the handler, so no
                        // further poll is queued.
                        case UNALLOCATED:
                            activity.showNoDriver();
                            break;
                        case PICKING_UP:
                            // Only the first PICKING_UP response builds the driver view; repeats
                            // just keep polling.
                            if(!activity.driverShown)
                            {
                                activity.showBooking(response.getBooking());
                            }
                            break;
                        case DROPPING_OFF:
                            //when status change, redirect to different screen
                            activity.navigateToTracking(response.getBooking());
                            break;
                        case PAYING:
                        case COMPLETED:
                            //when status change, redirect to different screen
                            activity.navigateToRating(response.getBooking());
                            break;
                        case CANCELLED_DRIVER:
                        case CANCELLED_OPERATOR:
                        case CANCELLED_PASSENGER:
                            //when status change to cancelled, close this screen
                            Toast.makeText(activity, R.string.booking_cancelled, Toast.LENGTH_LONG).show();
                            // RESULT_OK is set on both cancellation paths, so a caller that used
                            // startForResult gets the same result either way.
                            activity.setResult(RESULT_OK);
                            activity.finish();
                            break;
                    }
                }

                // After tracking or rating navigation the handler is already null. Only
                // still-waiting states, cancellations and unlisted statuses reschedule.
                if(activity.statusHandler != null)
                {
                    activity.statusHandler.scheduleStatusUpdate();
                }
            }
        }

        @Subscribe
        public void onCancelBooking(HitchCancelBookingResponse response)
        {
            HitchPassengerLocatingActivity activity = activityRef.get();
            if(activity != null && activity.isActivityAlive() && response != null)
            {
                if(response.isSuccess())
                {
                    // Polling is stopped first, so no further poll is queued for a finishing
                    // screen.
                    activity.cancelStatusUpdates();
                    activity.cancelCountDown();
                    activity.setResult(RESULT_OK);
                    activity.finish();
                    Toast.makeText(activity, R.string.booking_cancelled, Toast.LENGTH_LONG).show();
                }
                else
                {
                    // On failure the screen stays open and polling continues; only the toast
                    // differs for authorization errors.
                    if(response.isAuthorizationError())
                    {
                        Toast.makeText(activity,
                                       activity.getString(R.string.hitch_authentication_failed),
                                       Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(activity, "Cancel booking failed", Toast.LENGTH_LONG).show();
                    }

                }
            }
        }

        @Subscribe
        public void getMutualFriend(HitchMutualFriendResponse response)
        {
            HitchPassengerLocatingActivity activity = activityRef.get();
            if(activity != null && activity.isActivityAlive() && response != null)
            {
                if(response.isSuccess())
                {
                    // Null or empty friend lists leave the driver view unchanged.
                    if(response.getFriends() != null && response.getFriends().size() > 0)
                    {
                        activity.successView.setMutualFriend(response.getFriends());
                    }
                }
            }
        }
    }
}
