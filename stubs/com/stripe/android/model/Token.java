package com.stripe.android.model;

/**
 * Stand-in for the Stripe SDK's card token (billing; not rebuilt here). The stand-in Stripe
 * never issues one.
 */
public class Token {
    private String id;

    /**
     * Never set here, so getId() gives null.
     */
    public String getId() {
        return id;
    }
}
