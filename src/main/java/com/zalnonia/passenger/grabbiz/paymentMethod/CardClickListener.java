/*
 * Forwards a click on a card row to the adapter's selection listener, passing the row's holder so
 * the listener can read its current adapter position and bound card.
 */
package com.zalnonia.passenger.grabbiz.paymentMethod;

import android.view.View;

class CardClickListener implements View.OnClickListener {

    final PaymentMethodAdapter adapter;
    final PaymentMethodAdapter.CardHolder holder;

    CardClickListener(final PaymentMethodAdapter adapter, final PaymentMethodAdapter.CardHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        adapter.listener.onCardSelected(holder, view);
    }
}
