package com.zalnonia.passenger.wallet;

/**
 * Actions that can be performed on the Wallet page
 */
public interface WalletActions {
    void loadPageInfo();

    void requestAddCard();

    /**
     * The provider name and its card payload (a token or the encrypted card data).
     */
    void addCard(String provider, String payload);

    void setPrimaryCard(String cardId);

    void deleteCard(String cardId);
}
