/*
 * Reports a change of a card's primary switch to the adapter's OnCardActionListener, passing the
 * switch as the view so the receiver can tell it apart by id; the new checked state itself is not
 * passed on.
 */
package com.zalnonia.passenger.wallet.main;

import android.widget.CompoundButton;

class PrimarySwitchListener implements CompoundButton.OnCheckedChangeListener {
    final CreditCardAdapter adapter;
    final CreditCardAdapter.CardViewHolder viewHolder;

    PrimarySwitchListener(CreditCardAdapter adapter, CreditCardAdapter.CardViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (adapter.cardClickListener != null) {
            adapter.cardClickListener.onCardAction(viewHolder, viewHolder.primarySwitch);
        }
    }
}
