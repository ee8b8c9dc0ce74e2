/*
 * Makes part of the acknowledgement screen's text clickable, so a click opens the terms screen
 * with the driver conduct link title and the driver conduct URL, both read from string resources.
 */
package com.zalnonia.passenger.hitch.register.sg;

import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.zalnonia.passenger.hitch.register.HitchTermsAndConditionsActivity;

/**
 * Span used to handle clicking of Driver Conduct link in the acknowledgement screen
 */

class DriverConductLinkSpan extends ClickableSpan {
    /**
     * The activity is the context that starts the next screen and the source of both strings.
     */
    final HitchAcknowledgementActivity activity;

    DriverConductLinkSpan(HitchAcknowledgementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        // Clicks reported on a view that is not a TextView are ignored, and nothing starts.
        if (widget instanceof TextView) {
            HitchTermsAndConditionsActivity.start(activity, activity.getString(R.string.hitch_acknowledgement_driver_conduct_link_text),
                    activity.getString(R.string.hitch_driver_conduct_url_sg));
        }
    }
}
