package com.zalnonia.passenger.payment.presenter;

/**
 * {@link PaymentPresenter} define interaction between
 * {@link com.zalnonia.passenger.payment.view.PaymentView} and {@link com.zalnonia.passenger.cashless.CashlessManager}.
 */
public interface PaymentPresenter {
    /**
     * Refreshes presentation view.
     *
     * @param refreshCards {@code true} if refreshing state of saved cards/payments is needed.
     */
    void refresh(boolean refreshCards);

    /**
     * Clears current selection of payment method
     */
    void clearPayment();

    /**
     * Enables cashless -> sets the primary card or shows the card picker
     */
    void selectPayment();

    /**
     * Hides add payment progress UI
     */
    void hidePaymentOptions();

    /**
     * Shows add payment progress UI
     */
    void showPaymentOptions();

    /**
     * Sends booking request
     */
    void submitBooking();
}
