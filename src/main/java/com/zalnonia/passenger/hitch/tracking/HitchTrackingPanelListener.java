/*
 * Links the sliding panel of the passenger tracking screen to the views around it. As the panel
 * slides, the tracking content moves and the driver info and toolbar background fade. When the
 * panel settles collapsed or expanded, the title, scrolling and panel touch handling swap over,
 * and expansion is logged.
 */
package com.zalnonia.passenger.hitch.tracking;

import android.view.View;
import android.widget.ScrollView;

import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

class HitchTrackingPanelListener extends SlidingUpPanelLayout.SimplePanelSlideListener {
    final HitchTrackingActivity activity;

    HitchTrackingPanelListener(HitchTrackingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // Offset 0 is collapsed and 1 expanded, so at 0.25 with a panel height of 400 the content
        // sits 300 px down and the toolbar alpha is (int)(255*0.75) = 191.
        activity.rlTracking.setTranslationY(activity.slidingPanel.getPanelHeight() * (1 - slideOffset));
        activity.driverInfoView.setAlpha(1 - slideOffset);
        //change background alpha too
        activity.toolbar.getBackground().setAlpha((int) (255*(1-slideOffset)));
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        // Only the two settled states act; dragging or any other state leaves everything as it
        // was.
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            onPanelCollapsed(panel);
        } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            onPanelExpanded(panel);
        }
    }

    void onPanelCollapsed(View panel) {
        // Collapsed hides the toolbar share icon and expanded shows it, as in
        // HitchDriverPanelListener.
        activity.updateTitle(true);
        //to top
        activity.rlTracking.fullScroll(ScrollView.FOCUS_UP);
        activity.disableScrolling();
        activity.slidingPanel.setTouchEnabled(true);
    }

    void onPanelExpanded(View panel) {
        activity.updateTitle(false);
        activity.enableScrolling();
        activity.slidingPanel.setTouchEnabled(false);
        AnalyticsTracker.getInstance().swipeUps("passenger",
                activity.mBooking == null ? "" : activity.mBooking.getBookingCode());
    }
}
