/*
 * Defines the two sides of the wallet card screen: View2 holds the display calls a presenter
 * makes, and Presenter holds the user actions, whose positions are indexes into the card list
 * rather than adapter rows.
 */
package com.zalnonia.passenger.wallet.main;

import com.solrazo.passenger.model.CreditCard;
import com.solrazo.passenger.model.TagType;

import java.util.List;

public interface CardListContract {

    interface View2 {

        void setLoading(boolean loading);

        void setPaymentId(int paymentId);

        void hideContent();

        void showEmptyState();

        void showCards(List<CreditCard> cards, List<TagType> tagTypes);

        void removeCardAt(int cardPosition);

        void moveCardToTop(int cardPosition);

        /**
         * id is the card's index before the move, and delta is how many places earlier it lands.
         */
        void notifyCardMoved(int id, int delta);

        void openAddCardOrPayment(int provider, List<CreditCard> cards);
    }

    interface Presenter {

        void loadWalletInfo();

        void addCard();

        void deleteCard(int cardPosition);

        void setPrimaryCard(int cardPosition);

        void moveCard(int cardPosition);
    }
}
