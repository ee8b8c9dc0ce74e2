/*
 * Lets the user pick how a booking is paid, or pick a card to settle a debt, from a list built by
 * PaymentMethodAdapter. PaymentMethodPresenter reacts to wallet responses on the event bus while
 * the screen is started and calls updatePaymentOptions to fill the adapter. Row clicks come back
 * here through the SelectionListener methods. For a booking, a click changes the presenter's
 * selection; for debt, it creates a RetryPaymentPresenter and lays a PaymentProgressView over the
 * screen, whose callbacks drive retry, countdown and closing. The overridden finish reports the
 * booking's payment type to the caller unless the screen is paying debt.
 */
package com.zalnonia.passenger.grabbiz.paymentMethod;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.model.CreditCard;
import com.solrazo.passenger.model.TagType;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.preferences.EventBus;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.rest.injection.GrabWalletInjection;
import com.zalnonia.passenger.BaseActivity;
import com.zalnonia.passenger.cashless.CashlessManager;
import com.zalnonia.passenger.cashless.PaymentWebviewActivity;
import com.zalnonia.passenger.wallet.add.AddCardActivity;
import com.zalnonia.passenger.wallet.failedpayment.PaymentProgressView;
import com.zalnonia.passenger.wallet.failedpayment.RetryPaymentContract;
import com.zalnonia.passenger.wallet.failedpayment.RetryPaymentPresenter;

import java.util.List;

public class PaymentMethodActivity extends BaseActivity implements
        PaymentMethodAdapter.SelectionListener, PaymentMethodContract.PaymentView,
        PaymentProgressView.PaymentProgressListener, RetryPaymentContract.RetryPaymentView {

    /**
     * Request code used for AddCardActivity; a successful result from that screen closes this one
     * too.
     */
    private static final int REQUEST_CODE_PAYMENT = 100;

    public static final String TAG = PaymentMethodActivity.class.getSimpleName();

    private PaymentMethodAdapter adapter;
    private PaymentMethodContract.PresenterContract paymentPresenter;

    private RetryPaymentContract.RetryPaymentActions addCardPresenter;
    private PaymentProgressView overlayView;

    private Booking booking;
    private TaxiType taxiType;
    private TagType tagType;

    private boolean payingDebt;

    /**
     * Started for a result so the caller receives the "keep_payment" extra set in finish. The
     * booking's tag travels as "user_group_id" and is read back in onCreate as a TagType.
     */
    public static void launchForBooking(Activity activity, int requestCode, Booking booking, TaxiType taxiType) {
        Intent intent = new Intent(activity, PaymentMethodActivity.class);
        intent.putExtra("booking", booking);
        intent.putExtra("taxi_type", taxiType);
        intent.putExtra("user_group_id", booking.getTag());
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.nothing);
    }

    /**
     * Debt mode passes no booking or taxi type. onCreate swaps in a cashless-only taxi type, and
     * finish sets no result.
     */
    public static void launchForDebt(Activity activity) {
        Intent intent = new Intent(activity, PaymentMethodActivity.class);
        intent.putExtra("paying_debt", true);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.nothing);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_method);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbar(toolbar);
        setHomeAsUpEnabled(true);
        setActionBarTitle(getString(R.string.payment_type));

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            Logger.error(TAG, "Activity intent is null ");
            return;
        }

        CashlessManager manager = CashlessManager.getInstance();

        // The tag type always comes from the intent. After recreation, booking and taxi type come
        // from saved state instead, because the saved booking carries the payment type the
        // presenter wrote into it.
        tagType = (TagType) intent.getParcelableExtra("user_group_id");
        if (savedInstanceState != null) {
            booking = savedInstanceState.getParcelable("booking");
            taxiType = savedInstanceState.getParcelable("taxi_type");
        } else {
            booking = intent.getParcelableExtra("booking");
            taxiType = intent.getParcelableExtra("taxi_type");
        }
        payingDebt = intent.getBooleanExtra("paying_debt", false);
        if (payingDebt) {
            taxiType = TaxiType.getCashlessOnlyTaxi(); // hide cash option given debt
        }

        // The presenter keeps this view only weakly. The cashless manager must be set before
        // onResume, since the presenter reads it there without a null check.
        paymentPresenter = new PaymentMethodPresenter(this, booking, taxiType, tagType, payingDebt);
        ((PaymentMethodPresenter) paymentPresenter).setCashlessManager(manager);

        // The adapter starts with every flag off, so it lists no rows until updatePaymentOptions
        // fills it.
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.payment_method_recycler_view);
        adapter = new PaymentMethodAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both are saved because onCreate prefers these copies over the intent extras when
        // restoring.
        outState.putParcelable("booking", booking);
        outState.putParcelable("taxi_type", taxiType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PAYMENT:
                // Only the add-card request is handled here; after a card is added successfully,
                // this screen closes and finish reports the payment type.
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void updatePaymentOptions(final boolean cashEnabled, final boolean cardsEnabled,
                                     final int selectedRow) {
        // Presenter callbacks that arrive after the screen is gone, or before setup, are dropped.
        if (!isActivityAlive() || paymentPresenter == null || adapter == null) {
            return;
        }

        List<CreditCard> primaryCards = paymentPresenter.getCashlessCards();
        List<CreditCard> groupCards = paymentPresenter.getGroupCards();
        adapter.setPrimaryCards(primaryCards);
        // Group cards and their header are passed only when a tag type exists to name the header.
        if (groupCards != null && !groupCards.isEmpty() && tagType != null) {
            adapter.setGroupCards(groupCards, tagType.getDisplayName());
        }
        adapter.setCardsEnabled(cardsEnabled);
        adapter.setPaymentEnabled(cashEnabled);
        adapter.setCashHidden(payingDebt);
        // This runs after setPaymentEnabled because setSelectedIndex moves a cash selection (row
        // 0) to row 1 when cash is off.
        adapter.setSelectedIndex(selectedRow);
        // The add-card row appears for cashless accounts, and always when paying debt.
        adapter.setShowAddCard(CashlessManager.getInstance().isCashless() || payingDebt);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showAddCard(int selectedProvider, List<CreditCard> cards) {
        if (!isActivityAlive()) {
            return;
        }

        // Provider 2 is the code the presenter assigns to a "cybersource" wallet, which opens a
        // web page instead of the card form. Every other code, including -1 for an unknown
        // provider, opens AddCardActivity for a result.
        if (selectedProvider == 2) {
            PaymentWebviewActivity.start(this);
        } else {
            AddCardActivity.startForResult(this, REQUEST_CODE_PAYMENT, selectedProvider, cards,
                    payingDebt);
        }
    }

    @Override
    public void onCardSelected(PaymentMethodAdapter.CardHolder holder, View view) {
        if (!isActivityAlive()) {
            return;
        }

        if (holder == null || view == null || paymentPresenter == null) {
            return;
        }

        // In debt mode, a click opens the retry overlay for that card instead of changing the
        // booking's selection.
        if (payingDebt) {
            showCardWallet(holder.card);
        } else {
            final int nselected = holder.getAdapterPosition();
            final int oselected = adapter.getSelectedIndex();
            if (oselected != nselected) {
                paymentPresenter.selectPaymentMethod(nselected);
                adapter.setSelectedIndex(nselected);
                // Only the rows from the old selection to the new one are redrawn; moving from row
                // 1 to row 4 refreshes 4 rows starting at 1, which covers both rows whose check
                // changed.
                final int start = Math.min(oselected, nselected);
                final int n = Math.abs(nselected - oselected) + 1;
                adapter.notifyItemRangeChanged(start, n); // redraw the view
            }
        }
    }

    @Override
    public void onAddCardClicked() {
        if (!isActivityAlive() || paymentPresenter == null) {
            return;
        }
        paymentPresenter.onAddCardRequested();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the payment overlay is on screen, so the user must leave through
        // the overlay's own buttons.
        if (overlayView == null) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The presenter receives bus events only between onStart and onStop; a wallet response
        // posted while the screen is stopped does not reach it.
        EventBus.register(paymentPresenter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.unregister(paymentPresenter);
    }

    @Override
    protected void onDestroy() {
        // The retry presenter registered in showCardWallet stays registered while the screen is
        // stopped, so a retry answered in the background still reaches the overlay.
        if (addCardPresenter != null) {
            EventBus.unregister(addCardPresenter);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume makes the presenter re-read cashless readiness and start a wallet reload.
        paymentPresenter.onResume();
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected Object createEventSubscriber() {
        return null;
    }

    @Override
    public void showResult(boolean success) {
        if (overlayView != null) {
            overlayView.showResult(success);
        }
    }

    /**
     * Closes through the overridden finish so that the result is set.
     */
    private void closeScreen() {
        finish();
    }

    @Override
    public void onPaymentSkipped() {
        if (overlayView != null) {
            overlayView.startCountDown();
        }
    }

    @Override
    public void showProcessing(String title, String tag) {
        if (overlayView != null) {
            overlayView.showProcessing(title, tag);
        }
    }

    @Override
    public void onChooseMethodClicked() {
        // Removing the overlay and clearing the field makes back work again and lets
        // showCardWallet build a fresh overlay next time.
        if (overlayView != null) {
            View view = findViewById(android.R.id.content);
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).removeView(overlayView);
            }
            overlayView = null;
        }
    }

    @Override
    public void onRetryClicked() {
        // A retry from the overlay calls skipPayment on the retry presenter, the same call
        // showCardWallet makes when it opens.
        if (addCardPresenter != null) {
            addCardPresenter.skipPayment();
        }
    }

    @Override
    public void onCash() {
        closeScreen();
    }

    @Override
    public void onCancelBooking() {
        if (overlayView != null) {
            View view = findViewById(android.R.id.content);
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).removeView(overlayView);
            }
            overlayView = null;
        }
    }

    @Override
    public void onCountDownFinished() {
        // showCardWallet sets addCardPresenter before it adds the overlay whose countdown leads
        // here.
        addCardPresenter.retryPayment();
    }

    @Override
    public void onResultConfirmed() {
        // Closing is skipped once the activity is no longer alive.
        if (isActivityAlive()) {
            closeScreen();
        }
    }

    /**
     * Any earlier retry presenter is unregistered before the new one replaces it, so only the
     * latest card's presenter receives bus events. The overlay is added once and reused across
     * cards.
     */
    private void showCardWallet(CreditCard card) {
        if (addCardPresenter != null) {
            EventBus.unregister(addCardPresenter);
        }
        addCardPresenter = new RetryPaymentPresenter(card, this, GrabWalletInjection.getAPI(),
                CashlessManager.getInstance());
        EventBus.register(addCardPresenter);

        final View view = findViewById(android.R.id.content);
        if (view instanceof ViewGroup && overlayView == null) {
            overlayView = new PaymentProgressView(this);
            ((ViewGroup) view).addView(overlayView);
            overlayView.setCallback(this);
        }
        addCardPresenter.skipPayment();
    }

    private void putKeepPaymentResult() {
        Intent intent = new Intent();
        // Returns the booking's current payment type so the caller can keep it; the value is null
        // after cash was chosen.
        intent.putExtra("keep_payment", booking.getPaymentTypeID());
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void finish() {
        // Debt mode has no booking, so a result is set only when a booking is being paid.
        if (!payingDebt) {
            putKeepPaymentResult();
        }
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_right);
    }
}
