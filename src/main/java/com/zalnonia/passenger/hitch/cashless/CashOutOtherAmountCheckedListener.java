/*
 * When the other-amount option becomes checked, this listener unchecks the whole-balance option,
 * enables the amount field, clicks it and turns its layout white; it mirrors the whole-balance
 * listener, and unchecking does nothing.
 */
package com.zalnonia.passenger.hitch.cashless;

import android.graphics.Color;
import android.widget.CompoundButton;

import com.grabbike.passenger.R;

class CashOutOtherAmountCheckedListener implements CompoundButton.OnCheckedChangeListener
{
    final HitchDriverCashOutActivity activity;

    CashOutOtherAmountCheckedListener(HitchDriverCashOutActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
    {
        if (isChecked)
        {
            activity.allRadioButton.setChecked(false);
            activity.amountEditText.setEnabled(true);
            activity.amountEditText.performClick();
            activity.findViewById(R.id.hitch_other_amount_layout).setBackgroundColor(Color.WHITE);
        }
    }
}
