/*
 * Drives the add-card flow as a chain of asynchronous answers. Each wallet call returns nothing,
 * and its answer reaches the matching package method through AddCardReceiver, while a Stripe token
 * reaches onStripeToken through StripeTokenCallback. Both helpers hold the activity weakly and
 * drop answers once it is not alive. The progress dialog opened in onClick stays up across these
 * steps until showFailure, onCardAdded or the 3-D Secure branch closes it. pendingCardId is the
 * only flow state kept across recreation, so a 3-D Secure result can still be matched after the
 * activity is rebuilt.
 */
package com.zalnonia.passenger.wallet.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.CreditCard;
import com.solrazo.passenger.rest.model.grabwallet.AddCardPayload;
import com.solrazo.passenger.rest.model.grabwallet.AddCardReqPayload;
import com.solrazo.passenger.rest.model.grabwallet.AddCardReqResponse;
import com.solrazo.passenger.rest.model.grabwallet.AddCardResponse;
import com.solrazo.passenger.rest.model.grabwallet.WalletInfoResponse;
import com.squareup.otto.Subscribe;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.zalnonia.passenger.BaseActivity;
import com.zalnonia.passenger.cashless.CashlessManager;
import com.zalnonia.passenger.utils.KeyboardUtils;
import com.zalnonia.passenger.wallet.CreditCardEditText;
import com.zalnonia.passenger.wallet.ExpiryDateEditText;
import com.zalnonia.passenger.wallet.RemoteWalletActions;
import com.zalnonia.passenger.wallet.WalletActions;
import com.zalnonia.passenger.wallet.adyen.AdyenCard;
import com.zalnonia.passenger.wallet.adyen.AdyenEncrypter;
import com.zalnonia.passenger.wallet.adyen.AdyenException;
import com.zalnonia.passenger.wallet.adyen.ValidateWebActivity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

/**
 * Form for adding a card. Adding runs in steps, each on the wallet server's answer: the add-card
 * request hands out the provider's keys, the card goes to the provider (a Stripe token, or the
 * card data encrypted for Adyen), and the result is sent to the wallet. When the wallet asks for
 * 3-D Secure the issuer page runs in ValidateWebActivity, and the card counts as added only once
 * the wallet lists it. RESULT_OK is set only then.
 */
public class AddCardActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = AddCardActivity.class.getSimpleName();

    /**
     * Request code for ValidateWebActivity; results under any other code go only to super.
     */
    private static final int REQUEST_CODE_3DS = 200;

    /**
     * Read in onClick to validate and read again in onAddCardRequest to build the card, so the
     * values sent are those present when the server's answer arrives.
     */
    private CreditCardEditText cardNumberEdit;
    private ExpiryDateEditText expiryDateEdit;
    private EditText cvcEdit;

    private WalletActions walletActions;
    /**
     * "stripe" or "adyen", from the provider index the caller passes; the add-card request's answer
     * overrides it.
     */
    private String providerName;
    /**
     * Id of the card the wallet answered with; set while 3-D Secure is pending.
     */
    private String pendingCardId;
    /**
     * Text of the issuer's last 3-D Secure page; shown when the card is then not listed.
     */
    private String verificationResult;

    /**
     * provider is the wallet's provider index: 0 stripe, 1 adyen, -1 unknown. The callers also pass
     * the personal cards and, from the payment-method screen, whether a debt is being paid; the form
     * needs neither.
     */
    public static void start(Activity activity, int provider, List<CreditCard> personalCards) {
        activity.startActivity(createIntent(activity, provider));
    }

    /**
     * The caller gets RESULT_OK only from onCardAdded; every other exit leaves Android's default
     * RESULT_CANCELED.
     */
    public static void startForResult(Activity activity, int requestCode, int provider,
                                      List<CreditCard> personalCards, boolean payingDebt) {
        activity.startActivityForResult(createIntent(activity, provider), requestCode);
    }

    private static Intent createIntent(Activity activity, int provider) {
        Intent intent = new Intent(activity, AddCardActivity.class);
        intent.putExtra("provider", provider);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        setToolbar((Toolbar) findViewById(R.id.add_card_toolbar));
        setHomeAsUpEnabled(true);
        setActionBarTitle(getString(R.string.add_a_card));

        Intent intent = getIntent();
        // The "provider" extra defaults to -1, so a missing or unknown index leaves providerName
        // null, and onAddCardRequest then fails unless the server's answer names a provider.
        switch (intent.getIntExtra("provider", -1)) {
            case 0:
                providerName = "stripe";
                break;
            case 1:
                providerName = "adyen";
                break;
            default:
                providerName = null;
                break;
        }
        // Brings back the card id awaiting 3-D Secure when the activity is rebuilt, for example
        // while ValidateWebActivity was in front, so onActivityResult can still continue the flow.
        if (savedInstanceState != null) {
            pendingCardId = savedInstanceState.getString("pending_card_id");
        }

        walletActions = new RemoteWalletActions();

        cardNumberEdit = (CreditCardEditText) findViewById(R.id.card_number);
        expiryDateEdit = (ExpiryDateEditText) findViewById(R.id.expiry_date);
        cvcEdit = (EditText) findViewById(R.id.cvc);
        findViewById(R.id.add_card_btn).setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("pending_card_id", pendingCardId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getScreenName() {
        return "ADD_CARD";
    }

    @Override
    protected Object createEventSubscriber() {
        return new AddCardReceiver(this);
    }

    @Override
    public void onClick(View view) {
        // The activity is its own listener, so the id check limits it to the add button; clicks
        // after the activity stops being alive are ignored.
        if (!isActivityAlive() || view.getId() != R.id.add_card_btn) {
            return;
        }

        // Every field is checked before returning, so all invalid fields show their errors at once
        // rather than only the first.
        boolean valid = true;
        if (TextUtils.isEmpty(cardNumberEdit.getCreditCardNum())) {
            cardNumberEdit.setError(getString(R.string.invalid_card_number));
            valid = false;
        }
        // The month must lie in 1..12 and a year of 0 is refused; for example, month 13 or year 0
        // puts the error on the expiry field.
        if (expiryDateEdit.getMonth() < 1 || expiryDateEdit.getMonth() > 12 || expiryDateEdit.getYear() == 0) {
            expiryDateEdit.setError(getString(R.string.invalid_expiry_date));
            valid = false;
        }
        if (TextUtils.isEmpty(cvcEdit.getText())) {
            cvcEdit.setError(getString(R.string.invalid_cvc));
            valid = false;
        }
        if (!valid) {
            return;
        }

        KeyboardUtils.hideKeyboard(this);
        showProgressDialog(getString(R.string.customer_support_loading), false);
        // The keys are asked for at each attempt; the answer continues in onAddCardRequest.
        walletActions.requestAddCard();
    }

    /**
     * A failure, or a success without a payload, ends with the server's message, or with the
     * generic heading if that message is empty.
     */
    void onAddCardRequest(AddCardReqResponse response) {
        if (!response.isSuccess() || response.getPayload() == null) {
            showFailure(response.getMessage());
            return;
        }
        // A non-empty provider from the server replaces the one from the intent; the comparisons
        // below ignore case, so "Adyen" takes the Adyen path.
        if (!TextUtils.isEmpty(response.getProvider())) {
            providerName = response.getProvider();
        }

        AddCardReqPayload keys = response.getPayload();
        if ("adyen".equalsIgnoreCase(providerName)) {
            AdyenCard card = new AdyenCard();
            card.setNumber(cardNumberEdit.getCreditCardNum());
            card.setCvc(cvcEdit.getText().toString());
            // Zero-padded to two digits with US-locale digits, so month 3 becomes "03" whatever
            // the device locale.
            card.setExpiryMonth(String.format(Locale.US, "%02d", expiryDateEdit.getMonth()));
            card.setExpiryYear(String.valueOf(expiryDateEdit.getYear()));
            card.setGenerationtime(keys.getGenerateTime());
            try {
                // A malformed public key or a failed encryption throws AdyenException and ends
                // with the generic failure message; on success the encrypted string is sent as the
                // card data.
                walletActions.addCard(providerName, new AdyenEncrypter(keys.getPublicKey()).encrypt(card.toString()));
            } catch (AdyenException e) {
                showFailure(null);
            }
        } else if ("stripe".equalsIgnoreCase(providerName)) {
            Card card = new Card(cardNumberEdit.getCreditCardNum(), expiryDateEdit.getMonth(),
                    expiryDateEdit.getYear(), cvcEdit.getText().toString());
            // The token arrives through StripeTokenCallback: success continues in onStripeToken,
            // and an error ends in showFailure.
            new Stripe().createToken(card, keys.getPublishableKey(), new StripeTokenCallback(this));
        } else {
            // No known provider, for example null from index -1 with none named in the answer,
            // ends with the generic failure.
            showFailure(null);
        }
    }

    /**
     * Only the token's id goes to the wallet, under the provider name current at this point.
     */
    void onStripeToken(Token token) {
        walletActions.addCard(providerName, token.getId());
    }

    void onAddCard(AddCardResponse response) {
        if (!response.isSuccess()) {
            showFailure(response.getMessage());
            return;
        }

        AddCardPayload payload = response.getPayload();
        // A missing payload, or one that does not ask for 3-D Secure, counts as added at once.
        if (payload != null && payload.supportsAdyen3D()) {
            // The card counts only once the wallet lists it after the issuer's check.
            pendingCardId = response.getCardID();
            // The dialog is closed before the issuer page opens; onActivityResult shows it again
            // while the payment methods reload.
            dismissProgressDialog();
            ValidateWebActivity.start(this, payload.getMd(), payload.getPaRequest(), payload.getIssuerUrl(),
                    payload.getUrlInfo(), REQUEST_CODE_3DS);
        } else {
            onCardAdded();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_3DS) {
            return;
        }

        // Continues only when the issuer page returned RESULT_OK and a card id is pending; a
        // cancelled page or an empty id clears the pending card and fails.
        if (resultCode == RESULT_OK && !TextUtils.isEmpty(pendingCardId)) {
            // The page's "result" text is kept for onWalletInfo to show if the card turns out not
            // to be listed; a null intent leaves it null.
            verificationResult = data == null ? null : data.getStringExtra("result");
            showProgressDialog(getString(R.string.customer_support_loading), false);
            walletActions.loadPageInfo();
        } else {
            pendingCardId = null;
            showFailure(null);
        }
    }

    void onWalletInfo(WalletInfoResponse response) {
        // Wallet info answers that arrive while no card is pending are ignored; while one is
        // pending, the first answer decides the outcome.
        if (TextUtils.isEmpty(pendingCardId)) {
            return;
        }

        boolean listed = false;
        if (response.isSuccess() && response.getMethods() != null) {
            for (CreditCard card : response.getMethods()) {
                // The pending id from onAddCard is compared with each listed card's payment type
                // id; null entries are skipped.
                if (card != null && pendingCardId.equals(card.getPaymentTypeID())) {
                    listed = true;
                    break;
                }
            }
        }
        // Cleared before either outcome, so a further wallet info answer cannot finish or fail
        // this attempt a second time.
        pendingCardId = null;
        if (listed) {
            onCardAdded();
        } else {
            // Shows the issuer page's text when there is one, else the generic heading, since
            // showFailure falls back on an empty message.
            showFailure(verificationResult);
        }
    }

    private void onCardAdded() {
        dismissProgressDialog();
        // Lets CashlessManager pick up the new card and the failed payments it may settle.
        CashlessManager.getInstance().fetchPassengerFeatures();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Ends a failed attempt without clearing the form, so the user can correct it and press the
     * button again.
     */
    void showFailure(String message) {
        dismissProgressDialog();
        Toast.makeText(this, TextUtils.isEmpty(message) ? getString(R.string.add_card_failure_heading) : message,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Holds the activity weakly; answers that arrive after it is gone are dropped.
     */
    private static final class AddCardReceiver {

        private final WeakReference<AddCardActivity> activityRef;

        AddCardReceiver(AddCardActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Besides a collected activity, one that still exists but is no longer alive counts as
         * gone; each handler below also drops a null answer.
         */
        private AddCardActivity activity() {
            AddCardActivity activity = activityRef.get();
            return activity != null && activity.isActivityAlive() ? activity : null;
        }

        @Subscribe
        public void onAddCardRequest(AddCardReqResponse response) {
            AddCardActivity activity = activity();
            if (activity != null && response != null) {
                activity.onAddCardRequest(response);
            }
        }

        @Subscribe
        public void onAddCard(AddCardResponse response) {
            AddCardActivity activity = activity();
            if (activity != null && response != null) {
                activity.onAddCard(response);
            }
        }

        @Subscribe
        public void onWalletInfo(WalletInfoResponse response) {
            AddCardActivity activity = activity();
            if (activity != null && response != null) {
                activity.onWalletInfo(response);
            }
        }
    }

    /**
     * Receives Stripe's tokenizing result while holding the activity weakly, so a pending request
     * does not keep a closed activity in memory; results for an activity that is gone or not alive
     * are dropped.
     */
    private static final class StripeTokenCallback extends TokenCallback {

        private final WeakReference<AddCardActivity> activityRef;

        StripeTokenCallback(AddCardActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(Token token) {
            AddCardActivity activity = activityRef.get();
            if (activity != null && activity.isActivityAlive()) {
                activity.onStripeToken(token);
            }
        }

        @Override
        public void onError(Exception error) {
            AddCardActivity activity = activityRef.get();
            if (activity != null && activity.isActivityAlive()) {
                // A null error, or one without a message, shows the generic failure heading.
                activity.showFailure(error == null ? null : error.getMessage());
            }
        }
    }
}
