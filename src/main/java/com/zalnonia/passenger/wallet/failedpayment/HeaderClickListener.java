/*
 * Forwards taps on the header's close view to the adapter's header callback, which is read at tap
 * time and skipped when null.
 */
package com.zalnonia.passenger.wallet.failedpayment;

import android.view.View;

class HeaderClickListener implements View.OnClickListener {

    final FailedPaymentAdapter adapter;

    HeaderClickListener(FailedPaymentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.headerCallback != null) {
            adapter.headerCallback.onHeaderClicked();
        }
    }
}
