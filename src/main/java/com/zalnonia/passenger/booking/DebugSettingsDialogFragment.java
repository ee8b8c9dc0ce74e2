/*
 * Builds a debug dialog with six server address fields, each paired with a preset spinner, plus
 * two debug checkboxes and three utility buttons. Picking any spinner entry other than the first
 * copies that preset into its paired field, and nothing is applied until OK. OK reaches
 * saveSettings through DebugConfirmListener; it parses each non-empty field as a URL, stores it
 * through PreferenceHelper and overwrites the matching static base-URL constant, and four of the
 * six setters also reset their API endpoint. The checkboxes are read from and written back to the
 * CashlessManager and CorporateManager singletons. All view fields are bound only in
 * onCreateDialog, so saveSettings and the handlers rely on it having run first.
 */
package com.zalnonia.passenger.booking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.grabbike.passenger.R;
import com.solrazo.passenger.db.helper.BookingStore;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.poi.PlacesAPI;
import com.solrazo.passenger.poi.PlacesAPIConstant;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.rest.GrabAttentionAPIConstant;
import com.solrazo.passenger.rest.GrabHitchAPI;
import com.solrazo.passenger.rest.GrabHitchAPIConstant;
import com.solrazo.passenger.rest.GrabMoneyAPIConstant;
import com.solrazo.passenger.rest.GrabWalletAPIConstant;
import com.solrazo.passenger.rest.PassengerAPI;
import com.solrazo.passenger.rest.PassengerAPIConstant;
import com.solrazo.passenger.rest.injection.GrabWalletInjection;
import com.zalnonia.passenger.cashless.CashlessManager;
import com.zalnonia.passenger.grabbiz.CorporateManager;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The fragment is its own listener for the three buttons and all six spinners, so both handlers
 * tell their sources apart by view id rather than by listener instance.
 */
public class DebugSettingsDialogFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private EditText serverAddressField;
    private Spinner serverPresetSpinner;

    private EditText soaServerAddressField;
    private Spinner soaPresetSpinner;

    private EditText gmServerAddressField;
    private Spinner gmPresetSpinner;

    private EditText gwServerAddressField;
    private Spinner gwPresetSpinner;

    private EditText gaServerAddressField;
    private Spinner gaPresetSpinner;

    private EditText grabHitchServerAddressField;
    private Spinner grabHitchPresetSpinner;

    private CheckBox gmCashlessDebugCheckBox;
    private CheckBox gwCorporateDebugCheckBox;

    private Button clearNotesButton;
    private Button clearGrabHitchButton;
    private Button browseUserDataButton;

    /**
     * The layout is inflated with a null parent because the AlertDialog provides the container.
     * The OK and Cancel buttons go to the two small listener classes, which call back into this
     * instance.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.debug_title);

        View inflated = getActivity().getLayoutInflater().inflate(R.layout.debug_driver_dialog_fragment, null);
        builder.setView(inflated)
                .setPositiveButton(android.R.string.ok, new DebugConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, new DebugCancelListener(this));

        serverAddressField = (EditText) inflated.findViewById(R.id.debug_server_address);
        serverPresetSpinner = (Spinner) inflated.findViewById(R.id.debug_server_preset_spinner);

        soaServerAddressField = (EditText) inflated.findViewById(R.id.debug_soa_server_address);
        soaPresetSpinner = (Spinner) inflated.findViewById(R.id.debug_soa_server_preset_spinner);

        gmServerAddressField = (EditText) inflated.findViewById(R.id.debug_gm_server_address);
        gmPresetSpinner = (Spinner) inflated.findViewById(R.id.debug_gm_server_preset_spinner);

        gwServerAddressField = (EditText) inflated.findViewById(R.id.debug_gw_server_address);
        gwPresetSpinner = (Spinner) inflated.findViewById(R.id.debug_gw_server_preset_spinner);

        gaServerAddressField = (EditText) inflated.findViewById(R.id.debug_ga_server_address);
        gaPresetSpinner = (Spinner) inflated.findViewById(R.id.debug_ga_server_preset_spinner);

        grabHitchServerAddressField = (EditText) inflated.findViewById(R.id.debug_grab_hitch_server_address);
        grabHitchPresetSpinner = (Spinner) inflated.findViewById(R.id.debug_grab_hitch_server_preset_spinner);

        gmCashlessDebugCheckBox = (CheckBox) inflated.findViewById(R.id.debug_gm_cashless_debug);
        gwCorporateDebugCheckBox = (CheckBox) inflated.findViewById(R.id.debug_gw_corporate_debug);

        clearNotesButton = (Button) inflated.findViewById(R.id.btn_clear_notes_to_driver);
        clearNotesButton.setOnClickListener(this);
        
        clearGrabHitchButton = (Button) inflated.findViewById(R.id.btn_clear_grab_hitch_data_flag);
        clearGrabHitchButton.setOnClickListener(this);
        
        browseUserDataButton = (Button) inflated.findViewById(R.id.btn_browse_local_grabhitch_user_data);
        browseUserDataButton.setOnClickListener(this);

        final FragmentActivity context = getActivity();
        // Each spinner is filled from its own string-array resource. Because onItemSelected
        // ignores position 0, the first entry of every array never changes a field.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                R.array.debug_server_preset, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        serverPresetSpinner.setAdapter(adapter);
        serverPresetSpinner.setOnItemSelectedListener(this);

        ArrayAdapter<CharSequence> adapterForSoa = ArrayAdapter.createFromResource(context,
                R.array.debug_soa_server_preset, android.R.layout.simple_spinner_item);
        adapterForSoa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        soaPresetSpinner.setAdapter(adapterForSoa);
        soaPresetSpinner.setOnItemSelectedListener(this);

        ArrayAdapter<CharSequence> adapterForGm = ArrayAdapter.createFromResource(context,
                R.array.debug_gm_server_preset, android.R.layout.simple_spinner_item);
        adapterForGm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gmPresetSpinner.setAdapter(adapterForGm);
        gmPresetSpinner.setOnItemSelectedListener(this);

        ArrayAdapter<CharSequence> adapterForGw = ArrayAdapter.createFromResource(context,
                R.array.debug_gw_server_preset, android.R.layout.simple_spinner_item);
        adapterForGw.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gwPresetSpinner.setAdapter(adapterForGw);
        gwPresetSpinner.setOnItemSelectedListener(this);

        ArrayAdapter<CharSequence> adapterForGa = ArrayAdapter.createFromResource(context,
                R.array.debug_ga_server_preset, android.R.layout.simple_spinner_item);
        adapterForGa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gaPresetSpinner.setAdapter(adapterForGa);
        gaPresetSpinner.setOnItemSelectedListener(this);

        ArrayAdapter<CharSequence> adapterForGrabHitch = ArrayAdapter.createFromResource(context,
                R.array.debug_grab_hitch_server_preset, android.R.layout.simple_spinner_item);
        adapterForGrabHitch.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        grabHitchPresetSpinner.setAdapter(adapterForGrabHitch);
        grabHitchPresetSpinner.setOnItemSelectedListener(this);

        // The hints show the base address currently held in each static constant. An empty field
        // therefore means "keep this value", since every setter ignores empty input.
        serverAddressField.setHint(PassengerAPIConstant.API_URL_BASE);
        soaServerAddressField.setHint(PlacesAPIConstant.SOLRAZO_PLACES_URL_BASE);
        gmServerAddressField.setHint(GrabMoneyAPIConstant.API_URL_BASE);
        gwServerAddressField.setHint(GrabWalletAPIConstant.API_URL_BASE);
        grabHitchServerAddressField.setHint(GrabHitchAPIConstant.API_URL_BASE);
        gaServerAddressField.setHint(GrabAttentionAPIConstant.API_URL_BASE);

        // The checkboxes start from the managers' current state, so pressing OK without touching
        // them writes the same values back.
        gmCashlessDebugCheckBox.setChecked(CashlessManager.getInstance().getDebug());
        gwCorporateDebugCheckBox.setChecked(CorporateManager.getInstance().isConcurEnabled());

        return builder.create();
    }

    /**
     * save changes from debug dialog
     */
    protected void saveSettings() {
        // Each setter runs on its own. A malformed address in one field is dropped silently while
        // the other fields are still applied, and the checkbox flags are saved regardless.
        setPassengerUrl(serverAddressField.getText().toString());
        setPlacesUrl(soaServerAddressField.getText().toString());

        // Save GrabMoney backend address
        String gmUrl = gmServerAddressField.getText().toString();
        setGrabMoneyUrl(gmUrl);
        
        // Save GrabWallet backend address
        String gwUrl = gwServerAddressField.getText().toString();
        setGrabWalletUrl(gwUrl);
        
        // Save GrabAttention backend address
        String gaUrl = gaServerAddressField.getText().toString();
        setGrabAttentionUrl(gaUrl);
        
        // Save Grab Hitch backend address
        String grabHitchUrl = grabHitchServerAddressField.getText().toString();
        setGrabHitchUrl(grabHitchUrl);

        // Save cashless and corporate debug flags
        CashlessManager.getInstance().setDebug(gmCashlessDebugCheckBox.isChecked());
        CorporateManager.getInstance().setConcurEnabled(gwCorporateDebugCheckBox.isChecked());

        // The toast is shown after every save, even when no field changed or every address was
        // rejected.
        Toast.makeText(getActivity(), R.string.debug_restart_tip, Toast.LENGTH_SHORT).show();
    }

    /**
     * Empty input keeps the current address. Text with no scheme prefix makes the URL constructor
     * throw MalformedURLException, which leaves both the preference and the constant untouched. On
     * success the value is persisted for later launches and also written to the static constant,
     * so the running process uses it at once.
     */
    private void setPassengerUrl(String apiUrl) {
        if (!TextUtils.isEmpty(apiUrl)) {
            try {
                // Parsing happens before anything is written, so a rejected value reaches neither
                // the preference nor the constant and the two stay in step.
                URL url = new URL(apiUrl);
                PreferenceHelper.setDebugServer(getActivity(), url.toString());
                // The constant is written before the endpoint reset below, so a reset that reads
                // the constant picks up the new base.
                PassengerAPIConstant.API_URL_BASE = url.toString();

                // reset api endpoint
                PassengerAPI.resetEndpointDebug();

            } catch (MalformedURLException e) {
                // skip changing address
            }
        }
    }

    /**
     * Follows the same flow as setPassengerUrl, but writes the places preference and constant and
     * resets PlacesAPI.
     */
    private void setPlacesUrl(String soaUrl) {
        if (!TextUtils.isEmpty(soaUrl)) {
            try {
                URL url = new URL(soaUrl);
                PreferenceHelper.setDebugSoaServer(getActivity(), url.toString());
                PlacesAPIConstant.SOLRAZO_PLACES_URL_BASE = url.toString();

                // reset api endpoint
                PlacesAPI.resetEndpointDebug();

            } catch (MalformedURLException e) {
                // skip changing address
            }
        }
    }
    
    /**
     * Unlike the passenger, places, wallet and hitch setters, this one resets no endpoint; only
     * the preference and the static constant change.
     */
    private void setGrabMoneyUrl(String baseUrl) {
        if (!TextUtils.isEmpty(baseUrl)) {
            try {
                URL url = new URL(baseUrl);
                PreferenceHelper.setDebugGmServer(getActivity(), url.toString());
                GrabMoneyAPIConstant.API_URL_BASE = url.toString();

            } catch (MalformedURLException e) {
                // skip changing address
            }
        }
    }
    
    /**
     * The reset here goes through the object returned by GrabWalletInjection.getAPI() instead of a
     * static reset method like the other setters use.
     */
    private void setGrabWalletUrl(String baseUrl) {
        if (!TextUtils.isEmpty(baseUrl)) {
            try {
                URL url = new URL(baseUrl);
                PreferenceHelper.setDebugGwServer(getActivity(), url.toString());
                GrabWalletAPIConstant.API_URL_BASE = url.toString();

                // reset api endpoint
                GrabWalletInjection.getAPI().resetEndpointDebug();

            } catch (MalformedURLException e) {
                // skip changing address
            }
        }
    }
    
    /**
     * Like setGrabMoneyUrl, this updates only the preference and the static constant and triggers
     * no endpoint reset.
     */
    private void setGrabAttentionUrl(String baseUrl) {
        if (!TextUtils.isEmpty(baseUrl)) {
            try {
                URL url = new URL(baseUrl);
                PreferenceHelper.setDebugGaServer(getActivity(), url.toString());
                GrabAttentionAPIConstant.API_URL_BASE = url.toString();

            } catch (MalformedURLException e) {
                // skip changing address
            }
        }
    }
    
    /**
     * Follows the same parse, persist, assign and reset sequence as setPassengerUrl, using the
     * hitch preference, constant and GrabHitchAPI.
     */
    private void setGrabHitchUrl(String baseUrl) {
        if (!TextUtils.isEmpty(baseUrl)) {
            try {
                URL url = new URL(baseUrl);
                PreferenceHelper.setDebugGrabHitchServer(getActivity(), url.toString());
                GrabHitchAPIConstant.API_URL_BASE = url.toString();
                
                GrabHitchAPI.resetEndpointDebug();

            } catch (MalformedURLException e) {
                // skip changing address
            }
        }
    }

    /**
     * Sends a preset choice to the field paired with the spinner that fired. Skipping position 0
     * also covers the selection a spinner reports when it is first laid out, so opening the dialog
     * never fills any field. For example, picking position 2 on the soa spinner copies that array
     * item into soaServerAddressField, and the user must still press OK for it to take effect.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        final int spinnerId = adapterView.getId();
        final Object object = adapterView.getItemAtPosition(i);
        // Items are cast to String only after the instanceof check, so an item that is some other
        // CharSequence, such as styled text from the array resource, is ignored.
        if (i != 0 && object != null && object instanceof String) {
            String item = (String) object;
            if (spinnerId == R.id.debug_server_preset_spinner) {
                // The null checks guard against a selection callback arriving before
                // onCreateDialog has bound the fields.
                if (serverAddressField != null) {
                    serverAddressField.setText(item);
                    // Focus moves to the filled field so the copied preset can be edited straight
                    // away before saving.
                    serverAddressField.requestFocus();
                }
            } else if (spinnerId == R.id.debug_soa_server_preset_spinner) {
                if (soaServerAddressField != null) {
                    soaServerAddressField.setText(item);
                    soaServerAddressField.requestFocus();
                }
            } else if (spinnerId == R.id.debug_gm_server_preset_spinner) {
                if (gmServerAddressField != null) {
                    gmServerAddressField.setText(item);
                    gmServerAddressField.requestFocus();
                }
            } else if (spinnerId == R.id.debug_gw_server_preset_spinner) {
                if (gwServerAddressField != null) {
                    gwServerAddressField.setText(item);
                    gwServerAddressField.requestFocus();
                }
            } else if (spinnerId == R.id.debug_ga_server_preset_spinner) {
                if (gaServerAddressField != null) {
                    gaServerAddressField.setText(item);
                    gaServerAddressField.requestFocus();
                }
            } else if (spinnerId == R.id.debug_grab_hitch_server_preset_spinner) {
                if (grabHitchServerAddressField != null) {
                    grabHitchServerAddressField.setText(item);
                    grabHitchServerAddressField.requestFocus();
                }
            }
        }
    }

    /**
     * With no selection there is nothing to copy, so every field keeps its text.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Handles the three utility buttons. It does nothing once the fragment is detached, because
     * each action needs the Activity as a context.
     */
    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        if (activity != null) {
            final int viewId = v.getId();

            if (viewId == R.id.btn_clear_notes_to_driver) {
                // Clear saved notes to driver
                PreferenceHelper.clearNotesHistory(activity);
            } else if (viewId == R.id.btn_clear_grab_hitch_data_flag) {
                // Clear Grab Hitch data flag
                UserPrefs.getInstance().clear();
                // Clears the user prefs singleton and deletes the driver pref files straight away,
                // without asking for confirmation.
                DriverPrefs.getInstance().deleteDriverPrefFiles(activity);
            } else if (viewId == R.id.btn_browse_local_grabhitch_user_data) {
                // Share the locally stored Grab Hitch data as plain text
                final String userData = UserPrefs.getInstance().readPrefsFile(activity);

                // When no taxi type is stored in BookingStore, an empty id is passed when reading
                // the driver prefs file.
                final TaxiType taxiType = BookingStore.getTaxiType();
                final String driverData = DriverPrefs.getInstance().readPrefsFile(activity, taxiType == null ? "" : taxiType.getId());

                // Empty parts are skipped and the user and driver texts are joined with no
                // separator. If both are empty, an empty text is still shared.
                final StringBuilder sb = new StringBuilder();
                if(!TextUtils.isEmpty(userData)) {
                    sb.append(userData);
                }

                if(!TextUtils.isEmpty(driverData)) {
                    sb.append(driverData);
                }

                // An implicit ACTION_SEND intent with the text/plain type lets the user pick any
                // installed app that accepts shared text.
                final Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                sendIntent.setType("text/plain");
                activity.startActivity(sendIntent);
            }
        }
    }
}
