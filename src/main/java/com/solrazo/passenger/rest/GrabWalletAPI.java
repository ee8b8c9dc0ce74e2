package com.solrazo.passenger.rest;

/**
 * Wallet and card calls. retrieveAuthorizationValue is the only member that returns a value.
 */
public interface GrabWalletAPI {
    void addCard(String str, String str2);

    void deleteCardRequest(String str);

    void getAddCardReq();

    void getFailedPayment();

    void getLoadPageInfo();

    void payFailedPayment(String str);

    void resetEndpointDebug();

    String retrieveAuthorizationValue();

    void setPrimaryCardRequest(String str);
}
