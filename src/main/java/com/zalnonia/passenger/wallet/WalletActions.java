package com.zalnonia.passenger.wallet;

/**
 * Actions that can be performed on the Wallet page
 */
public interface WalletActions {
    /**
     * Card number and expiry are passed already encrypted.
     */
    void loadPageInfo();

    void requestAddCard();

    void addCard(String encryptedNumber, String encryptedExpiry);

    void setPrimaryCard(String cardId);

    void deleteCard(String cardId);
}
