/*
 * Click handler for the terms-and-conditions phrase on HitchAcknowledgementActivity. It opens
 * HitchTermsAndConditionsActivity with that link text as the title and the terms URL resource as
 * the page. It reacts only when the clicked view is a TextView.
 */
package com.zalnonia.passenger.hitch.register.my;

import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.zalnonia.passenger.hitch.register.HitchTermsAndConditionsActivity;

class TermsLinkSpan extends ClickableSpan {
    final HitchAcknowledgementActivity activity;

    TermsLinkSpan(HitchAcknowledgementActivity hitchAcknowledgementActivity) {
        activity = hitchAcknowledgementActivity;
    }

    @Override
    public void onClick(View widget) {
        if (widget instanceof TextView) {
            HitchTermsAndConditionsActivity.start(
                    activity,
                    activity.getString(R.string.hitch_acknowledgement_terms_and_conditions_link_text),
                    activity.getString(R.string.hitch_terms_and_condition_url_my)
            );
        }
    }
}
