/*
 * Toggles which payment row is expanded, keeping at most one open by rebinding the rows whose
 * state changed.
 */
package com.zalnonia.passenger.wallet.failedpayment;

import android.view.View;

class ItemClickListener implements View.OnClickListener {

    final FailedPaymentAdapter adapter;
    final FailedPaymentAdapter.PaymentViewHolder viewHolder;

    ItemClickListener(FailedPaymentAdapter adapter, FailedPaymentAdapter.PaymentViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        // Positions are read at tap time; e.g. with row 2 open, tapping row 3 sets 3 and rebinds
        // rows 2 and 3, while tapping row 2 sets -1.
        if (adapter.expandedPosition == viewHolder.getAdapterPosition()) {
            adapter.expandedPosition = -1;
            adapter.notifyItemChanged(viewHolder.getAdapterPosition());
        } else {
            int oldExpandedPosition = adapter.expandedPosition;
            adapter.expandedPosition = viewHolder.getAdapterPosition();
            adapter.notifyItemChanged(oldExpandedPosition);
            adapter.notifyItemChanged(adapter.expandedPosition);
        }
    }
}
