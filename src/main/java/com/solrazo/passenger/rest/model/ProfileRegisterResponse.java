/*
 * Registration reply that succeeds only with an accepted HTTP status and a non-empty phone number,
 * and can report an invalid phone number through the code.
 */
package com.solrazo.passenger.rest.model;

import android.text.TextUtils;

public class ProfileRegisterResponse extends DefaultResponse {

    public static final int CODE_INVALID_PHONE_NUMBER = 4004;

    private String phoneNumber;

    @Override
    public boolean isSuccess() {
        return super.isSuccess() && !TextUtils.isEmpty(phoneNumber);
    }

    public final boolean isInvalidPhoneNumber() {
        // Matches only when the code is the text of CODE_INVALID_PHONE_NUMBER; a null code gives
        // false.
        String code = getCode();
        return String.valueOf(CODE_INVALID_PHONE_NUMBER).equalsIgnoreCase(code);
    }

    public final String getPhoneNumber() {
        return phoneNumber;
    }

    public final void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
