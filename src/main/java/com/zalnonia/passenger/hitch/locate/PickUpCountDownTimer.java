/*
 * Counts down the time left before the pick-up deadline on the locating screen and writes it into
 * the activity's time view on each tick. If it runs out without being cancelled, it calls
 * showNoDriver, which stops polling and swaps in the no-driver layout.
 */
package com.zalnonia.passenger.hitch.locate;

import android.os.CountDownTimer;

import com.grabbike.passenger.R;
import com.solrazo.passenger.preferences.Logger;

/**
 * CountDownTimer on HitchPassengerLocatingActivity {@link HitchPassengerLocatingActivity#onResume}
 */
class PickUpCountDownTimer extends CountDownTimer
{
    final HitchPassengerLocatingActivity activity;

    PickUpCountDownTimer(HitchPassengerLocatingActivity activity, long millisInFuture, long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished)
    {
        // Works in whole seconds; the leftover milliseconds are truncated.
        long left = millisUntilFinished / 1000;
        String timeString;
        // A day or more shows only whole days; for example, 90,000 s gives 1 plus the day label.
        if(left >= 86400L)
        {
            int day = (int) left / 86400;
            timeString = String.valueOf(day) + activity.getString(R.string.hitch_day);
            activity.timeTextView.setText(timeString);
        }
        else
        {
            int hour = 0;
            long rest = left;

            if(left >= 3600L)
            {
                // Below a day, hours, minutes and seconds are split off in turn: 3,725 s gives 1
                // hour with 125 s left, then 2 minutes and 5 seconds, shown as 01:02:05.
                hour = (int) left / 3600;
                rest = left % 3600L;
            }

            int minute = 0;
            if(rest >= 60L)
            {
                minute = (int) rest / 60;
                rest = rest % 60L;
            }

            int second = (int) rest;
            String hourString = hour >= 10 ? String.valueOf(hour) : "0" + hour;
            String minString = minute >= 10 ? String.valueOf(minute) : "0" + minute;
            String sencondString = second >= 10 ? String.valueOf(second) : "0" + second;

            timeString = hourString + ":" + minString + ":" + sencondString;

            activity.timeTextView.setText(timeString);
        }
    }

    @Override
    public void onFinish()
    {
        Logger.debug(HitchPassengerLocatingActivity.TAG, "onFinish");
        activity.showNoDriver();
    }
}
