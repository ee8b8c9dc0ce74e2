/*
 * Holds the card list behind the wallet screen, applies user actions to it, and then tells the
 * view what changed. loadWalletInfo starts two independent loads: wallet page info, whose
 * WalletInfoResponse arrives at the @Subscribe handler, and tags, which TagLoadCallback stores in
 * tagTypes. The handler maps the provider name to an index, regroups the cards and hands this same
 * list object to the view, so later in-place edits here are what the adapter draws. Making a card
 * primary takes two calls: setPrimaryCard flips flags and asks the view to redraw, then moveCard,
 * called back once animations finish, reorders the list and saves the change.
 */
package com.zalnonia.passenger.wallet.main;

import com.squareup.otto.Subscribe;
import com.solrazo.passenger.model.CreditCard;
import com.solrazo.passenger.model.TagType;
import com.solrazo.passenger.rest.model.grabwallet.WalletInfoResponse;
import com.zalnonia.passenger.grabbiz.TagRepository;
import com.zalnonia.passenger.wallet.RemoteWalletActions;
import com.zalnonia.passenger.wallet.WalletActions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CardListPresenterImpl implements CardListContract.Presenter {

    public static final String TAG = CreditCardListActivity.class.getSimpleName();

    private WalletActions        walletStore;
    /**
     * Held weakly so the presenter does not keep the activity alive; every method that needs the
     * view returns early once it has been cleared.
     */
    private WeakReference<CardListContract.View2> view;
    private int                  providerIndex;
    /**
     * Ordered by user group id with each group's primary card first; the adapter holds this same
     * list, so each removal or insertion here has to be followed by the matching view call.
     */
    private List<CreditCard> cards;
    /**
     * Written by TagLoadCallback whenever tags arrive and null until then, in which case showCards
     * builds no section headers.
     */
    List<TagType> tagTypes;
    private TagRepository grabBizManager;

    public CardListPresenterImpl(CardListContract.View2 view, TagRepository grabBizManager) {
        this.view = new WeakReference<>(view);
        walletStore = new RemoteWalletActions();
        this.grabBizManager = grabBizManager;
    }

    @Override
    public void loadWalletInfo() {
        CardListContract.View2 view = this.view.get();
        if (view != null) {
            view.hideContent();
            view.setLoading(true);

            // The two requests are independent: cards are drawn only from onGetWalletInfoResponse,
            // using whatever tagTypes holds at that moment.
            walletStore.loadPageInfo();
            grabBizManager.fetchTags(new TagLoadCallback(this));
        }
    }

    @Override
    public void addCard() {
        CardListContract.View2 view = this.view.get();
        if (view != null) {
            // Only cards with user group id 0 are offered to the add screen; while cards is still
            // null, an empty list is passed.
            List<CreditCard> personalCards = new ArrayList<>();
            if (cards != null) {
                for (CreditCard card : cards) {
                    if (card.getUserGroupID() == 0) {
                        personalCards.add(card);
                    }
                }
            }
            view.openAddCardOrPayment(providerIndex, personalCards);
            view.setLoading(true);
        }
    }

    @Override
    public void deleteCard(int position) {
        CardListContract.View2 view = this.view.get();
        if (view == null || position >= getCardCount() || cards.isEmpty()) {
            return;
        }

        walletStore.deleteCard(cards.get(position).getPaymentTypeID());

        CreditCard removedCard = cards.remove(position);

        if (cards.isEmpty()) {
            view.showEmptyState();
        }

        // change primary to the next card if the card deleted is primary
        if (removedCard.isPrimary()) {
            // The card after the removed one now sits at the same index and inherits primary only
            // if it is in the same group. For example, deleting the primary at index 1 of groups
            // [0, 5, 5] marks the former index 2 card primary. Only the local flag changes; no
            // wallet call is made for it here.
            if (position < getCardCount() && cards.get(position).getUserGroupID() == removedCard.getUserGroupID()) {
                cards.get(position).setPrimary(true);
            }
        }

        view.removeCardAt(position);
    }

    @Override
    public void setPrimaryCard(int position) {
        CardListContract.View2 view = this.view.get();
        if (view == null || position >= getCardCount() || cards.isEmpty()) {
            return;
        }

        CreditCard primaryCard = cards.get(position);
        primaryCard.setPrimary(true);

        // remove previously set primary card for that specific user group
        for (int i = position - 1; i >= 0 && cards.get(i).getUserGroupID() == primaryCard.getUserGroupID(); --i) {
            if (cards.get(i).isPrimary()) {
                cards.get(i).setPrimary(false);
                break;
            }
        }

        view.moveCardToTop(position);
    }

    @Override
    public void moveCard(int position) {
        CardListContract.View2 view = this.view.get();
        if (view == null || position >= getCardCount() || cards.isEmpty()) {
            return;
        }

        CreditCard movingCard = cards.remove(position);
        // The only wallet call for a primary change; setPrimaryCard just sets flags.
        walletStore.setPrimaryCard(movingCard.getPaymentTypeID());

        //Find where to place this card
        int i = position - 1;
        // Walk back to the start of the card's group. E.g. groups [0, 0, 5, 5, 5] and position 4:
        // the scan stops at i = 1, the card is reinserted at 2, and delta is 2.
        while (i >= 0 && cards.get(i).getUserGroupID() == movingCard.getUserGroupID()) {
            i -= 1;
        }
        // Reinserting at the group's first index keeps the primary at the head of its group, which
        // setPrimaryCard's backward scan relies on; delta is 0 when the card was already first.
        cards.add(i + 1, movingCard);

        view.notifyCardMoved(position, position - (i + 1));
    }

    public void setCards(List<CreditCard> cards) {
        this.cards = cards;
    }

    public int getCardCount() {
        return cards == null ? 0 : cards.size();
    }

    public int getProviderIndex() {
        return providerIndex;
    }

    /**
     * Swaps the first primary card found in each group into index 0 of that group's list, and the
     * former head takes its slot, so [A, B, P, C] becomes [P, B, A, C]. Groups without a primary
     * are left as they are.
     */
    private void sortPrimaryFirst(HashMap<Integer, List<CreditCard>> cardGroupings) {
        if (cardGroupings != null && cardGroupings.size() != 0) {
            //Move the primary card of each group to the front
            for (Integer k : cardGroupings.keySet()) {
                List<CreditCard> creditCards = cardGroupings.get(k);
                int i = 0;
                for (CreditCard card : creditCards) {
                    if (card.isPrimary()) {
                        Collections.swap(creditCards, 0, i);
                        break;
                    }
                    i++;
                }
            }
        }
    }

    /**
     * Rewrites cards in place so each user group forms one block, with blocks in ascending group
     * id and cards keeping their received order apart from the primary swap; for example, groups
     * [5, 0, 5, 3] become [0, 3, 5, 5]. Clearing and refilling keeps the same list object, so
     * anyone holding it sees the new order.
     */
    private void groupCardsByUserGroup() {

        if (cards == null || cards.isEmpty()) {
            return;
        }

        // group cards by user group id
        HashMap<Integer, List<CreditCard>> cardGroupings = new HashMap<>();
        List<Integer> keyList = new ArrayList<>();
        int userGroupId;
        for (CreditCard card : cards) {
            userGroupId = card.getUserGroupID();
            List<CreditCard> creditCards = cardGroupings.get(userGroupId);
            //First entry for each user group
            if (creditCards == null) {
                creditCards = new ArrayList<>();
                keyList.add(card.getUserGroupID());
                cardGroupings.put(card.getUserGroupID(), creditCards);
            }

            creditCards.add(card);
        }

        sortPrimaryFirst(cardGroupings);

        //Grouping the user(personal/enterprise) to its own grouping and at the same time
        //preserve the order
        cards.clear();
        Collections.sort(keyList);
        for (int i : keyList) {
            cards.addAll(cardGroupings.get(i));
        }
    }


    @Subscribe
    public void onGetWalletInfoResponse(WalletInfoResponse response) {

        CardListContract.View2 view = this.view.get();
        if (view == null || response == null) {
            return;
        }

        view.setLoading(false);
        if (response.isSuccess()) {
            switch (response.getProvider() == null ? "" : response.getProvider()) {
                case "stripe":
                    providerIndex = 0;
                    break;
                case "adyen":
                    providerIndex = 1;
                    break;
                case "cybersource":
                    providerIndex = 2;
                    break;
                default:
                    providerIndex = -1;
                    break;
            }
            // Set before any cards are shown, because showCards reads the payment id to decide
            // whether the add button appears.
            view.setPaymentId(getProviderIndex());

            setCards(response.getMethods());

            groupCardsByUserGroup();
            boolean isEmpty = getCardCount() == 0;

            if (isEmpty) {
                view.showEmptyState();
            } else {
                groupCardsByUserGroup();
                view.showCards(cards, tagTypes);
            }
        }
    }
}
