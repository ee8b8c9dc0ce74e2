package com.zalnonia.passenger.register;

import android.os.CountDownTimer;

/**
 * Countdown timer for ActivateActivity.
 *
 */
class ActivateTimer extends CountDownTimer {

    /** The ActivateActivity. */
    final ActivateActivity activity;

    /**
     * Construct a countdown timer.
     * 
     * @param activity
     *            The ActivateActivity.
     * @param millisInFuture
     *            The number of millis in the future from the call to
     *            {@link #start()}
     *            until the countdown is done and {@link #onFinish()}
     *            is called.
     * @param countDownInterval
     *            The interval along the way to receive
     *            {@link #onTick(long)} callbacks.
     */
    ActivateTimer(ActivateActivity activity, long millisInFuture, long countDownInterval) {
        // Holds the activity strongly and writes its fields directly on every callback.
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.CountDownTimer#onTick(long)
     */
    @Override
    public void onTick(long millisUntilFinished) {

        // remainingTime is set before updateProgress, so the progress update reads the current
        // value.
        this.activity.remainingTime = millisUntilFinished;
        this.activity.updateProgress();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.CountDownTimer#onFinish()
     */
    @Override
    public void onFinish() {

        // Both fields are reset before updateButtonState, so that call sees the finished state.
        this.activity.countingDown = false;
        this.activity.remainingTime = 0;

        // update each button state
        activity.updateButtonState(true);
    }
}
