/*
 * Full-screen overlay that walks a payment through three states: a countdown with a cancel option,
 * a processing state with a spinner, and a success or failure result. Callers drive it with
 * startCountDown, showProcessing and showResult; each sets the visibility of the views it touches,
 * using INVISIBLE rather than GONE so the layout keeps its space. Every tap goes to one onClick
 * that forwards to the PaymentProgressListener, and the countdown's end is reported through
 * ProgressCountDownTimer, which reads this view's package-private fields.
 */
package com.zalnonia.passenger.wallet.failedpayment;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.grabbike.passenger.R;

import java.util.concurrent.TimeUnit;

public class PaymentProgressView extends LinearLayout implements View.OnClickListener {

    /**
     * Six seconds counted down in one-second ticks.
     */
    private static final long COUNTDOWN_MILLIS = TimeUnit.SECONDS.toMillis(6);
    private static final long TICK_MILLIS = TimeUnit.SECONDS.toMillis(1);
    private CountDownTimer countDownTimer;
    /**
     * Package-private, like listener, so ProgressCountDownTimer can write the remaining seconds
     * here.
     */
    TextView countDownText;
    PaymentProgressListener listener;
    private View cancelBookingView;
    private View optionLayout;
    private TextView titleText;
    private TextView messageText;
    private ImageView resultImage;
    private ProgressBar loadingBar;
    private String cardLabel;
    /**
     * Once true, any tap handled by onClick means the result was acknowledged.
     */
    private boolean succeeded;

    public PaymentProgressView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_pay, this);
        setBackgroundResource(R.color.black_75_percent);
        setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        setGravity(Gravity.BOTTOM);
        succeeded = false;
        countDownText = (TextView) findViewById(R.id.locating_txt_count_down);
        cancelBookingView = findViewById(R.id.locating_cancel_booking);
        optionLayout = findViewById(R.id.option_layout);
        titleText = (TextView) findViewById(R.id.title);
        messageText = (TextView) findViewById(R.id.message);
        resultImage = (ImageView) findViewById(R.id.result_image);
        loadingBar = (ProgressBar) findViewById(R.id.loading);

        // The overlay itself takes clicks too, so after success a tap anywhere on it confirms the
        // result; before success such taps match no case and do nothing.
        setOnClickListener(this);
        cancelBookingView.setOnClickListener(this);
        findViewById(R.id.cash).setOnClickListener(this);
        findViewById(R.id.retry).setOnClickListener(this);
        findViewById(R.id.pay_other_method).setOnClickListener(this);
    }

    public void setCallback(PaymentProgressListener listener) {
        this.listener = listener;
    }

    public void startCountDown() {
        setOptionVisible(false);
        setCountDownVisible(true);
        setResultVisible(false);
        // Reuses a timer if one is still held; start() restarts it from the full six seconds.
        countDownTimer = getCountDownTimer();
        countDownTimer.start();
    }

    public void showProcessing(String cardLabel, String amount) {
        // Saved so a later failure message can name the card.
        this.cardLabel = cardLabel;
        setRetryingVisible(true);
        setCountDownVisible(false);
        setOptionVisible(false);
        setDescriptionVisible(true);
        // A null card label or amount falls back to an empty title and the no-amount message.
        titleText.setText(cardLabel == null ? "" : cardLabel);
        messageText.setText(
                amount == null ? getContext().getString(R.string.processing_payment_no_amount) :
                        String.format(getContext().getString(R.string.processing_outstanding_payment), amount));
    }

    public void showResult(boolean s) {
        succeeded = s;
        resultImage.setImageResource(succeeded ? R.drawable.icon_add_card_success : R.drawable.icon_add_card_failure);
        titleText.setText(succeeded ? R.string.success : R.string.add_card_failure_heading);
        // Success clears the message; failure names the card when showProcessing gave a label.
        messageText.setText(succeeded ? null : (cardLabel == null ? getContext().getString(R.string.pay_debt_fail) :
                String.format(getContext().getString(R.string.pay_debt_fail_with_card), cardLabel)));
        setOptionVisible(!succeeded);
        setDescriptionVisible(true);
        setResultVisible(true);
        setRetryingVisible(false);
    }

    private void setOptionVisible(boolean b) {
        optionLayout.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }

    private void setResultVisible(boolean b) {
        resultImage.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Package-private and final so ProgressCountDownTimer can hide the cancel view when time runs
     * out.
     */
    final void setCountDownVisible(boolean b) {
        cancelBookingView.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }

    private void setRetryingVisible(boolean b) {
        loadingBar.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }

    private void setDescriptionVisible(boolean b) {
        messageText.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
        titleText.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Without a listener every tap is ignored, including after success.
        if (listener == null) {
            return;
        }
        if (succeeded) {
            listener.onResultConfirmed();
            return;
        }
        switch (view.getId()) {
            case R.id.locating_cancel_booking:
                // Cancelling first stops the timer so onCountDownFinished cannot follow a cancel.
                cancelCountDown();
                listener.onCancelBooking();
                break;
            case R.id.retry:
                listener.onRetryClicked();
                break;
            case R.id.pay_other_method:
                listener.onChooseMethodClicked();
                break;
            case R.id.cash:
                listener.onCash();
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer so it does not tick into a detached view; the reference is kept, so a
        // later startCountDown restarts the same timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Dropping the reference makes the next startCountDown build a fresh timer.
            countDownTimer = null;
        }
    }

    private CountDownTimer getCountDownTimer() {
        return countDownTimer == null ? new ProgressCountDownTimer(this, COUNTDOWN_MILLIS, TICK_MILLIS)
                : countDownTimer;
    }

    public interface PaymentProgressListener {

        void onChooseMethodClicked();

        void onRetryClicked();

        void onCash();

        void onCancelBooking();

        void onCountDownFinished();

        void onResultConfirmed();
    }

}
