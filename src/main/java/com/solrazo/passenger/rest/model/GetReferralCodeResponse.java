/*
 * Opens the inherited code field to writers through a public setter.
 */
package com.solrazo.passenger.rest.model;

public class GetReferralCodeResponse extends DefaultResponse {

    public void setCode(String code) {
        this.code = code;
    }
}
