package com.zalnonia.passenger.register;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.grabbike.passenger.R;
import com.zalnonia.passenger.utils.PhoneNumberHelper;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Display a dialog to select a country by name and prefix.
 * 
 */
@SuppressLint("InflateParams")
public class CountryPickerDialog implements TextWatcher, OnClickListener, OnItemClickListener {

    /**
     * Views, context and listener are held weakly, so every get() may return null and each use
     * checks for it. Only the dialog is held strongly.
     */
    private WeakReference<ListView> listView = new WeakReference<ListView>(null);

    private WeakReference<CountryAdapter> adapter = new WeakReference<CountryAdapter>(null);

    private final AlertDialog dialog;
    
    /** Context, for resources. */
    private WeakReference<Context> context = new WeakReference<Context>(null);

    /** Listener to notify of the user selected country. */
    private WeakReference<CountrySelectedListener> listener = new WeakReference<CountrySelectedListener>(null);

    /** Text field for filtering the country list by name. */
    private WeakReference<EditText> searchField = new WeakReference<EditText>(null);

    /** Button to clear the search field. */
    private WeakReference<ImageButton> clearButton = new WeakReference<ImageButton>(null);

    @SuppressWarnings("deprecation")
    public CountryPickerDialog(LayoutInflater inflater, Context context, CountrySelectedListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = inflater.inflate(R.layout.dialog_country, null);
        ListView listView = (ListView) view.findViewById(R.id.country_list);
        CountryAdapter adapter = new CountryAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        EditText searchField = (EditText) view.findViewById(R.id.country_search);
        searchField.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // setup the clear button for the search field
        ImageButton clearButton = (ImageButton) view.findViewById(R.id.btn_cancel);
        // Hidden at start because the search field starts empty.
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(this);

        builder.setTitle(R.string.activation_cservice_select_country);
        builder.setView(view);
        this.dialog = builder.create();
        // The window resizes when the soft keyboard opens, so the list stays reachable above it.
        this.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        this.listView = new WeakReference<ListView>(listView);
        this.searchField = new WeakReference<EditText>(searchField);
        this.context = new WeakReference<Context>(context);
        this.listener = new WeakReference<CountrySelectedListener>(listener);
        this.adapter = new WeakReference<CountryAdapter>(adapter);
        this.clearButton = new WeakReference<ImageButton>(clearButton);
    }

    /**
     * Show the picker dialog.
     * 
     * @param defaultIso
     */
    public void show(String defaultIso) {

        // The text is cleared before the watcher is added, so clearing does not run a search. Each
        // show must be followed by dismiss, which removes the watcher that show adds.
        if (this.dialog != null) {
            if (this.searchField.get() != null) {
                // clear the search text field
                this.searchField.get().getEditableText().clear();
                this.searchField.get().addTextChangedListener(this);
            }

            // When the given ISO code has no match, falls back to the country in the
            // default_country_iso_code resource.
            if (!scrollToCountry(defaultIso)) {
                // select default country
                if (context.get() != null) {
                    scrollToCountry(this.context.get().getString(R.string.default_country_iso_code));
                }
            }

            dialog.show();
        }
    }

    /**
     * Hide the picker dialog.
     */
    public void dismiss() {

        // The watcher is removed before clearing, so the clear does not scroll the list.
        if (this.searchField.get() != null) {
            this.searchField.get().removeTextChangedListener(this);
            this.searchField.get().getEditableText().clear();
        }
        if (this.dialog != null) {
            this.dialog.dismiss();
        }

        if (this.clearButton.get() != null) {
            this.clearButton.get().setVisibility(View.GONE);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence,
     * int, int, int)
     */
    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int,
     * int, int)
     */
    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    @Override
    public void afterTextChanged(Editable text) {
        // Every edit jumps to the first country whose code equals the text or whose name starts
        // with it.
        this.scrollToCountry(text.toString());
        if (this.clearButton.get() != null) {
            this.clearButton.get().setVisibility((text.length() > 0) ? View.VISIBLE : View.GONE);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
     * android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Nothing here filters the adapter, so list positions equal COUNTRIES indices.
        CountryItem country = CountryAdapter.COUNTRIES.get(pos);
        if (country != null && listener.get() != null) {
            listener.get().onCountrySelected(country.getCode());
        }
        // The dialog is dismissed even when the listener has already been collected.
        dismiss();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        // Clearing runs afterTextChanged, which scrolls to the top and hides this button again.
        if (this.searchField.get() != null) {
            this.searchField.get().getEditableText().clear();
        }
    }

    /**
     * Find the country by search text and scroll to it in the list.
     * 
     * @param search
     * @return true if a country was found.
     */
    private boolean scrollToCountry(String search) {

        boolean found = false;
        CountryAdapter cadapter = this.adapter.get();
        ListView listView = this.listView.get();
        if (listView != null && cadapter != null) {
            // Empty text scrolls to the top and counts as not found.
            if (TextUtils.isEmpty(search)) {
                listView.setSelection(0);
            } else {
                int pos = cadapter.findPosition(search);
                // findPosition returns 0 both when nothing matches and when the first row matches.
                if (pos != 0) {
                    listView.setSelection(pos);
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * Get a telephone country code for an ISO country name.
     * 
     * @param isoCountryCode
     * @return the country code.
     */
    public static int getPhoneCode(String isoCountryCode) {

        // Null or empty input returns 0 without a lookup.
        int code = 0;
        if (!TextUtils.isEmpty(isoCountryCode)) {
            // Upper-cased with Locale.US so the default locale's case rules cannot alter the code,
            // e.g. "sg" becomes "SG".
            code = PhoneNumberHelper.getPhoneNumberUtil().getCountryCodeForRegion(isoCountryCode.toUpperCase(Locale.US));
        }
        return code;
    }

    /** Interface for listeners of country selections. */
    public interface CountrySelectedListener {

        /** Called when a country is selected. */
        public void onCountrySelected(String countryIsoCode);
    }

}
