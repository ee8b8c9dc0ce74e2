/*
 * Collects a delivery recipient's name, phone number and address for a Booking, in a fragment
 * shown as a dialog. show places the booking in the arguments, and onCreateView reads it (or the
 * saved-state copy), pre-fills the fields, picks a country from location, network or a default,
 * and enables confirm only when both name and phone are non-empty. A text watcher keeps the cached
 * name and phone in step with whichever field has focus. Confirm checks the phone number against
 * the country's calling code, writes all four values into the booking and dismisses. onDestroy
 * then hands the booking to the host's TaxiTypeListener, whether the dialog was confirmed or
 * cancelled.
 */
package com.zalnonia.passenger.booking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.grabbike.passenger.R;
import com.solrazo.passenger.location.LocationProvider;
import com.solrazo.passenger.model.Booking;
import com.solrazo.passenger.preferences.Logger;
import com.zalnonia.passenger.TrackedFragment;
import com.zalnonia.passenger.booking.taxitype.TaxiTypeListener;
import com.zalnonia.passenger.register.CountryPickerDialog;
import com.zalnonia.passenger.utils.PhoneNumberHelper;
import com.zalnonia.passenger.utils.TypefaceUtils;

import java.util.Locale;

/**
 * Watches its own name and phone fields and handles both buttons. The text watcher tells the two
 * fields apart by which one has focus, not by the Editable it receives.
 */
public class DeliveryDetailsDialogFragment extends TrackedFragment implements TextWatcher, View.OnClickListener {
    public static final String TAG = DeliveryDetailsDialogFragment.class.getSimpleName();

    /**
     * Key used for both the creation arguments and the saved instance state.
     */
    private static final String STATE_BOOKING = "booking";

    private TextView confirmButton;
    private EditText nameField;
    private EditText phoneNumberField;
    private TextView countryCodeView;
    private ImageView countryFlagView;
    private EditText addressField;

    private Booking booking;
    private TaxiTypeListener taxiTypeListener;
    /**
     * Trimmed copies of the name and phone text, refreshed by updateConfirmEnabled and the text
     * watcher; confirm writes these values, not the raw field text.
     */
    private String deliveryName;
    private String phoneNumber;

    /**
     * A null booking is ignored, so no dialog is created for it.
     */
    public static void show(FragmentManager fm, Booking booking) {
        if (booking != null) {
            newInstance(booking).show(fm, TAG);
        }
    }

    /**
     * The booking is passed as a Parcelable argument so the fragment can rebuild it after being
     * recreated.
     */
    private static DeliveryDetailsDialogFragment newInstance(Booking booking) {
        DeliveryDetailsDialogFragment result = new DeliveryDetailsDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable(STATE_BOOKING, booking);
        result.setArguments(args);

        return result;
    }

    /**
     * Only a host implementing TaxiTypeListener gets the booking back. With any other host,
     * confirm never applies the values and onDestroy passes nothing on.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof TaxiTypeListener) {
            taxiTypeListener = (TaxiTypeListener) activity;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Widens the dialog to the full screen width while its height wraps the content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must be called before content is set on the window, which is why the
        // title is removed here, right after the base class creates the dialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.delivery_details_dialog,
                container, false);

        confirmButton = (TextView) view.findViewById(R.id.delivery_details_confirm);
        confirmButton.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.delivery_details_cancel)).setOnClickListener(this);

        // Set the Country Code
        countryCodeView = (TextView) view.findViewById(R.id.delivery_details_country_code);
        countryFlagView = (ImageView) view.findViewById(R.id.country_flag);
        phoneNumberField = (EditText) view.findViewById(R.id.delivery_details_phone_number);
        phoneNumberField.addTextChangedListener(this);

        nameField = (EditText) view.findViewById(R.id.delivery_details_name);
        nameField.addTextChangedListener(this);

        addressField = (EditText) view.findViewById(R.id.delivery_details_address);

        ((TextInputLayout) view.findViewById(R.id.name_input)).setTypeface(TypefaceUtils.getLightItalicTypeface(getContext()));
        ((TextInputLayout) view.findViewById(R.id.address_input)).setTypeface(TypefaceUtils.getLightItalicTypeface(getContext()));

        // Saved state takes priority over the arguments, so after recreation the booking is the
        // copy saved in onSaveInstanceState.
        booking = getArguments().getParcelable(STATE_BOOKING);
        if (savedInstanceState != null) {
            booking = savedInstanceState.getParcelable(STATE_BOOKING);
        }

        if (booking == null) {
            dismiss();
        }

        // Load the name, phone number & address if there is any.
        nameField.setText(booking.getDeliveryName());
        phoneNumberField.setText(booking.getDeliveryPhoneNum());
        // An empty phone field uses the light italic typeface, matching the hint styling, and text
        // switches it to regular. afterTextChanged applies the same rule while the user types.
        phoneNumberField.setTypeface(TextUtils.isEmpty(phoneNumberField.getText()) ?
                TypefaceUtils.getLightItalicTypeface(getContext()) : TypefaceUtils.getRegularTypeface(getContext()));
        addressField.setText(booking.getDeliveryAddress());

        setupCountryCode();
        // Enable the confirm button only when name and phone number are filled
        updateConfirmEnabled();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current booking so onCreateView can restore it after the fragment is
        // recreated.
        outState.putParcelable(STATE_BOOKING, booking);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        if (isFragmentUsable()) {
            switch (view.getId()) {
                case R.id.delivery_details_cancel:
                    dismiss();
                    break;
                case R.id.delivery_details_confirm:
                    // All three conditions must hold. A failed phone check leaves the dialog open
                    // with an error on the field. The stored country code is "+" followed by the
                    // calling code, so calling code 44 is saved as "+44".
                    if (validatePhoneNumber() && booking != null && taxiTypeListener != null) {
                        String address = addressField.getText().toString().trim();

                        booking.setDeliveryName(deliveryName);
                        booking.setDeliveryPhoneNumCountryCode("+" + getCountryCallingCode());
                        booking.setDeliveryPhoneNum(phoneNumber);
                        booking.setDeliveryAddress(address);

                        dismiss();
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Runs on every destroy, including after cancel, so the listener receives the booking
        // whether or not it was edited.
        if (taxiTypeListener != null) {
            taxiTypeListener.setBooking(booking);
        }
        super.onDestroy();
    }

    @Override
    protected String getScreenName() {
        // Screen name that this fragment reports to TrackedFragment.
        return "DELIVERY";
    }

    @Override
    protected Object createTrackingToken() {
        return null;
    }

    // TextWatcher
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // When neither field has focus, as with the setText calls in onCreateView, the change is
        // ignored here; the updateConfirmEnabled call at the end of onCreateView covers that case.
        if (nameField.isFocused()) {
            deliveryName = s.toString().trim();
            updateConfirmEnabled();
        } else if (phoneNumberField.isFocused()) {
            phoneNumberField.setTypeface(
                    TextUtils.isEmpty(s) ? TypefaceUtils.getLightItalicTypeface(getContext()) : TypefaceUtils.getRegularTypeface(getContext()));
            phoneNumber = s.toString().trim();
            updateConfirmEnabled();
        }
    }

    /**
     * Re-reads both fields instead of trusting the cached strings, and trim makes whitespace-only
     * input count as empty. For example, a name of two spaces with phone "123" leaves confirm
     * disabled.
     */
    private void updateConfirmEnabled() {
        if (isFragmentUsable() && confirmButton != null
                && phoneNumberField != null && nameField != null) {
            deliveryName = nameField.getText().toString().trim();
            phoneNumber = phoneNumberField.getText().toString().trim();
            confirmButton.setEnabled(!TextUtils.isEmpty(deliveryName)
                    && !TextUtils.isEmpty(phoneNumber));
        }
    }

    /**
     * The country ISO code comes from LocationProvider first, then from the network ISO reported
     * by TelephonyManager, then from a string resource. The ISO is stored as the view's tag, which
     * getCountryCallingCode reads back; the view's text is for display only.
     */
    private void setupCountryCode() {
        if (isFragmentUsable()) {
            TelephonyManager telephonyManager = (TelephonyManager) getActivity()
                    .getSystemService(Context.TELEPHONY_SERVICE);

            String countryCode = LocationProvider.getInstance().getCountryCode();
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = telephonyManager.getNetworkCountryIso();
                if (TextUtils.isEmpty(countryCode)) {
                    // Fall back to the default country code
                    countryCode = getString(R.string.default_country_iso_code);
                }
            }

            loadCountryFlag(countryCode);

            int countryPhoneCode  = CountryPickerDialog.getPhoneCode(countryCode);
            countryCodeView.setText("+" + countryPhoneCode);
            countryCodeView.setTag(countryCode);
        }
    }

    private void loadCountryFlag(String countryIsoCode) {
        // Locale.US keeps lowercasing independent of the device locale, so "IN" becomes "flag_in"
        // even on a Turkish-locale device.
        String resName = ("flag_" + countryIsoCode).toLowerCase(Locale.US);
        try {
            // getIdentifier looks the drawable up by name at runtime and returns 0 when no
            // drawable has that name.
            int res = getResources().getIdentifier(resName, "drawable", getActivity().getPackageName());
            countryFlagView.setImageResource(res);
        } catch (Resources.NotFoundException e) {
            Logger.debug(TAG, "Resource: " + resName + " is not found");
            countryFlagView.setImageResource(R.drawable.flag_not_found);
        }
    }

    /**
     * As side effects, this sets or clears the field's error and moves focus to the field on
     * failure. It also returns false when the fragment is unusable or the field is not bound.
     */
    private boolean validatePhoneNumber() {
        boolean valid = false;
        if (isFragmentUsable() && phoneNumberField != null) {
            String mobileNumber = phoneNumberField.getText().toString().trim();

            // The check uses the calling code derived from the country tag, so the same digits can
            // pass for one country and fail for another.
            if (!TextUtils.isEmpty(mobileNumber) && PhoneNumberHelper.isPossibleNumber(getCountryCallingCode(), mobileNumber)) {
                valid = true;
                // Clear the error message, if it was set previously
                phoneNumberField.setError(null);
            } else {
                String errorMessage = getString(R.string.register_phone_missing_v3);
                phoneNumberField.setError(errorMessage);
                phoneNumberField.requestFocus();
            }
        }
        return valid;
    }

    /**
     * Returns -1 when the fragment or the country code view is unavailable. Callers in this class
     * reach it only after isFragmentUsable has passed.
     */
    private int getCountryCallingCode() {
        if (isFragmentUsable() && countryCodeView != null) {
            return CountryPickerDialog.getPhoneCode((String) countryCodeView.getTag());
        }

        return -1;
    }
}
