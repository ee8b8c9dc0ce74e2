/*
 * Builds the body of an add-card request: message ID, user type, provider name and a nested
 * Payload holding the card token and country code. setPayload places the token according to
 * provider, so setProvider has to be called first; toString serializes the whole request with
 * GsonHolder's plain Gson.
 */
package com.solrazo.passenger.rest.model.grabwallet;

import com.google.gson.annotations.SerializedName;
import com.solrazo.passenger.preferences.GsonHolder;

public class GrabWalletAddCardRequest {

    private String msgID;
    private String userType;
    private String provider;
    private Payload payload;

    public GrabWalletAddCardRequest() {}

    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }

    public String getMsgID() {
        return msgID;
    }

    public void setUserType(String userType){
        this.userType = userType;
    }

    public String getUserType(){
        return userType;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }

    /**
     * Always replaces any earlier payload. The token goes into stripeToken when provider is
     * "stripe" and into adyenToken when it is "adyen", ignoring case; for any other or null
     * provider only countryCode is set. Example: provider "Adyen" gives adyenToken = tokenId.
     */
    public void setPayload(String tokenId, String countryCode) {
        this.payload = new Payload();
        this.payload.setCountryCode(countryCode);

        if ("stripe".equalsIgnoreCase(provider)) {
            this.payload.setStripeToken(tokenId);
        }
        if ("adyen".equalsIgnoreCase(provider)) {
            this.payload.setAdyenToken(tokenId);
        }
    }

    @Override
    public String toString() {
        return GsonHolder.getPlainGson().toJson(this);
    }

    public static final class Payload {

        String stripeToken;

        /**
         * Written under the JSON key adyen-encrypted-data rather than adyenToken.
         */
        @SerializedName("adyen-encrypted-data")
        String adyenToken;

        String countryCode;

        public void setStripeToken(String token) {
            this.stripeToken = token;
        }

        public String getStripeToken() {
            return stripeToken;
        }

        public void setAdyenToken(String token) {
            this.adyenToken = token;
        }

        public String getAdyenToken() {
            return adyenToken;
        }

        public void setCountryCode(String code) {
            this.countryCode = code;
        }

        public String getCountryCode() {
            return countryCode;
        }

        @Override
        public String toString() {
            return GsonHolder.getPlainGson().toJson(this);
        }
    }
}
