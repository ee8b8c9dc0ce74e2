/*
 * Keeps the passenger's cashless payment state in one process-wide instance that event-bus
 * responses fill in. A passenger-features response sets the cashless, credit-card and pooling
 * flags, drops the cards and asks the wallet API for load-page info and failed payments. A
 * wallet-info response rebuilds the card lists and provider code, and a failed-payment response
 * stores outstanding payments with booking addresses attached. Callers pick the active card with
 * selectCard or setPrimaryCard, read the query methods, and get change callbacks through
 * CashlessChangeListener.
 */
package com.zalnonia.passenger.cashless;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;
import com.solrazo.passenger.db.dao.BookingDao;
import com.solrazo.passenger.location.LocationProvider;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.model.CreditCard;
import com.solrazo.passenger.model.FailedPayment;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.preferences.NumberFormatter;
import com.solrazo.passenger.rest.PassengerAPI;
import com.solrazo.passenger.rest.injection.GrabWalletInjection;
import com.solrazo.passenger.rest.model.PassengerFeatureResponse;
import com.solrazo.passenger.rest.model.gm.FailedPaymentResponse;
import com.solrazo.passenger.rest.model.grabwallet.WalletInfoResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CashlessManager {
    /**
     * Created eagerly, so the constructor's bus registration runs once and the subscribe methods
     * receive responses from then on.
     */
    private static CashlessManager INSTANCE = new CashlessManager();
    private boolean debug = false;

    /**
     * Holds every non-null method from the last wallet response whose user group is not 0, primary
     * or not; hasPaymentType searches only this list.
     */
    private List<CreditCard> creditCards;
    private CreditCard primaryCard;
    private boolean cashless = false;
    private boolean creditCard = false;
    private boolean supplyPooling = false;
    // 0 = stripe, 1 = adyen, 2 = cybersource, -1 = unknown
    private int provider;
    private List<FailedPayment> failedPayments;
    private boolean forcedUseCashless = true;
    /**
     * Holds primary cards keyed by user group ID, with key 0 as selectCard's fallback. Only
     * primary methods with a non-empty payment type ID are stored, and a later one for the same
     * group replaces an earlier one.
     */
    private SparseArray<CreditCard> cardsByGroup;

    /**
     * Kept even when null or unsuccessful, so the producer below replays the latest response.
     */
    private PassengerFeatureResponse featureResponse = null;

    private Set<CashlessChangeListener> listeners = new HashSet<>();

    private CashlessManager() {
        EventBus.register(this);
    }

    public static CashlessManager getInstance() {
        return INSTANCE;
    }

    public void fetchPassengerFeatures() {
        PassengerAPI.getInstance().getPassengerFeatures(LocationProvider.getInstance().getLastKnownLocation());
    }

    /**
     * Needs both the server flag and a selected card, so it is false after reset or a new features
     * response until a card is chosen again.
     */
    public boolean isCashlessReady() {
        return cashless && primaryCard != null;
    }

    public boolean hasPrimaryCard() {
        return primaryCard != null;
    }

    public boolean hasCreditCardOnly() {
        return !cashless && primaryCard != null;
    }

    public boolean shouldUseCashless() {
        return creditCard || isCashlessReady();
    }

    public boolean isCashless() {
        return cashless;
    }

    /**
     * With cards for groups 0 and 7, selecting 7 picks the group-7 card and selecting 3 falls back
     * to the group-0 card; with no group-0 card the result is null.
     */
    public void selectCard(int userGroupId) {
        if (cardsByGroup == null) {
            this.primaryCard = null;
            return;
        }

        CreditCard creditCard = cardsByGroup.get(userGroupId);
        if (creditCard != null) {
            this.primaryCard = creditCard;
        } else {
            this.primaryCard = cardsByGroup.get(0);
        }
    }

    /**
     * Counts only for provider codes 0 and 1, so with provider 2 or -1 a non-empty list still
     * reports false.
     */
    public boolean hasFailedPayments() {
        return failedPayments != null && failedPayments.size() > 0 && (provider == 1 || provider == 0);
    }

    public List<FailedPayment> getFailedPayments() {
        return failedPayments;
    }

    public boolean hasPaymentType(String paymentType) {
        if (TextUtils.isEmpty(paymentType) || creditCards == null || creditCards.isEmpty()) {
            return false;
        }
        for (CreditCard c : creditCards) {
            if (paymentType.equals(c.getPaymentTypeID())) {
                return true;
            }
        }
        return false;
    }

    public String getPrimaryPaymentTypeId() {
        return primaryCard == null ? null : primaryCard.getPaymentTypeID();
    }

    public String getPrimaryCardType() {
        return primaryCard == null ? null : primaryCard.getType();
    }

    public String getPrimaryHiddenRefNumber() {
        return primaryCard == null ? null : primaryCard.getHiddenRefNumber();
    }

    public void setPrimaryCard(CreditCard card) {
        if (card != null) {
            this.primaryCard = card;
        }
    }

    public boolean getForcedUseCashless() {
        return forcedUseCashless;
    }

    public void setForcedUseCashless(boolean forcedUseCashless) {
        this.forcedUseCashless = forcedUseCashless;
    }

    /**
     * Failed payments, the full card list and the features response are not saved and must be
     * fetched again.
     */
    public void saveState(Bundle outState) {
        outState.putBoolean("CashlessManager.DEBUG", debug);
        outState.putBoolean("CashlessManager.cashless", cashless);
        outState.putBoolean("CashlessManager.creditCard", creditCard);
        outState.putParcelable("CashlessManager.priCard", primaryCard);
        outState.putBoolean("CashlessManager.supplyPooling", supplyPooling);
        outState.putSparseParcelableArray("Cashless.priCardList", cardsByGroup);
        outState.putInt("CashlessManager.provider", provider);
        outState.putBoolean("CashlessManager.forcedUseCashless", forcedUseCashless);
    }

    /**
     * Debug, cashless and creditCard keep their values when absent. The other fields take Bundle
     * defaults, so a bare bundle sets provider to 0, forcedUseCashless to false and both card
     * fields to null.
     */
    public void restoreState(Bundle inState) {
        if (inState == null) {
            return;
        }

        if (inState.containsKey("CashlessManager.DEBUG")) {
            debug = inState.getBoolean("CashlessManager.DEBUG");
        }
        if (inState.containsKey("CashlessManager.cashless")) {
            cashless = inState.getBoolean("CashlessManager.cashless");
        }
        if (inState.containsKey("CashlessManager.creditCard")) {
            creditCard = inState.getBoolean("CashlessManager.creditCard");
        }
        primaryCard = inState.getParcelable("CashlessManager.priCard");
        supplyPooling = inState.getBoolean("CashlessManager.supplyPooling", false);
        cardsByGroup = inState.getSparseParcelableArray("Cashless.priCardList");
        forcedUseCashless = inState.getBoolean("CashlessManager.forcedUseCashless");
        provider = inState.getInt("CashlessManager.provider");
    }

    /**
     * Otto calls this when a subscriber for the features type registers, handing it the stored
     * response; clearFeatureResponse stops that replay.
     */
    @Produce
    public PassengerFeatureResponse getPaxFeatureResponse() {
        return featureResponse;
    }

    public void clearFeatureResponse() {
        featureResponse = null;
    }

    private void notifyListeners(boolean result) {
        for (CashlessChangeListener listener : listeners) {
            listener.onChanged(result);
        }
    }

    public boolean getSupplyPooling() {
        return supplyPooling;
    }

    public void addListener(CashlessChangeListener cashlessChangeListener) {
        listeners.add(cashlessChangeListener);
    }

    public void removeListener(CashlessChangeListener cashlessChangeListener) {
        listeners.remove(cashlessChangeListener);
    }

    public boolean getDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void reset() {
        cashless = false;
        creditCard = false;
        primaryCard = null;
    }

    /**
     * SparseArray keeps keys ascending, so this returns the smallest non-zero group: keys {0, 5,
     * 9} give 5, and an empty array or one holding only key 0 gives 0.
     */
    public int getFirstCardGroup() {
        if (cardsByGroup == null || cardsByGroup.size() == 0) {
            return 0;
        }

        for (int i = 0; i < cardsByGroup.size(); i++) {
            int groupId = cardsByGroup.keyAt(i);
            if (groupId != 0) {
                return groupId;
            }
        }
        return 0;
    }

    /**
     * Empties the map in place rather than replacing it, then requests wallet load-page info.
     */
    public void clearCards() {
        primaryCard = null;
        if (cardsByGroup != null) {
            cardsByGroup.clear();
        }
        GrabWalletInjection.getAPI().getLoadPageInfo();
    }

    /**
     * Sums the amounts only when every payment matches the first one's currency, ignoring case.
     * For example, 5.0 "USD" plus 3.5 "usd" formats 8.5 in USD, while a mixed currency or an empty
     * first currency gives null.
     */
    public String getTotalAmountText() {
        String currencyCode = null;
        String totalAmountText = null;

        if (failedPayments == null || failedPayments.size() == 0) {
            return totalAmountText;
        }

        if (!TextUtils.isEmpty(failedPayments.get(0).getCurrency())) {
            double totalAmount = 0;
            currencyCode = failedPayments.get(0).getCurrency();
            for (FailedPayment payment : failedPayments) {
                if (!currencyCode.equalsIgnoreCase(payment.getCurrency())) {
                    return null;
                }
                totalAmount += payment.getAmount();
            }

            totalAmountText = NumberFormatter.formatPrice(totalAmount, currencyCode);
        }
        return totalAmountText;
    }

    /**
     * With the list now null, hasFailedPayments is false, so listeners always get true here.
     */
    public void resetFailedPayments() {
        failedPayments = null;
        cashless = true;
        forcedUseCashless = true;
        notifyListeners(!hasFailedPayments());
    }

    /**
     * Matches stored bookings by booking code; payments with no stored booking keep the addresses
     * they already had.
     */
    private void attachBookingAddresses() {
        if (failedPayments == null) {
            return;
        }

        for (FailedPayment payment : failedPayments) {
            Booking booking = BookingDao.getInstance().findByBookingId(payment.getBookingCode());
            if (booking == null) {
                continue;
            }
            payment.setPickUp(booking.getPickUp() == null ? null : booking.getPickUp().getAddress());
            payment.setDropOff(booking.getDropOff() == null ? null : booking.getDropOff().getAddress());
        }
    }

    /**
     * Builds a label only when all failed payments share one payment type ID, from the first one's
     * upper-cased type and ref number; type "visa" with ref "1234" gives "VISA **** 1234".
     */
    public String getFailedPaymentLabel() {
        if (failedPayments == null || failedPayments.isEmpty()) {
            return null;
        }

        String paymentId = failedPayments.get(0).getPaymentTypeID();

        for (FailedPayment payment : failedPayments) {
            if (!paymentId.equals(payment.getPaymentTypeID())) {
                return null;
            }
        }

        FailedPayment payment = failedPayments.get(0);
        return payment.getType().toUpperCase() + " **** " + payment.getRefNumber();
    }

    /**
     * Stores the event before checking it, so failed responses are still replayed. On success it
     * overwrites the three flags, drops the selected card and the group map, and requests failed
     * payments.
     */
    @Subscribe
    public void onGetPassengerFeatures(PassengerFeatureResponse event) {
        featureResponse = event;
        if (event == null || !event.isSuccess()) {
            return;
        }

        cashless = event.isCashless();
        creditCard = event.isCreditCard();
        supplyPooling = event.isSupplyPooling();
        primaryCard = null;
        clearCards();
        GrabWalletInjection.getAPI().getFailedPayment();
    }

    /**
     * Maps the provider name to its code, then rebuilds both card collections from scratch.
     * primaryCard is left as it was, so selectCard must be called to pick from the new map.
     * Listeners get true whenever a method list is present, even an empty one.
     */
    @Subscribe
    public void onGetWalletInfo(WalletInfoResponse walletInfo) {
        if (walletInfo == null || walletInfo.getMethods() == null) {
            return;
        }

        String providerString = walletInfo.getProvider();
        switch (providerString == null ? "" : providerString) {
            case "adyen":
                provider = 1;
                break;
            case "cybersource":
                provider = 2;
                break;
            case "stripe":
                provider = 0;
                break;
            default:
                provider = -1;
                break;
        }

        // Computed before the maps are replaced. It is true when the old map had no group-0 card
        // and no card was selected, so any primary card found now turns forcedUseCashless back on.
        boolean empty = (cardsByGroup == null || cardsByGroup.get(0) == null) && primaryCard == null;
        creditCards = new ArrayList<>();
        cardsByGroup = new SparseArray<>();

        for (CreditCard creditCard : walletInfo.getMethods()) {
            if (creditCard != null && creditCard.getUserGroupID() != 0) {
                creditCards.add(creditCard);
            }
            if (creditCard != null && creditCard.isPrimary() && !TextUtils.isEmpty(creditCard.getPaymentTypeID())) {
                if (empty) {
                    forcedUseCashless = true;
                }
                cardsByGroup.put(creditCard.getUserGroupID(), creditCard);
            }
        }

        notifyListeners(true);
    }

    /**
     * A 204 No Content reply clears the list without notifying listeners. Otherwise listeners get
     * true unless hasFailedPayments counts the list, so a non-empty list with provider 2 still
     * notifies true.
     */
    @Subscribe
    public void onGetFailedPayments(FailedPaymentResponse response) {
        if (response == null || !response.isSuccess()) {
            return;
        }

        if (response.getHttpStatus() == 204) {
            failedPayments = null;
        } else {
            failedPayments = response.getFailedPayments();
            attachBookingAddresses();
            notifyListeners(!hasFailedPayments());
        }
    }

    /**
     * Receives true after a wallet refresh or when no counted failed payment remains, and false
     * while one does.
     */
    public interface CashlessChangeListener {
        void onChanged(boolean success);
    }
}
