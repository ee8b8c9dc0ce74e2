/*
 * Lets a driver withdraw either the whole stored earning or a typed amount, then confirms and
 * sends the request and shows the result. The continue button runs validateAmount, which reads the
 * chosen amount into cashOutAmount, and only a valid amount opens the confirm dialog. Confirming
 * calls submitCashOut, which sends the request through the API behind a progress dialog. The reply
 * arrives in CashOutResponseHandler, which lowers the stored earning on success and opens the
 * result dialog, whose button either finishes the screen or resubmits the same cashOutAmount.
 * cashOutAmount is the state shared along this path, so it must be read before any submit.
 */
package com.zalnonia.passenger.hitch.cashless;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.grabbike.passenger.R;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.rest.GrabHitchAPI;
import com.solrazo.passenger.rest.model.hitch.HitchCashOutResponse;
import com.zalnonia.passenger.BaseActivity;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;

public class HitchDriverCashOutActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = HitchDriverCashOutActivity.class.getSimpleName();

    private AlertDialog confirmDialog;
    private AlertDialog resultDialog;

    /**
     * Package-private so the two checked-change listeners can toggle these widgets directly.
     */
    RadioButton allRadioButton;
    RadioButton otherAmountRadioButton;
    EditText amountEditText;
    private TextView amountTextView;

    /**
     * Earning shown on screen, loaded from DriverPrefs in onCreate and replaced by the rounded
     * remainder after a successful cash-out.
     */
    private double totalEarning;
    /**
     * Amount last read by readAmount; submitCashOut and the response handler both use it, so a
     * retry resends and deducts this same value.
     */
    private double cashOutAmount = 0;
    /**
     * Lower bound checked both in validateAmount and again in submitCashOut; amounts below it are
     * refused with a toast.
     */
    private int minCashOutAmount = 10;

    public static void start(Activity activity)
    {
        Intent intent = new Intent(activity, HitchDriverCashOutActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hitch_cashout);

        setupToolbar();

        allRadioButton = (RadioButton) findViewById(R.id.hitch_cashout_all_radiobutton);
        otherAmountRadioButton = (RadioButton) findViewById(R.id.hitch_cashout_other_amount_radiobutton);
        amountEditText = (EditText) findViewById(R.id.hitch_cashout_amount_edittext);
        amountTextView = (TextView) findViewById(R.id.hitch_cashout_amount_textview);
        findViewById(R.id.hitch_cashout_continue_button).setOnClickListener(this);

        totalEarning = DriverPrefs.getInstance().getTotalEarning();
        // Two decimals, e.g. 12.5 shows as "12.50"; the default locale decides the decimal
        // separator.
        amountTextView.setText(String.format("%.2f", totalEarning));

        // Each listener clears the other button when its own becomes checked, keeping the two
        // choices exclusive.
        allRadioButton.setOnCheckedChangeListener(new CashOutAllCheckedListener(this));
        otherAmountRadioButton.setOnCheckedChangeListener(new CashOutOtherAmountCheckedListener(this));

        // Restores text typed before a recreation; the key matches the one written in
        // onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.containsKey("input_amount"))
        {
            amountEditText.setText(savedInstanceState.getString("input_amount"));
        }
    }

    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.hitch_cashout_toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null)
        {
            ab.setTitle(getString(R.string.hitch_cashout));
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Only non-empty input is saved, so an empty field leaves the key absent and onCreate
        // skips the restore.
        if (!TextUtils.isEmpty(amountEditText.getText().toString()))
        {
            outState.putString("input_amount", amountEditText.getText().toString());
        }
        super.onSaveInstanceState(outState);
    }

    private void submitCashOut()
    {
        // Checked again here because the retry path in onClick calls this without going through
        // validateAmount.
        if (cashOutAmount < minCashOutAmount)
        {
            Toast.makeText(this, getString(R.string.hitch_cash_out_less_than_ten), Toast.LENGTH_SHORT).show();
        }
        else
        {
            showProgressDialog(getString(R.string.sending), false);
            // The result is not returned here; it comes back as a HitchCashOutResponse to
            // CashOutResponseHandler, which dismisses this progress dialog.
            GrabHitchAPI.getInstance().cashOut(DriverPrefs.getInstance().getTotalEarningCurrencySymbol(), cashOutAmount);
        }
    }

    private void readAmount()
    {
        // If neither option is checked, cashOutAmount keeps its previous value, which starts at 0.
        if (allRadioButton.isChecked())
        {
            cashOutAmount = totalEarning;
        }
        else if (otherAmountRadioButton.isChecked())
        {
            try
            {
                // Unparsable or empty text throws and sets the amount to 0, which then fails the
                // minimum check; e.g. "abc" gives 0 and the below-minimum toast.
                cashOutAmount = Double.parseDouble(amountEditText.getText().toString());
            }
            catch(NumberFormatException e)
            {
                Logger.debug(TAG, e.getMessage());
                cashOutAmount = 0;
            }
        }
    }

    /**
     * Returns true only for an amount from minCashOutAmount up to the stored total earning
     * inclusive; e.g. with 50 stored, 10 and 50 pass while 9.99 and 50.01 show a toast and return
     * false.
     */
    private boolean validateAmount()
    {
        readAmount();

        if (cashOutAmount < minCashOutAmount)
        {
            Toast.makeText(this, getString(R.string.hitch_cash_out_less_than_ten), Toast.LENGTH_SHORT).show();
        }
        else if (cashOutAmount > DriverPrefs.getInstance().getTotalEarning())
        {
            Toast.makeText(this, getString(R.string.hitch_cash_out_greater_than_earning), Toast.LENGTH_SHORT).show();
        }
        else
        {
            return true;
        }
        return false;
    }

    private void showConfirmDialog()
    {
        // Nothing is built once isActivityAlive reports false, since a dialog needs a live
        // activity window.
        if (isActivityAlive())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.dialog_hitch_cash_out_confirm, null);
            builder.setView(view);
            builder.setCancelable(false);

            String currencySymbol = DriverPrefs.getInstance().getTotalEarningCurrencySymbol();
            ((TextView) view.findViewById(R.id.hitch_cash_out_confirm_text_textview)).setText(getString(R.string.hitch_confirm_withdraw, TextUtils.isEmpty(currencySymbol) ? "" : currencySymbol, cashOutAmount));

            // An earlier confirm dialog is dismissed before the field is replaced, so only one
            // stays open and the old one is not left showing with no reference.
            if (confirmDialog != null)
            {
                confirmDialog.dismiss();
            }
            confirmDialog = builder.create();
            confirmDialog.show();

            // The buttons live inside the inflated view and route to this activity's onClick by
            // id.
            view.findViewById(R.id.hitch_cashout_confirm_cancel_button).setOnClickListener(this);
            view.findViewById(R.id.hitch_cashout_confirm_confirm_button).setOnClickListener(this);
        }
    }

    private void showResultDialog(boolean isSuccess)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_hitch_cash_out_result, null);
        builder.setView(view);
        // A success dialog cannot be cancelled by back or outside touch, so the done button, which
        // finishes the screen, is the way out; a failure dialog can be dismissed without retrying.
        builder.setCancelable(!isSuccess);
        if (resultDialog != null)
        {
            resultDialog.dismiss();
        }
        resultDialog = builder.create();
        resultDialog.setCanceledOnTouchOutside(isSuccess ? false : true);
        resultDialog.show();

        // The tag tells the done button whether to finish or retry
        view.findViewById(R.id.hitch_cash_out_result_done_textview).setTag(isSuccess);
        view.findViewById(R.id.hitch_cash_out_result_done_textview).setOnClickListener(this);

        if (isSuccess)
        {
            ((TextView) view.findViewById(R.id.hitch_cash_out_result_title_textview)).setText(getString(R.string.hitch_cash_out_successful));
            ((TextView) view.findViewById(R.id.hitch_cash_out_result_content_textview)).setText(getString(R.string.hitch_cash_out_successful_text));
            ((TextView) view.findViewById(R.id.hitch_cash_out_result_done_textview)).setText(getString(R.string.hitch_done));
        }
        else
        {
            ((TextView) view.findViewById(R.id.hitch_cash_out_result_title_textview)).setText(getString(R.string.hitch_cash_out_failed));
            ((TextView) view.findViewById(R.id.hitch_cash_out_result_content_textview)).setText(getString(R.string.hitch_cash_out_failed_text));
            ((TextView) view.findViewById(R.id.hitch_cash_out_result_done_textview)).setText(getString(R.string.retry));
        }
    }

    @Override
    protected String getScreenName()
    {
        return null;
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.hitch_cashout_confirm_cancel_button:
            {
                if (confirmDialog != null && confirmDialog.isShowing())
                {
                    confirmDialog.dismiss();
                }
                break;
            }

            case R.id.hitch_cashout_confirm_confirm_button:
            {
                submitCashOut();

                if (confirmDialog != null && confirmDialog.isShowing())
                {
                    confirmDialog.dismiss();
                }
                break;
            }

            case R.id.hitch_cash_out_result_done_textview:
            {
                // A missing tag counts as success, so the screen finishes rather than
                // resubmitting.
                boolean success = (view.getTag() != null ? (Boolean) view.getTag() : true);
                if (resultDialog != null && resultDialog.isShowing())
                {
                    resultDialog.dismiss();
                }

                if (!success)
                {
                    // Resubmits the cashOutAmount from the last read, without re-running
                    // validateAmount against the stored earning.
                    submitCashOut();
                }
                else
                {
                    finish();
                }
                break;
            }

            case R.id.hitch_cashout_continue_button:
            {
                // Validation reads the amount first, so the confirm dialog shows the same value
                // that confirming will send.
                if (validateAmount())
                {
                    showConfirmDialog();
                }
                break;
            }
        }
    }

    @Override
    protected Object createEventSubscriber()
    {
        // The handler holds the activity only through a WeakReference, so a pending response does
        // not keep a finished activity in memory.
        return new CashOutResponseHandler(this);
    }

    private static final class CashOutResponseHandler
    {
        private final WeakReference<HitchDriverCashOutActivity> activityRef;

        public CashOutResponseHandler(HitchDriverCashOutActivity activity)
        {
            activityRef = new WeakReference<HitchDriverCashOutActivity>(activity);
        }

        @Subscribe
        public void cashOut(HitchCashOutResponse res)
        {
            // A collected or dead activity, or a null response, is ignored, which also leaves the
            // progress dialog untouched.
            HitchDriverCashOutActivity activity = activityRef.get();
            if (activity != null && activity.isActivityAlive() && res != null)
            {
                activity.dismissProgressDialog();
                if (res.isSuccess())
                {
                    // Subtracts from the stored earning and rounds half-up to two places, so a
                    // binary leftover such as 0.19999999999999998 is stored as 0.2.
                    activity.totalEarning = (new BigDecimal(DriverPrefs.getInstance().getTotalEarning() - activity.cashOutAmount)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    DriverPrefs.getInstance().setTotalEarning(activity.totalEarning);
                    activity.amountTextView.setText(String.format("%.2f", DriverPrefs.getInstance().getTotalEarning()));

                    activity.showResultDialog(true);
                }
                else if (res.isAuthorizationError())
                {
                    // An authorization error shows only a toast, with no result dialog and so no
                    // retry.
                    Toast.makeText(activity, activity.getString(R.string.hitch_authentication_failed), Toast.LENGTH_LONG).show();
                }
                else
                {
                    activity.showResultDialog(false);
                }
            }
        }
    }
}
