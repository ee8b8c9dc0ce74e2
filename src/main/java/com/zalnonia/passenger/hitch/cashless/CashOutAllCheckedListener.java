/*
 * When the whole-balance option becomes checked, this listener unchecks the other-amount option,
 * disables the amount field and greys its layout; unchecking does nothing, so the paired listener
 * on the other button drives the reverse switch.
 */
package com.zalnonia.passenger.hitch.cashless;

import android.support.v4.content.ContextCompat;
import android.widget.CompoundButton;

import com.grabbike.passenger.R;

class CashOutAllCheckedListener implements CompoundButton.OnCheckedChangeListener
{
    final HitchDriverCashOutActivity activity;

    CashOutAllCheckedListener(HitchDriverCashOutActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
    {
        if (isChecked)
        {
            activity.otherAmountRadioButton.setChecked(false);
            activity.amountEditText.setEnabled(false);
            activity.findViewById(R.id.hitch_other_amount_layout).setBackgroundColor(ContextCompat.getColor(activity, R.color.hitch_gray_bg));
        }
    }
}
