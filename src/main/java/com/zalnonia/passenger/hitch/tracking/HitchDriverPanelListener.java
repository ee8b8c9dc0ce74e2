package com.zalnonia.passenger.hitch.tracking;

import android.view.View;
import android.widget.ScrollView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

class HitchDriverPanelListener extends SlidingUpPanelLayout.SimplePanelSlideListener {
    final HitchDriverTrackingActivity activity;

    HitchDriverPanelListener(HitchDriverTrackingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // slideOffset runs from 0 (collapsed) to 1 (expanded), so the scroll view sits
        // the panel height (mapPaddingBottom) lower when collapsed and at 0 when open. For example,
        // offset 0.5 with a panel height of 400 gives 200. The driver info fades out at the same rate.
        activity.scrollView.setTranslationY(activity.slidingPanel.getPanelHeight() * (1 - slideOffset));
        activity.driverInfoLayout.setAlpha(1 - slideOffset);
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            onPanelCollapsed(panel);
        } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            onPanelExpanded(panel);
        }
    }

    void onPanelCollapsed(View panel) {
        //to top
        activity.scrollView.fullScroll(ScrollView.FOCUS_UP);
        // While collapsed, inner scrolling is off and the panel takes the drag. onPanelExpanded
        // reverses both, so the two never handle the same gesture.
        activity.disableScrolling();
        activity.slidingPanel.setTouchEnabled(true);
        // hide share button
        View shareMenuButton = activity.findViewById(R.id.ibShareTrip_menu);
        shareMenuButton.setVisibility(View.INVISIBLE);
    }

    void onPanelExpanded(View panel) {
        activity.enableScrolling();
        activity.slidingPanel.setTouchEnabled(false);
        // show share button
        View shareMenuButton = activity.findViewById(R.id.ibShareTrip_menu);
        shareMenuButton.setVisibility(View.VISIBLE);
        // booking may be null here, and then an empty booking code is sent.
        AnalyticsTracker.getInstance().swipeUps("driver",
                activity.booking == null ? "" : activity.booking.getBookingCode());
    }
}
