/*
 * Forwards a tap on a card's delete button to the adapter's OnCardActionListener, with the holder
 * and the button as the view; nothing happens when no listener is set.
 */
package com.zalnonia.passenger.wallet.main;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final CreditCardAdapter adapter;
    final CreditCardAdapter.CardViewHolder viewHolder;

    DeleteClickListener(CreditCardAdapter adapter, CreditCardAdapter.CardViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        if (adapter.cardClickListener != null) {
            adapter.cardClickListener.onCardAction(viewHolder, v);
        }
    }
}
