/*
 * Wallet information response on top of DefaultResponse: a message ID, a provider name and a list
 * of CreditCard payment methods.
 */
package com.solrazo.passenger.rest.model.grabwallet;

import com.solrazo.passenger.model.CreditCard;
import com.solrazo.passenger.rest.model.DefaultResponse;

import java.util.List;

public class WalletInfoResponse extends DefaultResponse {

    private String msgID;
    private String provider;
    private List<CreditCard> methods; // there can be more than one methods

    public void setMsgID(String msgID){
        this.msgID = msgID;
    }

    public String getMsgID(){
        return msgID;
    }

    public void setProvider(String provider){
        this.provider = provider;
    }

    public String getProvider(){
        return provider;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show
     * through getMethods.
     */
    public void setMethods(List<CreditCard> method) {
        this.methods = method;
    }

    public List<CreditCard> getMethods() {
        return methods;
    }
}
