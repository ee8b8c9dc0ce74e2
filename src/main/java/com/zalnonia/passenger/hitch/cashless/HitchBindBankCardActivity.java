/*
 * Lets a driver enter a bank, an account name and a card number and submit them for bank
 * authorisation. onCreate builds the bank spinner from country-specific name and id arrays and
 * fills the fields from stored preferences. Any saved instance state then overrides those values.
 * Submitting sends the chosen bank id and both fields through one of two API calls, depending on
 * country. BankResponseHandler receives the answer as an event; on success it stores the bank name
 * and requests user info, and that second answer decides whether the screen moves on to cash-out
 * or simply closes.
 */
package com.zalnonia.passenger.hitch.cashless;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.grabbike.passenger.R;
import com.solrazo.geopip4j.model.CountryEnum;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.db.helper.BookingStore;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.rest.GrabHitchAPI;
import com.solrazo.passenger.rest.model.hitch.HitchBankAuthResponse;
import com.solrazo.passenger.rest.model.hitch.HitchUserInfoResponse;
import com.zalnonia.passenger.BaseActivity;
import com.zalnonia.passenger.hitch.util.ArrayIndex;
import com.zalnonia.passenger.utils.UiUtils;

import java.lang.ref.WeakReference;

public class HitchBindBankCardActivity extends BaseActivity implements View.OnClickListener {

    private EditText accountNameEdit;
    private EditText cardNumberEdit;
    private Spinner bankSpinner;
    /**
     * Parallel arrays: the spinner shows bankNames, and its selected position is used to look up
     * the id in bankIds. Both must therefore have the same order and length.
     */
    private String[] bankNames;
    private String[] bankIds;

    /**
     * Opens this screen from the given activity with no extras; the form fills itself from
     * preferences.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, HitchBindBankCardActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hitch_bind_bank_card);
        setupToolbar();

        TextView maskView = (TextView) findViewById(R.id.hitch_bind_bank_card_mask_textview);
        bankSpinner = (Spinner) findViewById(R.id.hitch_banking_bank_name_spinner);
        accountNameEdit = (EditText) findViewById(R.id.hitch_banking_bank_account_edittext);
        // The account name is forced to upper case and has dashes removed as it is typed or
        // pasted.
        accountNameEdit.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new DashStrippingFilter() });
        cardNumberEdit = (EditText) findViewById(R.id.hitch_banking_bank_number_edittext);

        findViewById(R.id.hitch_bind_bank_card_submit_button).setOnClickListener(this);

        // This call must come before the adapter is built, because it fills bankNames and bankIds.
        loadBankLists();

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.item_hitch_spinner_checked_text, bankNames);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        /** Widen the drop-down to the screen width minus margins on Jelly Bean and later */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            bankSpinner.setDropDownHorizontalOffset(0);
            bankSpinner.setDropDownWidth(getResources().getDisplayMetrics().widthPixels - UiUtils.dpToPx(2 * 20, getResources().getDisplayMetrics()));
        }

        bankSpinner.setAdapter(spinnerAdapter);

        // Stored preferences are applied first, so the saved instance state handled below can
        // overwrite them after a rotation.
        restoreSavedBankInfo();

        DriverPrefs.AuthState authState = DriverPrefs.getInstance().getBankAuthState();
        // The mask over the form is hidden only when no authorisation exists. Otherwise it labels
        // the state as normal or pending.
        if (authState == DriverPrefs.AuthState.NONE) {
            maskView.setVisibility(View.GONE);
        } else {
            maskView.setVisibility(View.VISIBLE);
            maskView.setText(authState == DriverPrefs.AuthState.NORMAL ?
                    getString(R.string.hitch_normal) : getString(R.string.hitch_pending));
        }
        // An alpha of 180 out of 255 keeps the mask background about 70 percent opaque, so the
        // form stays faintly visible.
        maskView.getBackground().setAlpha(180);

        if(savedInstanceState != null) {
            if(savedInstanceState.containsKey("bank_id")) {
                // Saved state stores the bank id, so it is looked up in bankIds and the result is
                // clamped into the spinner's range. With five banks, a negative result selects 0
                // and 7 would become 4.
                int index = ArrayIndex.indexOf(savedInstanceState.getString("bank_id",""),bankIds);
                int length = bankNames.length;

                if( index < 0 )  {
                    index = 0;
                }
                else if( index > length - 1) {
                    index = length - 1;
                }
                bankSpinner.setSelection(index);
            }
            if(savedInstanceState.containsKey("bank_account")) {
                accountNameEdit.setText(savedInstanceState.getString("bank_account",""));
            }

            if(savedInstanceState.containsKey("bank_number")) {
                cardNumberEdit.setText(savedInstanceState.getString("bank_number", ""));
            }
        }

    }

    private void loadBankLists() {
        // Malaysia has its own bank list, and the five other countries listed share a second list.
        CountryEnum ce = DriverPrefs.getInstance().getCountry();
        switch (ce) {
            case MALAYSIA:
                bankNames = getResources().getStringArray(R.array.bank_name_my);
                bankIds = getResources().getStringArray(R.array.bank_id_my);
                break;
            case SINGAPORE:
            case PHILIPPINES:
            case VIETNAM:
            case INDONESIA:
            case THAILAND:
                bankNames = getResources().getStringArray(R.array.bank_name_sg);
                bankIds = getResources().getStringArray(R.array.bank_id_sg);
                break;
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.hitch_bind_bank_card_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setTitle(getString(R.string.hitch_bind_bank_card));
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        // The bank is saved by id, while preferences hold it by name. Empty text fields are not
        // saved, so the preference values restored in onCreate stay in place.
        outState.putString("bank_id",bankIds[bankSpinner.getSelectedItemPosition()]);

        if(!TextUtils.isEmpty(accountNameEdit.getText().toString())) {
            outState.putString("bank_account", accountNameEdit.getText().toString());
        }

        if(!TextUtils.isEmpty(cardNumberEdit.getText().toString())) {
            outState.putString("bank_number", cardNumberEdit.getText().toString());
        }

        super.onSaveInstanceState(outState);
    }

    private void restoreSavedBankInfo() {
        String bankName = DriverPrefs.getInstance().getBankName();
        if (!TextUtils.isEmpty(bankName)) {
            // Preferences keep the bank's display name, so the match is made against bankNames and
            // clamped the same way as the saved-state id.
            int index = ArrayIndex.indexOf(bankName, bankNames);
            int length = bankNames.length;

            if( index < 0 )  {
                index = 0;
            }
            else if( index > length - 1) {
                index = length - 1;
            }
            bankSpinner.setSelection(index);
        }

        String accountName = DriverPrefs.getInstance().getBankAccount();
        if (!TextUtils.isEmpty(accountName)) {
            accountNameEdit.setText(accountName);
        }

        String bankNumber = DriverPrefs.getInstance().getBankNumber();
        if (!TextUtils.isEmpty(bankNumber)) {
            cardNumberEdit.setText(bankNumber);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive after the activity is no longer alive are dropped before any
        // analytics event or request.
        if (!isActivityAlive()) {
            return;
        }
        switch (view.getId()) {
            case R.id.hitch_bind_bank_card_submit_button:
                AnalyticsTracker.getInstance().bankingOkButton();
                submitBankAuth();
                break;
        }
    }

    private boolean validateInput() {
        // Only emptiness is checked; the field contents are sent as they appear after the input
        // filters.
        boolean isValid = !TextUtils.isEmpty(accountNameEdit.getText().toString())
                && !TextUtils.isEmpty(cardNumberEdit.getText().toString());

        if (!isValid) {
            Toast.makeText(this, getString(R.string.hitch_input_incomplete), Toast.LENGTH_SHORT).show();
        }
        return isValid;
    }

    private void submitBankAuth() {
        TaxiType taxiType = BookingStore.getTaxiType();
        // Without both fields or a stored taxi type, nothing is sent and no progress dialog
        // appears.
        if (!validateInput() || taxiType == null) {
            return;
        }
        // The dialog stays up until a response handler dismisses it.
        showProgressDialog(getString(R.string.sending), false);
        CountryEnum ce = DriverPrefs.getInstance().getCountry();
        // Malaysia uses applyBankAuth and the other listed countries use bankAuth. Both take the
        // same taxi type id, bank id, account name and card number.
        switch (ce) {
            case MALAYSIA:
                GrabHitchAPI.getInstance().applyBankAuth(taxiType.getId(), bankIds[bankSpinner.getSelectedItemPosition()],
                        accountNameEdit.getText().toString(), cardNumberEdit.getText().toString());
                break;
            case SINGAPORE:
            case PHILIPPINES:
            case VIETNAM:
            case INDONESIA:
            case THAILAND:
                GrabHitchAPI.getInstance().bankAuth(taxiType.getId(), bankIds[bankSpinner.getSelectedItemPosition()],
                        accountNameEdit.getText().toString(), cardNumberEdit.getText().toString());
                break;
        }

    }

    /**
     * getHitchUserInfo handles its response and closes the progress dialog opened at submit.
     */
    private void fetchUserInfo() {
        TaxiType taxiType = BookingStore.getTaxiType();
        if (taxiType != null) {
            GrabHitchAPI.getInstance().getUserInfo(taxiType.getId());
        }
    }

    @Override
    protected void onStart() {
        AnalyticsTracker.getInstance().stopReview();
        super.onStart();
    }

    @Override
    protected void onStop() {
        AnalyticsTracker.getInstance().reviewEvent();
        super.onStop();
    }

    @Override
    protected String getScreenName() {
        return "HITCH_BANKING";
    }

    @Override
    protected Object createEventSubscriber() {
        // The returned handler receives API responses through its Otto @Subscribe methods.
        return new BankResponseHandler(this);
    }

    /**
     * Holds the activity only weakly, so a late response can't keep a destroyed activity in
     * memory. Each handler first checks that the reference is still set and the activity alive.
     */
    private static final class BankResponseHandler  {
        private final WeakReference<HitchBindBankCardActivity> activityRef;

        public BankResponseHandler(HitchBindBankCardActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Subscribe
        public void bankAuth(HitchBankAuthResponse response) {
            HitchBindBankCardActivity activity = activityRef.get();
            if(activity == null || !activity.isActivityAlive() || response == null) {
                return;
            }
            // Success keeps the progress dialog up and chains into the user info request. The
            // spinner's current label is stored as the bank name.
            if (response.isSuccess()) {
                DriverPrefs.getInstance().setBankName(activity.bankSpinner.getSelectedItem().toString());
                activity.fetchUserInfo();
            } else {
                activity.dismissProgressDialog();
                // Authorisation errors get a long toast with their own message; every other
                // failure gets a short generic one.
                if (response.isAuthorizationError()) {
                    Toast.makeText(activity, activity.getString(R.string.hitch_authentication_failed), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.hitch_bank_auth_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Subscribe
        public void getHitchUserInfo(HitchUserInfoResponse response) {
            HitchBindBankCardActivity activity = activityRef.get();
            if(activity == null || !activity.isActivityAlive() || response == null) {
                return;
            }
            activity.dismissProgressDialog();
            if (response.isSuccess()) {
                Toast.makeText(activity, activity.getString(R.string.hitch_bank_auth_success), Toast.LENGTH_SHORT).show();
                // After a successful refresh, a NORMAL bank state moves straight to cash-out and
                // finishes this screen. Any other state simply goes back.
                if (DriverPrefs.AuthState.NORMAL == DriverPrefs.getInstance().getBankAuthState()) {
                    HitchDriverCashOutActivity.start(activity);
                    activity.finish();
                } else {
                    activity.onBackPressed();
                }
            } else {
                // A failed refresh always leaves the screen, with a long toast only for
                // authorisation errors.
                if (response.isAuthorizationError()) {
                    Toast.makeText(activity, activity.getString(R.string.hitch_authentication_failed), Toast.LENGTH_LONG).show();
                }
                activity.onBackPressed();
            }
        }
    }

    /**
     * Removes every '-' from the inserted text. Returning null accepts the input unchanged, so a
     * copy is built only when a dash is found. For example, "12-34-5" becomes "12345", and Spanned
     * input keeps its spans.
     */
    private static class DashStrippingFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (source.charAt(i) == '-') {
                    char[] v = new char[end - start];
                    TextUtils.getChars(source, start, end, v, 0);
                    String s = new String(v).replace("-", "");
                    if (source instanceof Spanned) {
                        SpannableStringBuilder filtered = new SpannableStringBuilder(source, start, end);
                        // Deleting from the end backwards keeps the indices of the characters
                        // still to be checked unchanged.
                        for (int j = filtered.length() - 1; j >= 0; j--) {
                            if (filtered.charAt(j) == '-') {
                                filtered.delete(j, j + 1);
                            }
                        }
                        return filtered;
                    } else {
                        return s;
                    }
                }
            }
            return null;
        }
    }

}
