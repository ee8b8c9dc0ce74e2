/*
 * Holds the payment choices for one booking or a debt payment and writes the user's choice into
 * the booking and the cashless manager. On each resume it checks cashless readiness and asks the
 * wallet helper to reload. A successful wallet response from the event bus records the provider,
 * splits cards into primary and group lists, and pushes the options to the view. Row indexes
 * assume cash at 0, then primary cards, then a header row and group cards.
 */
package com.zalnonia.passenger.grabbiz.paymentMethod;

import com.squareup.otto.Subscribe;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.model.CreditCard;
import com.solrazo.passenger.model.TagType;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.rest.model.grabwallet.WalletInfoResponse;
import com.zalnonia.passenger.cashless.CashlessManager;
import com.zalnonia.passenger.wallet.RemoteWalletActions;
import com.zalnonia.passenger.wallet.WalletActions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PaymentMethodPresenter implements PaymentMethodContract.PresenterContract {

    private CashlessManager cashlessManager;
    /**
     * Held weakly so the presenter does not keep the activity alive; each use checks it for null.
     */
    private WeakReference<PaymentMethodContract.PaymentView> view;

    // Payment info
    private Booking booking;
    private TaxiType taxiType;
    private List<CreditCard> primaryCards;
    private List<CreditCard> groupCards;
    private TagType tagType;

    /**
     * Set on resume. When cashless is not ready and both methods are offered, the first card is
     * preselected instead of cash.
     */
    private boolean cashlessDisabled;
    private boolean payingDebt; // if this screen is to pay debt

    private WalletActions walletHelper;
    /**
     * Code derived from the wallet provider name (0, 1, 2, or -1 when unknown) and handed to the
     * view when adding a card.
     */
    private int selectedProvider;

    public PaymentMethodPresenter(PaymentMethodContract.PaymentView view, Booking booking,
            TaxiType taxiType, TagType tagType, boolean payDebt) {
        this.view = new WeakReference<>(view);
        this.walletHelper = new RemoteWalletActions();
        this.booking = booking;
        this.taxiType = taxiType;
        this.primaryCards = new ArrayList<>(0);
        this.groupCards = new ArrayList<>(0);
        this.tagType = tagType;
        this.payingDebt = payDebt;
    }

    @Override
    public void selectPaymentMethod(final int selected) {
        // Debt mode has no booking, so selections are ignored there.
        if (booking == null || taxiType == null) {
            return;
        }

        // smoke test for invalid inputs
        if ((primaryCards != null && selected > primaryCards.size()) &&
                (selected - 1 - primaryCards.size() > (groupCards != null ? groupCards.size() : 0))) {
            return;
        }

        if (taxiType.isCashPaymentAvailable() && selected == 0) {
            // A null payment type records cash on the booking.
            booking.setPaymentTypeID(null);
        } else {
            CreditCard card;
            final int nselected = selected - 1; // minus one because first row corresponds to cash.
            if (primaryCards != null && nselected < primaryCards.size()) {
                card = primaryCards.get(nselected);
            } else {
                // The 1 here is the header row; with 2 primary cards, selected 4 gives nselected 3
                // and group index 3 - 3 = 0.
                final int n = 1 + (primaryCards == null ? 0 : primaryCards.size());
                card = groupCards.get(nselected - n);
            }
            booking.setPaymentTypeID(card.getPaymentTypeID());
            // The chosen card also becomes the manager's primary card.
            CashlessManager.getInstance().setPrimaryCard(card);
        }
    }

    @Override
    public void onAddCardRequested() {
        PaymentMethodContract.PaymentView ui = view.get();
        if (ui != null) {
            // Passes the live primary list, not a copy.
            ui.showAddCard(selectedProvider, primaryCards);
        }
    }

    @Override
    public void onResume() {
        // setCashlessManager must have run before the first resume.
        cashlessDisabled = !cashlessManager.isCashlessReady();
        walletHelper.loadPageInfo();
    }

    public void updateCards(List<CreditCard> cards) {
        // The lists are cleared in place, so lists already returned by the getters see the change.
        // Null input leaves both lists empty.
        primaryCards.clear();
        groupCards.clear();

        if (cards == null) {
            return;
        }

        for (CreditCard card : cards) {
            // Cards with group 0 are primary, cards of this screen's tag group go to the group
            // list, and all others are dropped.
            if (card.getUserGroupID() == 0) {
                primaryCards.add(card);
            } else if (tagType != null && card.getUserGroupID() == tagType.getId()) {
                groupCards.add(card);
            }
        }
    }

    @Override
    public List<CreditCard> getCashlessCards() {
        return primaryCards;
    }

    @Override
    public List<CreditCard> getGroupCards() {
        return groupCards;
    }

    public void setCashlessManager(CashlessManager cashlessManager) {
        this.cashlessManager = cashlessManager;
    }

    private void refreshPaymentOptions() {
        PaymentMethodContract.PaymentView ui = view.get();
        if (ui == null || taxiType == null || cashlessManager == null) {
            return;
        }

        // The default card is moved first before the index search, so the index matches the order
        // the view will show.
        moveDefaultCardFirst();
        int selected = findSelectedCardIndex();

        final boolean isAccCashless = cashlessManager.isCashless();
        // is cash/card available for the taxi and the booking event?

        final boolean canPayCash = taxiType.isCashPaymentAvailable();
        // && binds before ||, so debt mode allows cards regardless of taxi or account.
        final boolean canPayCard = taxiType.isCardPaymentAvailable() && isAccCashless || payingDebt;

        if (canPayCash && canPayCard) {
            // select the first card if cashless is not ready and none is selected currently
            if (cashlessDisabled && selected == 0 && primaryCards != null && !primaryCards.isEmpty()) {
                selected = 1;
            }
            ui.updatePaymentOptions(true, true, selected);
            // Only when both methods are offered is the selection also written into the booking
            // here.
            selectPaymentMethod(selected);
        } else if (canPayCash) {
            // Cash only, so row 0 is selected and no cards are offered.
            ui.updatePaymentOptions(true, false, 0);
        } else if (canPayCard) {
            // If neither method is possible, the view is not updated and keeps its previous rows.
            ui.updatePaymentOptions(false, true, selected);
        }
    }

    /**
     * If default card is available, move it to first so that it is
     * always selected by default if none are selected currently.
     */
    private void moveDefaultCardFirst() {
        if (primaryCards == null || primaryCards.isEmpty()) {
            return;
        }

        int i = 0;
        for (CreditCard card : primaryCards) {
            if (card.isPrimary()) {
                // The first card flagged primary swaps with slot 0, and the card that was in slot
                // 0 takes its old place; [A, B, C] with C primary becomes [C, B, A].
                Collections.swap(primaryCards, 0, i);
                break;
            }
            ++i;
        }
    }

    /** @return the index to select corresponding to the card currently selected */
    private int findSelectedCardIndex() {
        if (booking == null || booking.getPaymentTypeID() == null) {
            return 0;
        }

        // The stored payment type is trimmed, then compared ignoring case.
        final String selected = booking.getPaymentTypeID().trim();
        if (selected.isEmpty()) {
            return 0;
        }

        int i = 1;
        for (CreditCard card : primaryCards) {
            if (selected.equalsIgnoreCase(card.getPaymentTypeID())) {
                return i; // i already incremented from cash row
            }
            ++i;
        }

        if (groupCards != null && groupCards.size() > 0) {
            int k = 0;
            for (CreditCard card : groupCards) {
                if (selected.equalsIgnoreCase(card.getPaymentTypeID())) {
                    return i + 1 + k;   // i already incremented from cash row, 1 from group header title
                }
                ++k;
            }
        }

        // A payment type that matches neither list also falls back to row 0.
        return 0; // cash
    }

    @Subscribe
    public void onGetWalletInfoResponse(WalletInfoResponse res) {
        PaymentMethodContract.PaymentView ui = view.get();
        if (ui == null || res == null) {
            return;
        }

        // A failed response leaves the lists and the view unchanged.
        if (res.isSuccess()) {
            final List<CreditCard> cards = res.getMethods();
            // save provider type locally so it can be sent to next screen to choose appropriate provider
            switch (res.getProvider() == null ? "" : res.getProvider()) {
                case "stripe":
                    selectedProvider = 0;
                    break;

                case "adyen":
                    selectedProvider = 1;
                    break;

                case "cybersource":
                    selectedProvider = 2;
                    break;

                default:
                    selectedProvider = -1;
                    break;
            }

            // The cards are split before refreshPaymentOptions, which reads both lists.
            updateCards(cards);
            refreshPaymentOptions();
        }
    }
}
