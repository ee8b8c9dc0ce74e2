/*
 * Reads failed payments from CashlessManager and passes them to a weakly held listener, so the
 * fetcher alone does not keep the listener alive.
 */
package com.zalnonia.passenger.wallet.failedpayment;

import com.solrazo.passenger.model.FailedPayment;
import com.zalnonia.passenger.cashless.CashlessManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class FailedPaymentFetcher {

    private CashlessManager paymentService;
    private WeakReference<FailedPaymentCallbacks.FailedPaymentsListener> listenerRef;

    public FailedPaymentFetcher(CashlessManager paymentService, FailedPaymentCallbacks.FailedPaymentsListener failedPaymentsListener) {
        this.paymentService = paymentService;
        listenerRef = new WeakReference<>(failedPaymentsListener);
    }

    public void loadFailedPayments() {
        // The read is synchronous, so the listener is called before this method returns, or not at
        // all once it has been collected.
        List<FailedPayment> payments = paymentService.getFailedPayments();
        if (listenerRef.get() != null) {
            listenerRef.get().onFailedPaymentsLoaded(payments);
        }
    }
}
