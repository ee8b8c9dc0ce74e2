/*
 * Retries or skips settling failed payments and reports progress to a weakly held view.
 * retryPayment shows processing and sends the request; the outcome arrives later as an event
 * delivered to onGetRetryPaymentResponse, which clears the service's failed payments on success
 * and shows the result.
 */
package com.zalnonia.passenger.wallet.failedpayment;

import com.solrazo.passenger.model.CreditCard;
import com.solrazo.passenger.rest.GrabWalletAPI;
import com.solrazo.passenger.rest.model.gm.RetryPaymentResponse;
import com.zalnonia.passenger.cashless.CashlessManager;

import java.lang.ref.WeakReference;

public class RetryPaymentPresenter implements RetryPaymentContract.RetryPaymentActions {

    private CreditCard card;
    private WeakReference<RetryPaymentContract.RetryPaymentView> viewRef;
    private GrabWalletAPI api;
    private CashlessManager paymentService;

    public RetryPaymentPresenter(CreditCard card,
                                 RetryPaymentContract.RetryPaymentView retryPaymentView,
                                 GrabWalletAPI api,
                                 CashlessManager paymentService) {
        this.card = card;
        this.viewRef = new WeakReference<>(retryPaymentView);
        this.api = api;
        this.paymentService = paymentService;
    }

    @Override
    public void skipPayment() {
        RetryPaymentContract.RetryPaymentView view = viewRef.get();
        if (view != null) {
            view.showProcessing(getCardLabel(), paymentService.getTotalAmountText());
            // Skipping still shows the processing state first, then tells the view right away.
            view.onPaymentSkipped();
        }
    }

    @Override
    public void retryPayment() {
        RetryPaymentContract.RetryPaymentView view = viewRef.get();
        // If the view has been collected, no request is sent.
        if (view != null) {
            view.showProcessing(getCardLabel(), paymentService.getTotalAmountText());
            // Without a card the request carries "0" as the payment type id.
            api.payFailedPayment(card == null ? String.valueOf(0) : card.getPaymentTypeID());
        }
    }

    private String getCardLabel() {
        // Without a card the service's failed-payment label is used; otherwise the card type
        // upper-cased plus its hidden reference number.
        return card == null ? paymentService.getFailedPaymentLabel() : card.getType().toUpperCase() + " " + card.getHiddenRefNumber();
    }

    @com.squareup.otto.Subscribe
    public void onGetRetryPaymentResponse(RetryPaymentResponse retryPaymentResponse) {
        RetryPaymentContract.RetryPaymentView view = viewRef.get();
        // A null response counts as failure. On success the failed payments are reset even when
        // the view is gone.
        if (retryPaymentResponse != null && retryPaymentResponse.isSuccess()) {
            paymentService.resetFailedPayments();
            if (view != null) {
                view.showResult(true);
            }
        } else {
            if (view != null) {
                view.showResult(false);
            }
        }
    }

}
