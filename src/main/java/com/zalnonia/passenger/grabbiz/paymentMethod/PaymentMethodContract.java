/*
 * Pairs the payment screen with its presenter. The presenter pushes option flags and the selected
 * row to PaymentView and asks it to open add-card. The view forwards selections, resumes and card
 * lookups to the presenter.
 */
package com.zalnonia.passenger.grabbiz.paymentMethod;

import com.solrazo.passenger.model.CreditCard;

import java.util.List;

public interface PaymentMethodContract {

    interface PaymentView {
        void updatePaymentOptions(boolean cashEnabled, boolean cardsEnabled, int selectedRow);

        void showAddCard(int selectedProvider, List<CreditCard> cards);
    }

    interface PresenterContract {
        void selectPaymentMethod(int index);

        void onAddCardRequested();

        void onResume();

        List<CreditCard> getCashlessCards();

        List<CreditCard> getGroupCards();
    }
}
