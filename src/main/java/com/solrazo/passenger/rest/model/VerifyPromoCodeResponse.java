/*
 * Response carrying a promo code string through plain accessors; it is null until set.
 */
package com.solrazo.passenger.rest.model;

public class VerifyPromoCodeResponse extends DefaultResponse {

    private String promoCode;

    public final String getPromoCode() {
        return promoCode;
    }

    public final void setPromoCode(final String promoCode) {
        this.promoCode = promoCode;
    }
}
