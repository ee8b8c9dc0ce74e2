/*
 * Counts down for PaymentProgressView, writing the whole seconds left into its text and, at the
 * end, hiding the cancel view and telling its listener.
 */
package com.zalnonia.passenger.wallet.failedpayment;

import android.os.CountDownTimer;

class ProgressCountDownTimer extends CountDownTimer {

    final PaymentProgressView progressView;

    ProgressCountDownTimer(PaymentProgressView progressView, long countdownMillis, long tickMillis) {
        super(countdownMillis, tickMillis);
        this.progressView = progressView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 5400 ms left shows 5.
        int seconds = (int) (millisUntilFinished / 1000);
        progressView.countDownText.setText(String.valueOf(seconds));
    }

    @Override
    public void onFinish() {
        progressView.setCountDownVisible(false);
        if (progressView.listener != null) {
            progressView.listener.onCountDownFinished();
        }
    }
}
