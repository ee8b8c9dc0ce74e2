/*
 * Click handler for the driver-conduct phrase on HitchAcknowledgementActivity. It opens
 * HitchTermsAndConditionsActivity with the link text as the toolbar title and the driver-conduct
 * URL resource as the page. It reacts only when the clicked view is a TextView.
 */
package com.zalnonia.passenger.hitch.register.my;

import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.zalnonia.passenger.hitch.register.HitchTermsAndConditionsActivity;

class DriverConductLinkSpan extends ClickableSpan {
    final HitchAcknowledgementActivity activity;

    DriverConductLinkSpan(HitchAcknowledgementActivity hitchAcknowledgementActivity) {
        activity = hitchAcknowledgementActivity;
    }

    @Override
    public void onClick(View widget) {
        if (widget instanceof TextView) {
            HitchTermsAndConditionsActivity.start(
                    activity,
                    activity.getString(R.string.hitch_acknowledgement_driver_conduct_link_text),
                    activity.getString(R.string.hitch_driver_conduct_url_my)
            );
        }
    }
}
