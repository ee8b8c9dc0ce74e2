/*
 * Drives the booking payment screen. refresh pushes card availability, the two pooled taxi cards
 * and the surge notice into the PaymentView, using CashlessManager, the pooling response and the
 * booking. Other methods change the booking's payment selection, and submitBooking fills in fare
 * and taxi fields before passing the booking to the view. The view is held weakly, so view-facing
 * methods do nothing once it has been collected. setPaymentType keeps the payment type id and the
 * cashless flag in step.
 */
package com.zalnonia.passenger.payment.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.grabbike.passenger.R;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.rest.model.SupplyPoolingResponse;
import com.zalnonia.passenger.payment.view.PaymentView;
import com.zalnonia.passenger.cashless.CashlessManager;
import com.zalnonia.passenger.utils.UiUtils;

import java.lang.ref.WeakReference;

public class BookingPaymentPresenter implements PaymentPresenter {
    /**
     * A weak reference, so the presenter does not keep a destroyed view alive.
     */
    private final WeakReference<PaymentView> viewRef;
    private final SupplyPoolingResponse pooling;
    private final Booking booking;
    private Context context;

    public BookingPaymentPresenter(Context context, PaymentView view, SupplyPoolingResponse pooling, Booking booking) {
        this.context = context;
        this.viewRef = new WeakReference<>(view);
        this.pooling = pooling;
        this.booking = booking;
    }

    @Override
    public void refresh(boolean refreshCards) {
        PaymentView view = viewRef.get();
        if (view != null) {
            CashlessManager manager = CashlessManager.getInstance();

            // A card is usable when the pooled types support cards, cashless is on and no payment
            // has failed. It is ready when a cashless method is also set up.
            boolean isCardEnabled = pooling.isTaxiTypesSupportedCard() && manager.isCashless() && !manager.hasFailedPayments();
            boolean isCardReady = isCardEnabled && manager.isCashlessReady();
            // With no ready method and no card-only restriction, the button becomes "add a card".
            // Otherwise it shows the card method and is enabled only when the card is ready.
            if (!manager.isCashlessReady() && !manager.hasCreditCardOnly()) {
                view.setPaymentEnabled(isCardEnabled);
                view.setButtonText(R.string.add_a_card);
                view.setButtonIcon(isCardEnabled ? R.drawable.ic_card : R.drawable.ic_card_disable);
            } else {
                view.setPaymentEnabled(isCardReady);
                view.setButtonText(R.string.payments_method_card);
                view.setButtonIcon(isCardReady ? R.drawable.ic_card : R.drawable.ic_card_disable);
            }

            if (refreshCards) {
                manager.selectCard(booking.getUserGroupId());
                // Example: with refreshCards true, card enabled but not ready, the id is null and
                // the booking is set to cash.
                String paymentTypeId = (isCardEnabled && manager.isCashlessReady()) ? manager.getPrimaryPaymentTypeId() : null;
                setPaymentType(paymentTypeId);
            }

            // Any selection without a ready card is cleared, even right after refreshCards picked
            // one.
            boolean hasPaymentMethod = booking.isCashlessSelected() && isCardReady;
            view.setCashlessState(hasPaymentMethod, isCardEnabled);
            if (!hasPaymentMethod) {
                setPaymentType((String) null);
            }

            // First taxi card
            TaxiType firstTaxi = pooling.get1stTaxi();
            if (firstTaxi == null) {
                view.hideFirstTaxi();
            } else {
                view.setFirstTaxiIcon(firstTaxi.getIcon());
                view.setFirstTaxiFare(UiUtils.getTripCostText(context, firstTaxi));
                // The "(Economy)" suffix is removed from displayed names and from the surge text.
                view.setFirstTaxiName(firstTaxi.getName().replace("(Economy)", ""));
            }

            // Second taxi card
            TaxiType secondTaxi = pooling.get2ndTaxi();
            if (secondTaxi == null) {
                view.hideSecondTaxi();
            } else {
                view.setSecondTaxiIcon(secondTaxi.getIcon());
                view.setSecondTaxiName(secondTaxi.getName().replace("(Economy)", ""));
                view.setSecondTaxiFare(UiUtils.getTripCostText(context, secondTaxi));
            }

            // Surge fare info
            if (pooling.shouldShowSurgeNotice()) {
                String noticeText = context.getString(R.string.surge_fare_message);
                // A car-type first taxi with its own surge flag takes precedence; otherwise the
                // second taxi is checked; otherwise the generic message is used.
                if (firstTaxi != null && isCarType(firstTaxi) && firstTaxi.isShowSurgeNotice()) {
                    noticeText = context.getString(R.string.gc_surge_fare_message, firstTaxi.getName());
                } else if (secondTaxi != null && isCarType(secondTaxi) && secondTaxi.isShowSurgeNotice()) {
                    noticeText = context.getString(R.string.gc_surge_fare_message, secondTaxi.getName());
                }
                view.setSurgeMessage(noticeText.replace("(Economy)", ""));
            } else {
                view.hideSurgeNotice();
            }
        }
    }

    public void setPaymentType(String paymentType) {
        booking.setPaymentTypeID(paymentType);
        // Any non-empty id marks the booking as cashless; null or empty means cash.
        booking.setCashless(!TextUtils.isEmpty(paymentType));
    }

    @Override
    public void clearPayment() {
        setPaymentType((String) null);
        // Passes false so the refresh does not select the primary card again right after clearing.
        refresh(false);
    }

    @Override
    public void selectPayment() {
        PaymentView view = viewRef.get();
        if (view != null) {
            // With a ready method, the primary card is applied directly; otherwise the view is
            // asked to show the card picker.
            if (CashlessManager.getInstance().isCashlessReady()) {
                setPaymentType(CashlessManager.getInstance().getPrimaryPaymentTypeId());
                refresh(false);
            } else {
                view.showCardPicker();
            }
        }
    }

    @Override
    public void showPaymentOptions() {
        PaymentView view = viewRef.get();
        if (view != null) {
            view.showPaymentHint();
        }
    }

    @Override
    public void hidePaymentOptions() {
        PaymentView view = viewRef.get();
        if (view != null) {
            view.hideProgress();
        }
    }

    @Override
    public void submitBooking() {
        PaymentView view = viewRef.get();
        if (view == null) return;

        String remarks = view.getRemarks();
        view.hideProgress();

        // Surge, surcharges, signature and estimated time are reset. Fare bounds, currency and
        // taxi type come from the pooling response, with a fixed requested type name.
        booking.setSurgeFactor(0.0);
        booking.setSurcharges(0.0);
        booking.setFareSignature(null);
        booking.setFareEstimatedTime(0L);
        booking.setFareLower(pooling.getFareLowerBound());
        booking.setFareUpper(pooling.getFareUpperBound());
        booking.setCurrencySymbol(pooling.getCurrencySymbol());
        booking.setTaxiTypeId(pooling.getSupplyTaxiTypeId());
        booking.setRequestedTaxiTypeName("TAXI+CAR");
        booking.setRemarks(remarks);

        // The remarks are saved to note history before the booking is sent.
        PreferenceHelper.addNoteToHistory(context, remarks);

        view.sendBooking(booking);
    }

    boolean isCarType(TaxiType type) {
        // Null-safe and case-insensitive match on the service type.
        return type != null && "CAR".equalsIgnoreCase(type.getServiceType());
    }
}
