/*
 * Response carrying a referral code, plus the integer codes 4000 to 4004 as named constants, so
 * callers compare against these names rather than literal numbers.
 */
package com.solrazo.passenger.rest.model;

public class VerifyReferralCodeResponse extends DefaultResponse {

    public static final int ERROR_PHONE_NOT_ELIGIBLE  = 4001;
    public static final int ERROR_PROMO_NOT_VALID     = 4002;
    public static final int ERROR_TOO_MANY_PEOPLE     = 4003;
    public static final int ERROR_PHONE_INVALID       = 4004;
    public static final int ERROR_ONLY_NEW            = 4000;

    private String referralCode;

    public final String getReferralCode() {
        return referralCode;
    }

    public final void setReferralCode(final String referralCode) {
        this.referralCode = referralCode;
    }
}
