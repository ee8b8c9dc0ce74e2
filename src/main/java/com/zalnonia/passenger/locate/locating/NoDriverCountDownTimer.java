/*
 * Countdown for the no-driver footer. Each tick writes the seconds left into nextSearchText
 * through a plural HTML string. On finish it clears the static nextSearchScheduled flag, hides the
 * footer, restarts the sonar, shows the driver list and requests the pending booking again.
 */
package com.zalnonia.passenger.locate.locating;

import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;

import com.grabbike.passenger.R;

class NoDriverCountDownTimer extends CountDownTimer {

    final LocatingActivity activity;

    NoDriverCountDownTimer(LocatingActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        int time = (int) (millisUntilFinished / 1000);
        // time picks the plural form and also fills the format argument; 2,500 ms left gives 2.
        String html = activity.getResources().getQuantityString(R.plurals.locating_no_driver_found_2, time, time);
        activity.nextSearchText.setText(Html.fromHtml(html));
    }

    @Override
    public void onFinish() {
        LocatingActivity.nextSearchScheduled = false;
        activity.footerLayout.setVisibility(View.INVISIBLE);
        activity.sonarView.start();
        activity.listView.setVisibility(View.VISIBLE);

        activity.requestPendingBooking();
    }
}
