/*
 * Forwards a click on the add-card button to the adapter's selection listener, reading the
 * adapter's listener field at click time.
 */
package com.zalnonia.passenger.grabbiz.paymentMethod;

import android.view.View;

class AddCardClickListener implements View.OnClickListener {

    final PaymentMethodAdapter adapter;

    AddCardClickListener(final PaymentMethodAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        adapter.listener.onAddCardClicked();
    }
}
