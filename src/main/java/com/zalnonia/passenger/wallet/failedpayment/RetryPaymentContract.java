/*
 * Pairs the actions a retry presenter performs with the display calls it makes back on its view.
 */
package com.zalnonia.passenger.wallet.failedpayment;

public interface RetryPaymentContract {
    interface RetryPaymentActions {
        void skipPayment();

        void retryPayment();
    }
    interface RetryPaymentView {
        void showProcessing(String cardLabel, String amount);

        void showResult(boolean b);

        void onPaymentSkipped();
    }
}
