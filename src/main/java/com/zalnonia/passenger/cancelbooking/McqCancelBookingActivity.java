/*
 * Runs a cancellation screen for one booking: it fetches cancellation reasons, shows them in a
 * CancelBookingAdapter form, and sends the chosen reasons and comment to cancel the booking.
 * Network results arrive as events on a ResponseHandler, which turns the reason list into title,
 * reason and comment rows and reacts to the cancel outcome. The caller learns the outcome through
 * the activity result: RESULT_OK after a successful cancel, RESULT_CANCELED when reasons could not
 * be loaded. On recreation the adapter restores its saved rows and the fetch is skipped.
 */
package com.zalnonia.passenger.cancelbooking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.grabbike.passenger.R;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.rest.PassengerAPI;
import com.solrazo.passenger.rest.model.CancelBookingResponse;
import com.solrazo.passenger.rest.model.cancelbooking.CancelReasonEntity;
import com.solrazo.passenger.rest.model.cancelbooking.CancelReasonResponse;
import com.zalnonia.passenger.BaseActivity;
import com.zalnonia.passenger.cashless.CashlessManager;
import com.zalnonia.passenger.tracking.CancelBookingDialogs;
import com.zalnonia.passenger.utils.KeyboardUtils;
import com.zalnonia.passenger.utils.helpers.BookingEvents;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Multiple choice question format
 *
 * @see BaseActivity
 */
public class McqCancelBookingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = McqCancelBookingActivity.class.getSimpleName();

    private String bookingId;

    /**
     * The caller receives the outcome in onActivityResult under reqCode. The booking id travels as
     * the EXTRA_BOOKING_ID extra read in onCreate.
     */
    public static void start(Activity activity, String bookingId, int reqCode) {
        Intent intent = new Intent(activity, McqCancelBookingActivity.class);
        intent.putExtra("EXTRA_BOOKING_ID", bookingId);
        activity.startActivityForResult(intent, reqCode);
    }

    private CancelBookingAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_booking);

        bookingId = getIntent().getStringExtra("EXTRA_BOOKING_ID");
        // Without a booking id nothing can be cancelled, so the screen closes before any view or
        // adapter is set up.
        if (TextUtils.isEmpty(bookingId)) {
            finish();
            return;
        }

        Button submitButton = (Button) findViewById(R.id.cancel_booking_btn_submit);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.cancel_booking_rcv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.stopScroll();

        adapter = new CancelBookingAdapter(this, submitButton);
        recyclerView.setAdapter(adapter);

        submitButton.setOnClickListener(this);
        // Starts disabled; the adapter enables it once a reason is selected or a comment is
        // entered.
        submitButton.setEnabled(false);

        // Reasons are requested only when no saved state was restored. The progress dialog is
        // dismissed when the reply reaches ResponseHandler.
        if (!adapter.restoreState(savedInstanceState)) {
            showProgressDialog(null, false);
            PassengerAPI.getInstance().getCancelReason();
        }
    }

    @Override
    protected Object createEventSubscriber() {
        return new ResponseHandler(this);
    }

    @Override
    protected String getScreenName() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // adapter is null when onCreate returned early for a missing booking id.
        if (adapter != null) {
            adapter.saveState(outState);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        if (!isActivityAlive()) return;

        switch (v.getId()) {
            case R.id.cancel_booking_btn_submit: {
                KeyboardUtils.hideKeyboard(this);
                showProgressDialog(getString(R.string.sending), false);
                // The adapter returns a fresh list of selected reason ids and the trimmed comment,
                // either of which may be empty.
                PassengerAPI.getInstance().cancelBooking(bookingId, adapter.getSelectedReasons(), adapter.getComment());
            }
            break;
        }
    }

    /**
     * All network callbacks are received by this handler.
     */
    private static final class ResponseHandler {
        /**
         * A weak reference lets the event bus hold this handler without keeping a destroyed
         * activity in memory; each callback re-checks that the activity still exists and is alive.
         */
        private final WeakReference<McqCancelBookingActivity> activityRef;

        public ResponseHandler(McqCancelBookingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Subscribe
        public void getCancelReason(CancelReasonResponse response) {
            McqCancelBookingActivity activity = activityRef.get();
            if (activity == null || !activity.isActivityAlive()) return;

            activity.dismissProgressDialog();

            // A missing or failed reply ends the screen with RESULT_CANCELED, since the form
            // cannot be shown.
            if (response == null || !response.isSuccess() || activity.adapter == null) {
                Toast.makeText(activity, R.string.error_connect_to_server, Toast.LENGTH_SHORT).show();
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return;
            }

            ArrayList<ACancelBookingItem> list;
            List<CancelReasonEntity> reasons = response.getListCancelReason();

            CancelBookingTitleItem titleItem = new CancelBookingTitleItem(
                    activity.getString(R.string.cancel_booking_why_are_you_canceling),
                    activity.getString(R.string.cancel_booking_comment_description));

            CancelBookingCommentItem commentItem = new CancelBookingCommentItem(
                    activity.getString(R.string.cancel_booking_addition_cmt));

            // The title always comes first and the comment last, with reasons between them in
            // server order; for example, 3 reasons give 5 rows. This matches setItems' assumption
            // that the first and last rows are not reasons.
            if (reasons == null || reasons.isEmpty()) {
                list = new ArrayList<>(2);
                list.add(titleItem);
                list.add(commentItem);
            } else {
                int size = reasons.size();
                list = new ArrayList<>(2 + size);

                list.add(titleItem);

                for (int i = 0; i < size; i++) {
                    list.add(new CancelBookingReasonItem(reasons.get(i)));
                }

                list.add(commentItem);
            }

            activity.adapter.setItems(list);
        }

        @Subscribe
        public void onCancelBooking(CancelBookingResponse response) {
            McqCancelBookingActivity activity = activityRef.get();
            if (activity == null || !activity.isActivityAlive() || response == null) return;

            activity.dismissProgressDialog();

            if (response.isSuccess()) {
                // After a successful cancel the cashless flag is forced on and the cancellation is
                // tracked. RESULT_OK then tells the caller the booking is cancelled.
                CashlessManager.getInstance().setForcedUseCashless(true);

                BookingEvents.trackCancelledByUser();

                Toast.makeText(activity, R.string.booking_cancelled, Toast.LENGTH_LONG).show();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else {
                Logger.warn(TAG, "Failed to cancel booking");
                // On failure the user is offered a resend confirmation carrying the same booking
                // id, selected reasons and comment.
                CancelBookingDialogs.showResendConfirm(activity, activity.bookingId,
                        activity.adapter.getSelectedReasons(), activity.adapter.getComment());
            }
        }
    }
}
