/*
 * Collects a hitch driver's vehicle details and submits them for vehicle authorisation: make and
 * fuel type come from string-array spinners, along with model, plate number, referral code and a
 * vehicle photo. The fields start from DriverPrefs, or from the saved instance state after the
 * fragment is recreated. Picking a photo starts a two-step async upload: an upload URL is
 * requested, VehicleResponseHandler receives it over the event bus, and uploadSignedFile sends the
 * file to that signed URL. A successful upload stores the server path in DriverPrefs, and the Done
 * button later sends that path with the form. Server replies arrive only through the handler's
 * @Subscribe methods, and each reply is ignored once the fragment is gone or inactive.
 */
package com.zalnonia.passenger.hitch.register.my;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.grabbike.passenger.R;
import com.solrazo.passenger.db.helper.BookingStore;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.rest.GrabHitchAPI;
import com.solrazo.passenger.rest.GrabHitchFileUploadAPI;
import com.solrazo.passenger.rest.model.hitch.HitchGetUploadUrlResponse;
import com.solrazo.passenger.rest.model.hitch.HitchUploadFileResponse;
import com.solrazo.passenger.rest.model.hitch.HitchVehicleAuthResponse;
import com.solrazo.passenger.prefs.DriverPrefs;
import com.zalnonia.passenger.hitch.register.PhotoPickerFragment;
import com.zalnonia.passenger.hitch.util.ArrayIndex;
import com.zalnonia.passenger.hitch.util.ImagePicker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.FileNameMap;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class VehicleDetailsFragment extends PhotoPickerFragment implements View.OnClickListener {

    private static final String TAG = VehicleDetailsFragment.class.getSimpleName();

    private ImageView vehicleImageView;
    private EditText referralCodeEdit;
    private EditText plateNumberEdit;
    private EditText modeEdit;
    private Spinner makeSpinner;
    private Spinner petrolSpinner;
    private Button doneButton;

    /**
     * Local path of the photo currently shown, empty or null when there is none. uploadSignedFile
     * reads it, and saveVehiclePreferences stores it only after the server accepts the upload.
     */
    private String imagePath;
    /**
     * Spinner contents loaded in onCreateView. A spinner position indexes straight into these
     * arrays when state is saved or the form is submitted.
     */
    private String[] makes;
    private String[] petrolTypes;

    public static VehicleDetailsFragment newInstance() {
        return new VehicleDetailsFragment();
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hitch_my_vehicle, container, false);

        vehicleImageView = (ImageView) view.findViewById(R.id.hitch_vehicle_imageview);
        plateNumberEdit = (EditText) view.findViewById(R.id.hitch_vehicle_plate_number_editext);
        modeEdit = (EditText) view.findViewById(R.id.hitch_vehicle_mode_editext);
        referralCodeEdit = (EditText) view.findViewById(R.id.hitch_referral_code_edittext);
        makeSpinner = (Spinner) view.findViewById(R.id.hitch_vehicle_make_spinner);
        petrolSpinner = (Spinner) view.findViewById(R.id.hitch_vehicle_petrol_spinner);
        doneButton = (Button) view.findViewById(R.id.hitch_vehicle_done_button);
        doneButton.setOnClickListener(this);
        view.findViewById(R.id.hitch_vehicle_image_layout).setOnClickListener(this);

        // AllCaps upper-cases typed plate characters, and fillFields also upper-cases a restored
        // plate so both sources match.
        plateNumberEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        makes = getResources().getStringArray(R.array.make);
        petrolTypes = getResources().getStringArray(R.array.petrol);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.item_hitch_spinner_checked_text, makes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        makeSpinner.setAdapter(adapter);

        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(getContext(), R.layout.item_hitch_spinner_checked_text, petrolTypes);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        petrolSpinner.setAdapter(adapter2);

        // Defaults come from DriverPrefs. After recreation the bundle values below replace them,
        // except the photo path, which is never put in the bundle.
        String makePref = DriverPrefs.getInstance().getVehicleMake();
        String petrolPref = DriverPrefs.getInstance().getVehiclePetrol();
        String vehiclePathPref = DriverPrefs.getInstance().getVehicleAvatar();
        String plateNumberPref = DriverPrefs.getInstance().getVehiclePlateNumber();
        String referralPref = DriverPrefs.getInstance().getReferralCode();
        String modePref = DriverPrefs.getInstance().getVehicleModel();

        // Saved state wins even for blank fields. A field that was empty at save time is absent
        // from the bundle and reads back as "", so fillFields leaves it blank instead of falling
        // back to the stored preference.
        if (savedInstanceState != null) {
            makePref = savedInstanceState.getString("make", "");
            petrolPref = savedInstanceState.getString("petrol", "");
            plateNumberPref = savedInstanceState.getString("plate_number", "");
            referralPref = savedInstanceState.getString("referral_code", "");
            modePref = savedInstanceState.getString("mode", "");
        }
        fillFields(makePref, petrolPref, vehiclePathPref, plateNumberPref, referralPref, modePref);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Spinners are saved by their selected string, not their position, so restoring goes
        // through the ArrayIndex lookup in fillFields. Empty text fields are skipped here and read
        // back as empty on restore.
        if (outState != null) {
            outState.putString("make", makes[makeSpinner.getSelectedItemPosition()]);
            outState.putString("petrol", petrolTypes[petrolSpinner.getSelectedItemPosition()]);
            if (!TextUtils.isEmpty(modeEdit.getText().toString())) {
                outState.putString("mode", modeEdit.getText().toString());
            }
            if (!TextUtils.isEmpty(plateNumberEdit.getText().toString())) {
                outState.putString("plate_number", plateNumberEdit.getText().toString());
            }
            if (!TextUtils.isEmpty(referralCodeEdit.getText().toString())) {
                outState.putString("referral_code", referralCodeEdit.getText().toString());
            }
        }
    }

    /**
     * Applies each non-empty value to its view, and empty values leave the view as inflated. A
     * make or petrol string is matched back to its spinner position, and the bounds check skips
     * any index outside the array, such as a not-found result, which keeps the default selection.
     * The photo is shown only if the path still names an existing file.
     */
    private void fillFields(String make, String petrol, String vehiclePath, String plateNumber, String referralCode, String mode) {
        if (!TextUtils.isEmpty(make)) {
            int index = ArrayIndex.indexOf(make, makes);
            if (index >= 0 && index < makes.length) {
                makeSpinner.setSelection(index);
            }
        }

        if (!TextUtils.isEmpty(petrol)) {
            int index = ArrayIndex.indexOf(petrol, petrolTypes);
            if (index >= 0 && index < petrolTypes.length) {
                petrolSpinner.setSelection(index);
            }
        }

        if (!TextUtils.isEmpty(vehiclePath) && (new File(vehiclePath)).exists()) {
            imagePath = vehiclePath;
            vehicleImageView.setVisibility(View.VISIBLE);
            Picasso.with(getContext()).load(new File(imagePath)).into(vehicleImageView);
        }

        if (!TextUtils.isEmpty(plateNumber)) {
            plateNumberEdit.setText(plateNumber.toUpperCase());
        }

        if (!TextUtils.isEmpty(referralCode)) {
            referralCodeEdit.setText(referralCode);
        }

        if (!TextUtils.isEmpty(mode)) {
            modeEdit.setText(mode);
        }
    }

    /**
     * Opens a non-cancelable progress dialog, which stays up until a handler event dismisses it. A
     * null taxi type sends an empty id. The reply arrives later as a HitchGetUploadUrlResponse.
     */
    private void requestUploadUrl(String target, String extension) {
        showProgressDialog(getString(R.string.hitch_upload_image), false);

        TaxiType taxiType = BookingStore.getTaxiType();
        GrabHitchAPI.getInstance().getUploadUrl(taxiType == null ? "" : taxiType.getId(), target, extension);
    }

    /**
     * Needs both a URL entry and a non-empty imagePath, otherwise nothing is sent. A malformed
     * signed URL is only logged and no upload starts.
     */
    private void uploadSignedFile(HitchGetUploadUrlResponse.UploadUrl uploadUrl) {
        if (uploadUrl != null && !TextUtils.isEmpty(imagePath)) {
            String signedUrl = uploadUrl.getUploadSignedURL();

            URL url = null;
            try {
                url = new URL(signedUrl);
            } catch (MalformedURLException ex) {
                Logger.debug(TAG, ex.getMessage());
            }

            if (url != null) {
                // Split the signed URL into the host endpoint and the path after it
                String protocol = url.getProtocol();
                String host = url.getAuthority();
                String endPoint = protocol + "://" + host;
                String relativePath = signedUrl.substring(endPoint.length() + 1);

                GrabHitchFileUploadAPI grabHitchFileUploadAPI = new GrabHitchFileUploadAPI(endPoint);
                FileNameMap fileNameMap = URLConnection.getFileNameMap();
                // The content type is guessed from the file name's extension, and the platform map
                // gives null for an unknown extension. The server file path and target from the
                // URL entry are passed along with the upload.
                String mediaType = fileNameMap.getContentTypeFor(imagePath);
                grabHitchFileUploadAPI.uploadFile(relativePath, imagePath, mediaType, uploadUrl.getFilePath(), uploadUrl.getTarget());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both the photo area and the Done button route here, and clicks are dropped while the
        // fragment is inactive.
        if (!isFragmentActive()) {
            return;
        }

        switch (v.getId()) {
            case R.id.hitch_vehicle_image_layout: {
                showPhotoSelectDialog();
                break;
            }
            case R.id.hitch_vehicle_done_button: {
                submitVehicleAuth();
                break;
            }
        }
    }

    /**
     * Only model and plate number are required, so the referral code and photo may be empty. The
     * first empty required field shows a toast and stops the check.
     */
    private boolean validateInputs() {
        if (TextUtils.isEmpty(modeEdit.getText().toString())) {
            Toast.makeText(getContext(), getString(R.string.hitch_input_incomplete), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(plateNumberEdit.getText().toString())) {
            Toast.makeText(getContext(), getString(R.string.hitch_input_incomplete), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Reverts the preview after a failed upload to the last photo stored by
     * saveVehiclePreferences, or hides it when that file no longer exists. imagePath is reset
     * first so the rejected pick can no longer be saved.
     */
    private void loadSavedImage() {
        imagePath = "";
        vehicleImageView.setVisibility(View.GONE);
        String pathPref = DriverPrefs.getInstance().getVehicleAvatar();
        if (!TextUtils.isEmpty(pathPref) && (new File(pathPref)).exists()) {
            imagePath = pathPref;
            vehicleImageView.setVisibility(View.VISIBLE);
            Picasso.with(getContext()).load(new File(imagePath)).into(vehicleImageView);
        }
    }

    /**
     * Called only after a successful upload. All three values must be non-empty. The local path is
     * stored together with the server path and target, and submitVehicleAuth later sends the
     * server path.
     */
    private void saveVehiclePreferences(String filePath, String target) {
        if (!TextUtils.isEmpty(target) && !TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(imagePath)) {
            DriverPrefs.getInstance().setVehicleAvatar(imagePath);
            DriverPrefs.getInstance().setServerVehicleAvatarPath(filePath);
            DriverPrefs.getInstance().setServerVehicleAvatarTarget(target);
        }
    }

    /**
     * Returns null when the fragment is detached or hosted by another activity, so callers skip
     * their step.
     */
    private HitchSignUpActivity getSignUpActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof HitchSignUpActivity) {
            return (HitchSignUpActivity) activity;
        }
        return null;
    }

    /**
     * Shows the sign-up activity's upload-failed dialog. It is called only from the handler's
     * failure paths.
     */
    private void proceedToNextStep() {
        HitchSignUpActivity signUpActivity = getSignUpActivity();
        if (signUpActivity != null) {
            signUpActivity.showUploadFailedDialog();
        }
    }

    /**
     * The upload URL is requested before imagePath and the preview are updated. The reply comes
     * back asynchronously, and uploadSignedFile then uploads whatever imagePath holds. An empty or
     * missing path is ignored.
     */
    @Override
    protected void onImageSelected(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                requestUploadUrl("vehicle_img", ImagePicker.getFileExtension(file.getAbsolutePath()));
                imagePath = filePath;
                vehicleImageView.setVisibility(View.VISIBLE);
                Picasso.with(getContext()).load(file).into(vehicleImageView);
            }
        }
    }

    /**
     * Nothing happens without a taxi type. Otherwise Done is disabled and a progress dialog is
     * shown, and vehicleAuth re-enables Done on failure. The photo is sent as the server path that
     * DriverPrefs holds from the last successful upload, not as the local imagePath.
     */
    private void submitVehicleAuth() {
        if (validateInputs()) {
            TaxiType taxiType = BookingStore.getTaxiType();
            if (taxiType != null) {
                doneButton.setEnabled(false);
                showProgressDialog(getString(R.string.sending), false);
                GrabHitchAPI.getInstance().applyVehicleAuth(
                        taxiType.getId(),
                        DriverPrefs.getInstance().getServerVehicleAvatarPath(),
                        makes[makeSpinner.getSelectedItemPosition()],
                        modeEdit.getText().toString(),
                        referralCodeEdit.getText().toString(),
                        petrolTypes[petrolSpinner.getSelectedItemPosition()],
                        plateNumberEdit.getText().toString()
                );
            }
        }
    }

    /**
     * Sets the DriverPrefs clear-driver-vehicle-auth-info flag to true, then lets the sign-up
     * activity advance or finish.
     */
    private void finishRegistration() {
        DriverPrefs.getInstance().setClearDriverVehicleAuthInfo(true);

        HitchSignUpActivity signUpActivity = getSignUpActivity();
        if (signUpActivity != null) {
            signUpActivity.goNextOrFinish();
        }
    }

    @Override
    protected Object createEventSubscriber() {
        return new VehicleResponseHandler(this);
    }

    /**
     * Bus subscriber for this fragment's server replies. The weak reference lets the fragment be
     * collected while the handler is registered. Every method drops the event when the fragment is
     * gone or inactive, or when the response is null.
     */
    private static final class VehicleResponseHandler {

        private final WeakReference<VehicleDetailsFragment> fragmentRef;

        public VehicleResponseHandler(VehicleDetailsFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Subscribe
        public void getUploadUrl(HitchGetUploadUrlResponse response) {
            VehicleDetailsFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isFragmentActive() && response != null) {
                if (response.isSuccess()) {
                    List<HitchGetUploadUrlResponse.UploadUrl> urlList = response.getUrls();
                    if (urlList != null && urlList.size() > 0) {
                        HitchGetUploadUrlResponse.UploadUrl uploadUrl = urlList.get(0);
                        if (uploadUrl != null && "vehicle_img".equals(uploadUrl.getTarget())) {
                            fragment.uploadSignedFile(response.getUrls().get(0));
                        }
                    } else {
                        fragment.dismissProgressDialog();
                        fragment.proceedToNextStep();
                        fragment.loadSavedImage();
                    }
                } else {
                    fragment.dismissProgressDialog();
                    fragment.proceedToNextStep();
                    fragment.loadSavedImage();
                }
            }
        }

        @Subscribe
        public void uploadFile(HitchUploadFileResponse response) {
            VehicleDetailsFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isFragmentActive() && response != null) {
                fragment.dismissProgressDialog();
                if (response.isSuccess()) {
                    if ("vehicle_img".equals(response.getTarget())) {
                        fragment.saveVehiclePreferences(response.getFilePath(), response.getTarget());
                    }
                } else {
                    fragment.loadSavedImage();
                    fragment.proceedToNextStep();
                }
            }
        }

        @Subscribe
        public void vehicleAuth(HitchVehicleAuthResponse response) {
            VehicleDetailsFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isFragmentActive() && response != null) {
                fragment.dismissProgressDialog();

                if (response.isSuccess()) {
                    fragment.finishRegistration();
                } else {
                    fragment.doneButton.setEnabled(true);
                    if ("401".equals(response.getMessage())) {
                        Toast.makeText(fragment.getContext(), fragment.getString(R.string.hitch_auth_invalid_referral_code), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(fragment.getContext(), fragment.getString(R.string.hitch_auth_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
