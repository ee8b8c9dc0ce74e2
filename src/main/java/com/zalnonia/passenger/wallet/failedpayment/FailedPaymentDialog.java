/*
 * Shows the failed-payment list in a dialog along with buttons for paying another way, retrying or
 * going on with cash. show() packs the option flag into the arguments, and onCreateView reads it
 * back, builds the list and buttons, then loads payments synchronously through a
 * FailedPaymentFetcher that calls onFailedPaymentsLoaded. Button taps are forwarded to the hosting
 * activity, which onAttach requires to implement FailedPaymentDialogCallback.
 */
package com.zalnonia.passenger.wallet.failedpayment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.model.FailedPayment;
import com.zalnonia.passenger.BaseActivity;
import com.zalnonia.passenger.TrackedFragment;
import com.zalnonia.passenger.cashless.CashlessManager;

import java.util.List;

public class FailedPaymentDialog extends TrackedFragment implements View.OnClickListener,
        FailedPaymentAdapter.PaymentHeaderCallback,
        FailedPaymentCallbacks.FailedPaymentsListener {

    private static final String TAG = FailedPaymentDialog.class.getSimpleName();
    private FailedPaymentAdapter adapter;
    private FailedPaymentDialogCallback callback;
    private FailedPaymentFetcher fetcher;
    private TextView instructionText;
    private View continueCashView;
    private Button chooseMethodButton;
    private View retryView;
    /**
     * When false, retry and continue-cash are hidden and the main button gets the plain OK label;
     * its tap still reaches onChooseMethodClicked.
     */
    private boolean showOption;

    public static void show(BaseActivity activity, boolean showOption) {
        // The class simple name is the fragment tag.
        newInstance(showOption).show(activity.getSupportFragmentManager(), TAG);
    }

    private static FailedPaymentDialog newInstance(boolean showOption) {
        FailedPaymentDialog paymentDialog = new FailedPaymentDialog();
        Bundle args = new Bundle();
        // Kept in the arguments rather than only in a field, so the flag survives the fragment
        // being recreated.
        args.putBoolean("show_option", showOption);
        paymentDialog.setArguments(args);
        return paymentDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments showOption keeps its default false.
        if (args != null) {
            showOption = args.getBoolean("show_option");
        }
        View view = inflater.inflate(R.layout.dialog_decline_card, container, false);
        adapter = new FailedPaymentAdapter();
        adapter.setHeaderCallback(this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.failed_payment_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

        instructionText = (TextView) view.findViewById(R.id.instruction);
        continueCashView = view.findViewById(R.id.continue_cash);
        chooseMethodButton = (Button) view.findViewById(R.id.choose_method);
        retryView = view.findViewById(R.id.retry);

        continueCashView.setOnClickListener(this);
        chooseMethodButton.setOnClickListener(this);
        retryView.setOnClickListener(this);
        // Must run after the four views above are looked up, since it writes to them.
        updateOptionViews(showOption);

        // The fetcher holds this fragment weakly and calls back before loadFailedPayments returns,
        // so the adapter already exists at that point.
        fetcher = new FailedPaymentFetcher(CashlessManager.getInstance(), this);
        fetcher.loadFailedPayments();
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested before the dialog gets its content, as window features must be.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // Widens the window to full width once it exists; height follows the content.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.callback = (FailedPaymentDialogCallback) activity;
        } catch (ClassCastException e) {
            // Fails fast if the host activity does not implement the callback interface.
            throw new ClassCastException(activity.toString() + " must implement IFailedPaymentCallback");
        }
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected Object createTrackingToken() {
        return null;
    }

    @Override
    public void onClick(View view) {

        // Ignores taps when the fragment is not in a usable state, as reported by
        // isFragmentUsable.
        if (!isFragmentUsable()) {
            return;
        }

        switch (view.getId()) {
            case R.id.choose_method:
                // This branch dismisses before notifying the host, while retry notifies first.
                dismiss();
                if (callback != null) {
                    callback.onChooseMethodClicked();
                }
                break;
            case R.id.retry:
                if (callback != null) {
                    callback.onRetryClicked();
                }
                dismiss();
                break;
            case R.id.continue_cash:
                dismiss();
                break;
        }
    }

    @Override
    public void onFailedPaymentsLoaded(List<FailedPayment> payments) {
        if (!isFragmentUsable()) {
            return;
        }
        // Null or empty results leave the adapter unchanged, showing only the header with a count
        // of 0.
        if (payments != null && payments.size() != 0) {
            adapter.setPayments(payments);
        }

    }

    /**
     * One flag switches all four views: true picks the first instruction and button texts and
     * shows retry and cash; false picks the other texts and hides both.
     */
    private void updateOptionViews(boolean showOption) {
        instructionText.setText(showOption ? R.string.resolve_grabpay : R.string.grabpay_disabled_debt);
        chooseMethodButton.setText(showOption ? R.string.pay_other_method : R.string.ok);
        retryView.setVisibility(showOption ? View.VISIBLE : View.GONE);
        continueCashView.setVisibility(showOption ? View.VISIBLE : View.GONE);
    }

    public interface FailedPaymentDialogCallback {
        void onChooseMethodClicked();
        void onRetryClicked();
    }

    @Override
    public void onHeaderClicked() {
        dismiss();
    }

}
