/*
 * Response to adding a card, on top of DefaultResponse: a message ID, card ID, provider name, an
 * active flag and an AddCardPayload whose supportsAdyen3D reports whether its four 3D strings are
 * all present.
 */
package com.solrazo.passenger.rest.model.grabwallet;

import com.solrazo.passenger.rest.model.DefaultResponse;

public class AddCardResponse extends DefaultResponse {
    private String msgID;
    private String cardID;
    private String provider;
    private boolean isActive;
    private AddCardPayload payload;

    public AddCardResponse() {}

    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }

    public String getMsgID() {
        return msgID;
    }

    public void setCardID(String cardID) {
        this.cardID = cardID;
    }

    public String getCardID() {
        return cardID;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }

    /**
     * The accessors are setActive and isActive while the field itself is named isActive; any
     * field-based mapping of this class sees that field name, not the accessor names.
     */
    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setPayload(AddCardPayload payload) {
        this.payload = payload;
    }

    public AddCardPayload getPayload(){
        return payload;
    }
}
