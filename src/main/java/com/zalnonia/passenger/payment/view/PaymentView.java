package com.zalnonia.passenger.payment.view;

import com.solrazo.passenger.model.Booking;

/**
 * A passive view driven by BookingPaymentPresenter. The presenter reaches it through a weak
 * reference and, on each refresh, sets the payment button, cashless state, both taxi cards and the
 * surge notice. Setters should expect the same values again. hideProgress is called both by
 * hidePaymentOptions and before a booking is sent.
 */
public interface PaymentView {
    /**
     * Sends the prepared booking
     *
     * @param booking booking object
     */
    void sendBooking(Booking booking);

    /**
     * Hides add payment button progress UI
     */
    void hideProgress();

    /**
     * Gets contents of remarks field
     *
     * @return contents of remarks field
     */
    String getRemarks();

    /**
     * Sets enabled or disabled state to the add payment button
     *
     * @param enabled {@code true} if button should be enabled
     */
    void setPaymentEnabled(boolean enabled);

    /**
     * Shows add payment progress UI
     */
    void showPaymentHint();

    /**
     * Shows the prompt for picking or adding a card
     */
    void showCardPicker();

    /**
     * Sets text of add payment button
     *
     * @param resId text resource id
     */
    void setButtonText(int resId);

    /**
     * Sets icon of add payment button
     *
     * @param resId icon resource id
     */
    void setButtonIcon(int resId);

    /**
     * Updated cashless selection state of current booking stored into UI.
     *
     * @param hasPayment {@code true} if cashless payment is selected
     * @param cardAvailable {@code true} if card is available
     */
    void setCashlessState(boolean hasPayment, boolean cardAvailable);

    /**
     * Sets first taxi card icon
     *
     * @param url Url to an icon image resource
     */
    void setFirstTaxiIcon(String url);

    /**
     * Sets price of first taxi card view
     *
     * @param fareText price label
     */
    void setFirstTaxiFare(String fareText);

    /**
     * Sets first taxi card view taxi name
     *
     * @param name taxi name
     */
    void setFirstTaxiName(String name);

    /**
     * Sets second taxi card icon
     *
     * @param url Url to an icon image resource
     */
    void setSecondTaxiIcon(String url);

    /**
     * Sets price of second taxi card view
     *
     * @param fareText price label
     */
    void setSecondTaxiFare(String fareText);

    /**
     * Sets second taxi card view taxi name
     *
     * @param name taxi name
     */
    void setSecondTaxiName(String name);

    /**
     * Sets surge message
     *
     * @param text surge message
     */
    void setSurgeMessage(String text);

    /**
     * Hide first taxi card view
     */
    void hideFirstTaxi();

    /**
     * Hide second taxi card view
     */
    void hideSecondTaxi();

    /**
     * Hides surge notice
     */
    void hideSurgeNotice();
}
