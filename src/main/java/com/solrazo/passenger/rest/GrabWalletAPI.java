/*
 * Declares wallet card operations: adding, deleting and setting a primary card, and fetching and
 * paying failed payments.
 */
package com.solrazo.passenger.rest;

public interface GrabWalletAPI {
    void addCard(String provider, String payload);

    void deleteCardRequest(String cardId);

    void getAddCardReq();

    void getFailedPayment();

    void getLoadPageInfo();

    void payFailedPayment(String paymentTypeId);

    void resetEndpointDebug();

    String retrieveAuthorizationValue();

    void setPrimaryCardRequest(String cardId);
}
