package com.stripe.android.model;

/**
 * Stand-in for the Stripe SDK's card (billing; not rebuilt here): the card details as entered.
 */
public class Card {
    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        // Fields are only stored, with no getters or validateCard() as on the real Card.
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }
}
