/*
 * Collects a hitch driver's vehicle details (photo, make, fuel type, model, plate number and an
 * optional referral code) and submits them for vehicle authorisation. onCreateView fills the form
 * through restoreInputs, using the values kept in DriverPrefs or, when there is one, the saved
 * instance state. The photo arrives through the overridden onImageSelected. The done button runs
 * submitVehicleAuth, which validates the form, stamps a new requestId, shows the loading overlay
 * and calls the API. The result comes back as a bus event to VehicleAuthCallback, which acts only
 * while its requestId still matches the fragment's, then either advances the sign-up activity or
 * re-enables the button.
 */
package com.zalnonia.passenger.hitch.register.sg;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.grabbike.passenger.R;
import com.solrazo.passenger.db.helper.BookingStore;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.rest.GrabHitchAPI;
import com.solrazo.passenger.rest.model.hitch.HitchVehicleAuthResponse;
import com.solrazo.passenger.prefs.DriverPrefs;
import com.zalnonia.passenger.hitch.register.PhotoPickerFragment;
import com.zalnonia.passenger.hitch.util.ArrayIndex;

import java.io.File;
import java.lang.ref.WeakReference;

public class HitchVehicleRegisterFragment extends PhotoPickerFragment implements View.OnClickListener {

    private static final String LOG_TAG = HitchVehicleRegisterFragment.class.getSimpleName();

    private EditText plateNumberEditText;
    private EditText modeEditText;
    private EditText referralCodeEditText;
    private ImageView vehicleImageView;

    private Button doneButton;

    private ImageView loadingImageView;
    private LinearLayout loadingLayout;
    private AnimationDrawable loadingAnimation;

    private Spinner makeSpinner;
    private Spinner petrolSpinner;

    /**
     * Spinner contents loaded from string-array resources in onCreateView. Spinner positions index
     * directly into these arrays when state is saved and when the form is submitted.
     */
    private String[] makes;
    private String[] petrolTypes;

    /**
     * Path of the chosen vehicle photo. It is assigned only after File.exists() has confirmed the
     * file, either in restoreInputs or in onImageSelected. It is sent as is on submit and saved
     * across recreation.
     */
    private String vehicleFilePath;

    /**
     * Stamp of the current submission, taken from the clock. Each submit and each resetRequest
     * replaces it, and VehicleAuthCallback drops any response whose id differs. Example: a submit
     * at 1000 sends id 1000 and a resetRequest at 1500 stores 1500, so the later response carrying
     * 1000 is ignored.
     */
    private long requestId = System.currentTimeMillis();

    public static HitchVehicleRegisterFragment newInstance() {
        return new HitchVehicleRegisterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_hitch_vehicle, container, false);

        vehicleImageView = (ImageView) rootView.findViewById(R.id.hitch_vehicle_imageview);
        plateNumberEditText = (EditText) rootView.findViewById(R.id.hitch_vehicle_plate_number_editext);
        modeEditText = (EditText) rootView.findViewById(R.id.hitch_vehicle_mode_editext);
        referralCodeEditText = (EditText) rootView.findViewById(R.id.hitch_referral_code_edittext);

        makeSpinner = (Spinner) rootView.findViewById(R.id.hitch_vehicle_make_spinner);
        petrolSpinner = (Spinner) rootView.findViewById(R.id.hitch_vehicle_petrol_spinner);

        doneButton = (Button) rootView.findViewById(R.id.hitch_vehicle_done_button);

        loadingImageView = (ImageView) rootView.findViewById(R.id.hitch_vehicle_loading_view);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.hitch_vehicle_loading_layout);
        // The loading image's background is cast to a frame AnimationDrawable, which showLoading
        // and hideLoading start and stop.
        loadingAnimation = (AnimationDrawable) loadingImageView.getBackground();
        // Drawable alpha runs from 0 to 255, so 220 makes the overlay background about 86% opaque.
        loadingLayout.getBackground().setAlpha(220);

        // The done button and the photo area both route to onClick, which tells them apart by view
        // id.
        doneButton.setOnClickListener(this);

        rootView.findViewById(R.id.hitch_vehicle_image_layout).setOnClickListener(this);

        // All caps for plate number
        plateNumberEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // Prepare spinners
        makes = getResources().getStringArray(R.array.make);
        petrolTypes = getResources().getStringArray(R.array.petrol);

        // Each spinner uses a custom item layout for its closed view and the platform dropdown
        // layout for its open list.
        ArrayAdapter<String> carMakeAdapter = new ArrayAdapter<>(getContext(), R.layout.item_hitch_spinner_checked_text, makes);
        carMakeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        makeSpinner.setAdapter(carMakeAdapter);

        ArrayAdapter<String> petrolAdapter = new ArrayAdapter<>(getContext(), R.layout.item_hitch_spinner_checked_text, petrolTypes);
        petrolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        petrolSpinner.setAdapter(petrolAdapter);

        // On a fresh start, the values persisted in DriverPrefs prefill the form.
        String vehicleMake = DriverPrefs.getInstance().getVehicleMake();
        String vehiclePetrol = DriverPrefs.getInstance().getVehiclePetrol();
        String vehicleAvatarPath = DriverPrefs.getInstance().getVehicleAvatar();
        String plateNumber = DriverPrefs.getInstance().getVehiclePlateNumber();
        String referralCode = DriverPrefs.getInstance().getReferralCode();
        String model = DriverPrefs.getInstance().getVehicleModel();

        // Saved state takes precedence over the stored values
        if (savedInstanceState != null) {
            // Once a saved bundle exists, every field comes from it. Keys that onSaveInstanceState
            // left out because the field was empty read back as empty, so the DriverPrefs value
            // for that field is not used.
            vehicleMake = savedInstanceState.getString("make", "");
            vehiclePetrol = savedInstanceState.getString("petrol", "");
            vehicleAvatarPath = savedInstanceState.getString("vehicle_file_path", "");
            plateNumber = savedInstanceState.getString("plate_number", "");
            referralCode = savedInstanceState.getString("referral_code", "");
            model = savedInstanceState.getString("mode", "");
        }

        restoreInputs(vehicleMake, vehiclePetrol, vehicleAvatarPath, plateNumber, referralCode, model);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Make and fuel type are saved as item text rather than position, and restoreInputs
            // maps the text back to a position.
            outState.putString("make", makes[makeSpinner.getSelectedItemPosition()]);
            outState.putString("petrol", petrolTypes[petrolSpinner.getSelectedItemPosition()]);

            // Text fields and the photo path are written only when non-empty. Restoring treats a
            // missing key as empty and leaves that control as inflated.
            if (!TextUtils.isEmpty(modeEditText.getText().toString())) {
                outState.putString("mode", modeEditText.getText().toString());
            }

            if (!TextUtils.isEmpty(plateNumberEditText.getText().toString())) {
                outState.putString("plate_number", plateNumberEditText.getText().toString());
            }

            if (!TextUtils.isEmpty(referralCodeEditText.getText().toString())) {
                outState.putString("referral_code", referralCodeEditText.getText().toString());
            }

            if (!TextUtils.isEmpty(vehicleFilePath)) {
                outState.putString("vehicle_file_path", vehicleFilePath);
            }
        }
    }

    /**
     * Applies one set of values to the form, and an empty value leaves its control untouched. Make
     * and fuel type are looked up by text in the arrays, and any index outside the array, such as
     * a negative one, leaves the spinner on its default. The photo is shown and remembered only if
     * the file still exists, so a deleted file leaves vehicleFilePath unset and validation will
     * ask for a new photo.
     */
    private void restoreInputs(String vehicleMake, String vehiclePetrol, String vehicleAvatarPath,
                               String plateNumber, String referralCode, String model) {

        // Select make, petrol spinners
        if (!TextUtils.isEmpty(vehicleMake)) {
            int makeIndex = ArrayIndex.indexOf(vehicleMake, makes);

            if (makeIndex >= 0 && makeIndex < makes.length) {
                makeSpinner.setSelection(makeIndex);
            }
        }

        if (!TextUtils.isEmpty(vehiclePetrol)) {
            int petrolIndex = ArrayIndex.indexOf(vehiclePetrol, petrolTypes);

            if (petrolIndex >= 0 && petrolIndex < petrolTypes.length) {
                petrolSpinner.setSelection(petrolIndex);
            }
        }

        // Set image
        if (!TextUtils.isEmpty(vehicleAvatarPath) &&
                new File(vehicleAvatarPath).exists()) {

            vehicleFilePath = vehicleAvatarPath;

            Picasso.with(getContext())
                       .load(new File(vehicleFilePath))
                       .into(vehicleImageView);
        }

        if (!TextUtils.isEmpty(plateNumber)) {
            // Uppercased to match the AllCaps filter that applies to typed input.
            plateNumberEditText.setText(plateNumber.toUpperCase());
        }

        if (!TextUtils.isEmpty(referralCode)) {
            referralCodeEditText.setText(referralCode);
        }

        if (!TextUtils.isEmpty(model)) {
            modeEditText.setText(model);
        }
    }

    @Override
    public void onClick(View v) {
        if (!isFragmentActive()) {
            return;
        }

        switch (v.getId()) {
            case R.id.hitch_vehicle_image_layout:
                showPhotoSelectDialog();
                break;

            case R.id.hitch_vehicle_done_button:
                submitVehicleAuth();
                break;
        }
    }

    /**
     * Checks, in order, that the photo file exists, that the model field is filled and that the
     * plate field is filled. The first failure shows the same incomplete-input toast and returns
     * false. Referral code, make and fuel type are not checked, so a blank referral code is
     * submitted as empty text.
     */
    private boolean isInputValid() {
        boolean isInputValid = false;

        // Check avatar valid or empty
        if (TextUtils.isEmpty(vehicleFilePath) ||
                !new File(vehicleFilePath).exists()) {

            isInputValid = false;
            Toast.makeText(getContext(), getString(R.string.hitch_input_incomplete), Toast.LENGTH_SHORT).show();

        } else if (TextUtils.isEmpty(modeEditText.getText().toString())) {

            isInputValid = false;
            Toast.makeText(getContext(), getString(R.string.hitch_input_incomplete), Toast.LENGTH_SHORT).show();

        } else if (TextUtils.isEmpty(plateNumberEditText.getText().toString())) {

            isInputValid = false;
            Toast.makeText(getContext(), getString(R.string.hitch_input_incomplete), Toast.LENGTH_SHORT).show();

        } else {
            isInputValid = true;
        }

        return isInputValid;
    }


    //region Loading
    protected boolean isLoading() {
        return loadingLayout.getVisibility() == View.VISIBLE;
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);

        if (loadingAnimation != null) {
            loadingAnimation.start();
        }
    }

    private void hideLoading() {
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }

        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Abandons an in-flight submission: it hides the overlay, takes a fresh requestId so that
     * VehicleAuthCallback discards the pending response, and re-enables the done button. Does
     * nothing when no submission is loading.
     */
    protected void resetRequest() {
        if (isLoading()) {
            hideLoading();
            requestId = System.currentTimeMillis();
            doneButton.setEnabled(true);
        }
    }
    //endregion


    @Override
    protected void onImageSelected(String filePath) {
        // Empty paths and missing files are ignored, keeping any earlier photo. An accepted path
        // goes into DriverPrefs immediately, before any submit, so a later fresh start shows it
        // again.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        File file = new File(filePath);

        if (file.exists()) {
            // Remember the vehicle photo path
            DriverPrefs.getInstance().setVehicleAvatar(filePath);

            vehicleFilePath = filePath;

            Picasso.with(getContext())
                       .load(file)
                       .into(vehicleImageView);
        }
    }

    private void submitVehicleAuth() {
        // Proceeds only when validation passes and a taxi type is stored. A missing taxi type
        // returns silently, with no message.
        if (!isInputValid()) {
            return;
        }

        TaxiType taxiType = BookingStore.getTaxiType();
        if (taxiType == null) {
            return;
        }

        // A new id is taken before the call so the response can be matched to it. Disabling the
        // button and showing the overlay block a second submit until the callback or resetRequest
        // restores them.
        requestId = System.currentTimeMillis();
        doneButton.setEnabled(false);
        showLoading();

        // Make and fuel type are sent as the selected item text, and the referral code may be
        // empty.
        GrabHitchAPI.getInstance().vehicleAuth(requestId,
                                               taxiType.getId(),
                                               vehicleFilePath,
                                               makes[makeSpinner.getSelectedItemPosition()],
                                               modeEditText.getText().toString(),
                                               referralCodeEditText.getText().toString(),
                                               petrolTypes[petrolSpinner.getSelectedItemPosition()],
                                               plateNumberEditText.getText().toString());
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected Object createEventSubscriber() {
        // The subscriber holds the fragment through a WeakReference, so it does not by itself keep
        // the fragment alive.
        return new VehicleAuthCallback(this);
    }

    /**
     * Receives HitchVehicleAuthResponse events and applies them only while the fragment still
     * exists and is active.
     */
    private static final class VehicleAuthCallback {
        private final WeakReference<HitchVehicleRegisterFragment> fragmentRef;

        public VehicleAuthCallback(final HitchVehicleRegisterFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Subscribe
        public void vehicleAuth(HitchVehicleAuthResponse response) {
            HitchVehicleRegisterFragment fragment = fragmentRef.get();

            if (fragment == null || !fragment.isFragmentActive() || response == null) {
                return;
            }

            // Responses to an older submission, or ones arriving after resetRequest, carry a
            // different id and are dropped without touching the UI.
            if (fragment.requestId != response.getRequestId()) {
                Logger.debug(LOG_TAG, "requestId changed, response of old request, should ignore.");
                return;
            }

            // On success the done button stays disabled, and navigation moves on only when the
            // host is HitchSignUpActivity. Otherwise the screen remains with its overlay hidden.
            fragment.hideLoading();

            if (response.isSuccess()) {
                if (fragment.getActivity() != null && fragment.getActivity() instanceof HitchSignUpActivity) {
                    ((HitchSignUpActivity) fragment.getActivity()).advance();
                }
            } else {
                fragment.doneButton.setEnabled(true);

                // A failure whose message is exactly "401" gets the invalid-referral-code text,
                // and every other failure gets the generic one. The button is re-enabled first so
                // the user can retry.
                if ("401".equals(response.getMessage())) {
                    Toast.makeText(fragment.getContext(), fragment.getString(R.string.hitch_auth_invalid_referral_code), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(fragment.getContext(), fragment.getString(R.string.hitch_auth_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
