/*
 * Implements WalletActions by forwarding each call, arguments unchanged, to the wallet API client
 * obtained from GrabWalletInjection when the object is constructed.
 */
package com.zalnonia.passenger.wallet;

import com.solrazo.passenger.rest.GrabWalletAPI;
import com.solrazo.passenger.rest.injection.GrabWalletInjection;

/**
 * Wallet actions sent through the wallet API
 */
public class RemoteWalletActions implements WalletActions {

    /**
     * Fetched once in the constructor and shared by every action.
     */
    private GrabWalletAPI api;

    public RemoteWalletActions() {
        api = GrabWalletInjection.getAPI();
    }

    @Override
    public void loadPageInfo() {
        api.getLoadPageInfo();
    }

    @Override
    public void requestAddCard() {
        api.getAddCardReq();
    }

    @Override
    public void addCard(String provider, String payload) {
        api.addCard(provider, payload);
    }

    @Override
    public void setPrimaryCard(String cardId) {
        api.setPrimaryCardRequest(cardId);
    }

    @Override
    public void deleteCard(String cardId) {
        api.deleteCardRequest(cardId);
    }

}
