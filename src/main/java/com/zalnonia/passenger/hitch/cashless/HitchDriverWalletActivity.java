/*
 * Shows the driver's stored balance and a list of wallet journal entries, and routes the cash-out
 * button by bank authorisation state. Each onResume shows a progress dialog, writes the balance
 * from DriverPrefs and requests journals for the current taxi type. WalletResponseHandler receives
 * the reply, keeps the four journal types the adapter can display and rebuilds the list. The
 * progress dialog is closed either by that handler or directly when no taxi type is stored, and
 * refreshing in onResume means the balance is rewritten each time the screen comes back.
 */
package com.zalnonia.passenger.hitch.cashless;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.db.helper.BookingStore;
import com.solrazo.passenger.model.HitchDriverWalletJournal;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.DriverPrefs.AuthState;
import com.solrazo.passenger.rest.GrabHitchAPI;
import com.solrazo.passenger.rest.model.hitch.HitchCashOutJournalResponse;
import com.zalnonia.passenger.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HitchDriverWalletActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = HitchDriverWalletActivity.class.getSimpleName();

    private TextView balanceTextView;

    /**
     * Filtered entries from the last successful response; the same list is cleared and refilled on
     * each refresh rather than replaced.
     */
    private List<HitchDriverWalletJournal> journals;

    private ListView journalListView;
    private HitchDriverWalletAdapter adapter;

    public static void start(Activity activity)
    {
        Intent intent = new Intent(activity, HitchDriverWalletActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hitch_driver_wallet);

        setupToolbar();

        balanceTextView = (TextView) findViewById(R.id.hitch_driver_wallet_amount_textview);
        journalListView = (ListView) findViewById(R.id.hitch_driver_wallet_listview);

        balanceTextView.setOnClickListener(this);
        findViewById(R.id.hitch_driver_wallet_cash_out_button).setOnClickListener(this);
    }

    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.hitch_driver_wallet_toolbar);
        // Zero content insets so the custom bar layout fills the toolbar
        toolbar.setContentInsetsAbsolute(0, 0);
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.actionbar_hitch_driver_wallet, toolbar);
    }

    private void showJournals()
    {
        // Does nothing for a null or empty list, so any previous adapter stays on screen;
        // otherwise a new adapter is built on each call.
        if (journals != null && journals.size() > 0)
        {
            adapter = new HitchDriverWalletAdapter(this);
            adapter.setItems(journals);
            journalListView.setAdapter(adapter);
        }
    }

    private void loadCashOutJournals()
    {
        TaxiType type = BookingStore.getTaxiType();
        // Without a stored taxi type no request is made, so the progress dialog from onResume is
        // dismissed here instead of by the response handler.
        if (type != null)
        {
            GrabHitchAPI.getInstance().getCashOutJournals(type.getId());
        }
        else
        {
            dismissProgressDialog();
        }
    }

    private void navigateToCashOut()
    {
        // NONE or PENDING sends the driver to bind a bank card first; only NORMAL opens the
        // cash-out screen, and any other state does nothing.
        if (DriverPrefs.getInstance().getBankAuthState() == AuthState.NONE
                || DriverPrefs.getInstance().getBankAuthState() == AuthState.PENDING)
        {
            HitchBindBankCardActivity.start(this);
        }
        else if (DriverPrefs.getInstance().getBankAuthState() == AuthState.NORMAL)
        {
            HitchDriverCashOutActivity.start(this);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Shown on every resume; it stays up until the journal response arrives or
        // loadCashOutJournals finds no taxi type.
        showProgressDialog(getString(R.string.sending), false);
        String currencySymbol = DriverPrefs.getInstance().getTotalEarningCurrencySymbol();
        // Symbol then amount with grouping and two decimals, e.g. "$" and 1234.5 give "$1,234.50"
        // under an English default locale; a null or empty symbol prints nothing before the
        // number.
        String text = String.format("%1$s%2$,.2f", TextUtils.isEmpty(currencySymbol) ? "" : currencySymbol, DriverPrefs.getInstance().getTotalEarning());
        balanceTextView.setText(text);

        loadCashOutJournals();
    }

    @Override
    protected String getScreenName()
    {
        return "HITCH_WALLET";
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.hitch_driver_wallet_back:
            {
                onBackPressed();
                break;
            }

            // Tapping the balance behaves the same as the cash-out button.
            case R.id.hitch_driver_wallet_amount_textview:
            case R.id.hitch_driver_wallet_cash_out_button:
            {
                AnalyticsTracker.getInstance().cashoutButton();
                navigateToCashOut();
                break;
            }
        }
    }

    @Override
    protected Object createEventSubscriber()
    {
        return new WalletResponseHandler(this);
    }

    private static final class WalletResponseHandler
    {
        private final WeakReference<HitchDriverWalletActivity> activityRef;

        public WalletResponseHandler(HitchDriverWalletActivity activity)
        {
            activityRef = new WeakReference<HitchDriverWalletActivity>(activity);
        }

        @Subscribe
        public void getCashOutJournals(HitchCashOutJournalResponse res)
        {
            HitchDriverWalletActivity activity = activityRef.get();
            // The progress dialog is only dismissed for a live activity and a non-null response.
            if (activity != null && activity.isActivityAlive() && res != null)
            {
                activity.dismissProgressDialog();
                if (res.isSuccess())
                {
                    // An empty or missing list leaves the existing journals and list untouched.
                    if (res.getJournals() != null && res.getJournals().size() > 0)
                    {
                        if (activity.journals == null)
                        {
                            activity.journals = new ArrayList<>();
                        }
                        else
                        {
                            activity.journals.clear();
                        }

                        // Keep only the journal types the list knows how to show
                        for (HitchDriverWalletJournal journal : res.getJournals())
                        {
                            if ("EarnFromBooking".equals(journal.getType())
                                    || "CashOutRequest".equals(journal.getType())
                                    || "CashOutReject".equals(journal.getType())
                                    || "PayRevoke".equals(journal.getType()))
                            {
                                activity.journals.add(journal);
                            }
                        }
                        // If every entry was filtered out, the cleared list is not handed to a new
                        // adapter.
                        if (activity.journals.size() > 0)
                        {
                            activity.showJournals();
                        }
                    }
                }
                else if (res.isAuthorizationError())
                {
                    Toast.makeText(activity, activity.getString(R.string.hitch_authentication_failed), Toast.LENGTH_LONG).show();
                }
                else
                {
                    Logger.debug(TAG, "load wallet list failed");
                }
            }
        }
    }
}
