/*
 * Response to an add-card request on top of DefaultResponse, carrying a message ID, a provider
 * name and an AddCardReqPayload with the keys and generation time; all three are plain get and set
 * fields.
 */
package com.solrazo.passenger.rest.model.grabwallet;

import com.solrazo.passenger.rest.model.DefaultResponse;

public class AddCardReqResponse extends DefaultResponse {
    private String msgID;
    private String provider;
    private AddCardReqPayload payload;

    public AddCardReqResponse() {}

    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }

    public String getMsgID() {
        return msgID;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }

    public void setPayload(AddCardReqPayload payload){
        this.payload = payload;
    }

    public AddCardReqPayload getPayload(){
        return payload;
    }
}
