/*
 * Declares the listener through which a loader hands back the list of failed payments.
 */
package com.zalnonia.passenger.wallet.failedpayment;

import com.solrazo.passenger.model.FailedPayment;

import java.util.List;

public interface FailedPaymentCallbacks {
    interface FailedPaymentsListener {
        void onFailedPaymentsLoaded(List<FailedPayment> payments);
    }
}
