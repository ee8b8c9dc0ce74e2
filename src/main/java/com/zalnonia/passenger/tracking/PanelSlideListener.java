package com.zalnonia.passenger.tracking;

import android.view.View;
import android.widget.ScrollView;

import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Listener attached to {@link TrackingActivity#slidingPanel} to update the tracking screen on panel slides/states
 */
class PanelSlideListener extends SlidingUpPanelLayout.SimplePanelSlideListener {
    /**
     * Reads and writes TrackingActivity fields directly, so those must be set before any panel
     * event arrives.
     */
    final TrackingActivity activity;

    PanelSlideListener(TrackingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // slideOffset is 0 when collapsed, 1 when expanded
        final float inverseSlide = 1.0f - slideOffset;

        // move scrollView up when panel expands
        activity.scrollView.setTranslationY(activity.scrollViewOffset * inverseSlide);
        // fade out header when panel expands
        activity.driverInfoView.setAlpha(inverseSlide);
    }

    /**
     * The library reports state changes here; a change to COLLAPSED or EXPANDED is handled below.
     */
    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            onPanelCollapsed(panel);
        } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            onPanelExpanded(panel);
        }
    }

    /**
     * From here on, only the panel handles drags. onPanelExpanded hands touch back to the scroll
     * view, so exactly one of them handles drags at a time.
     */
    void onPanelCollapsed(View panel) {
        // bring driver info back onto summary
        activity.setDriverInfoPanel(true);
        // scroll to top of ScrollView
        activity.scrollView.fullScroll(ScrollView.FOCUS_UP);
        // disable scrolling/touch on ScrollView
        activity.disableScrolling();
        // re-enable dragging on the SlidingUpPanelLayout so that panel can be dragged
        activity.slidingPanel.setTouchEnabled(true);
    }

    void onPanelExpanded(View panel) {
        AnalyticsTracker.getInstance().openDriverDetail();
        // bring driver info back onto detail panel
        activity.setDriverInfoPanel(false);
        // re-enable scrolling/touch on ScrollView
        activity.enableScrolling();
        // disable dragging on the SlidingUpPanelLayout since the ScrollView is now handling touch
        activity.slidingPanel.setTouchEnabled(false);
    }
}
