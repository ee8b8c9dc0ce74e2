/*
 * Forwards a tap on a card row to the adapter's OnCardActionListener with that row's holder, so
 * the receiver reads the holder's current position; nothing happens when no listener is set.
 */
package com.zalnonia.passenger.wallet.main;

import android.view.View;

class CardItemClickListener implements View.OnClickListener {
    final CreditCardAdapter adapter;
    final CreditCardAdapter.CardViewHolder viewHolder;

    CardItemClickListener(CreditCardAdapter adapter, CreditCardAdapter.CardViewHolder viewHolder) {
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
