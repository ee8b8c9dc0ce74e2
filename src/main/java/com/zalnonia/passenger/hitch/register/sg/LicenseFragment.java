/*
 * Collects three license photos (front, back and selfie) and submits them for license
 * authentication. A tap on a photo area records which slot is being filled in imageClickType and
 * opens the inherited photo picker, which hands a file path to onImageSelected; that method stores
 * the path in DriverPrefs and in a field and shows the image. Next checks that all three files
 * exist, shows a loading overlay and sends the API call tagged with requestTimestamp.
 * LicenseAuthCallback gets the response from the event bus, drops it unless the id matches the
 * current timestamp, and on success asks HitchSignUpActivity to advance. resetLoading changes the
 * timestamp, so a response that arrives late is ignored.
 */
package com.zalnonia.passenger.hitch.register.sg;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.grabbike.passenger.R;
import com.solrazo.passenger.db.helper.BookingStore;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.rest.GrabHitchAPI;
import com.solrazo.passenger.rest.model.hitch.HitchLicenseAuthResponse;
import com.zalnonia.passenger.hitch.register.PhotoPickerFragment;

import java.io.File;
import java.lang.ref.WeakReference;

public class LicenseFragment extends PhotoPickerFragment implements View.OnClickListener {
    private final static String logTag = LicenseFragment.class.getSimpleName();
    private static final int LICENSE_FRONT = 1;
    private static final int LICENSE_BACK = 2;
    private static final int LICENSE_SELFIE = 3;
    /**
     * Id of the outstanding request. It is renewed on every submit and every cancel, so only the
     * response to the latest submit is acted on.
     */
    private long requestTimestamp;
    /**
     * The slot that the next picked image fills. It is saved with the instance state so that the
     * slot survives recreation.
     */
    private int imageClickType;
    private ImageView frontImageView;
    private ImageView backImageView;
    private ImageView selfieImageView;
    private ImageView loadingView;
    private Button nextButton;
    private LinearLayout loadingLayout;
    /**
     * Paths of the chosen images. A field is only set once its file has been confirmed to exist.
     */
    private String frontFilePath;
    private String backFilePath;
    private String selfieFilePath;

    private AnimationDrawable loadingAnimation;

    {
        // Starts with a fresh id and the front slot, so a pick made before any tap fills the front
        // image.
        requestTimestamp = System.currentTimeMillis();
        imageClickType = LICENSE_FRONT;
    }

    public static LicenseFragment newInstance() {
        LicenseFragment instance = new LicenseFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hitch_license, container, false);
        frontImageView = (ImageView) view.findViewById(R.id.hitch_license_front_imageview);
        backImageView = (ImageView) view.findViewById(R.id.hitch_license_back_imageview);
        selfieImageView = (ImageView) view.findViewById(R.id.hitch_license_selfie_imageview);
        loadingView = (ImageView) view.findViewById(R.id.hitch_license_loading_view);
        nextButton = (Button) view.findViewById(R.id.hitch_license_next_button);
        loadingLayout = (LinearLayout) view.findViewById(R.id.hitch_license_loading_layout);
        view.findViewById(R.id.hitch_license_front_image_layout).setOnClickListener(this);
        view.findViewById(R.id.hitch_license_back_image_layout).setOnClickListener(this);
        view.findViewById(R.id.hitch_license_selfie_image_layout).setOnClickListener(this);
        view.findViewById(R.id.hitch_license_next_button).setOnClickListener(this);

        // The loading view's background must be an AnimationDrawable, or this cast throws.
        loadingAnimation = (AnimationDrawable) loadingView.getBackground();
        // An alpha of 220 out of 255 makes the loading overlay nearly opaque over the form.
        loadingLayout.getBackground().setAlpha(220);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts from the paths kept in DriverPrefs. When there is saved state, it replaces all
        // three paths, and a key that was not saved becomes an empty string, which restoreImages
        // skips.
        String frontFilePath = DriverPrefs.getInstance().getLicenseFrontAvatar();
        String backFilePath = DriverPrefs.getInstance().getLicenseBackAvatar();
        String selfieFilePath = DriverPrefs.getInstance().getLicenseSelfieAvatar();
        if (savedInstanceState != null) {
            imageClickType = savedInstanceState.getInt(IMAGE_CLICK);
            frontFilePath = savedInstanceState.getString(FRONT_FILE_PATH, "");
            backFilePath = savedInstanceState.getString(BACK_FILE_PATH, "");
            selfieFilePath = savedInstanceState.getString(SELFIE_FILE_PATH, "");
        }
        restoreImages(frontFilePath, backFilePath, selfieFilePath);
    }

    private final static String FRONT_FILE_PATH = "front_file_path";
    private final static String BACK_FILE_PATH = "back_file_path";
    private final static String SELFIE_FILE_PATH = "selfie_file_path";
    private final static String IMAGE_CLICK = "image_click";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            if (!TextUtils.isEmpty(frontFilePath)) {
                outState.putString(FRONT_FILE_PATH, frontFilePath);
            }
            if (!TextUtils.isEmpty(backFilePath)) {
                outState.putString(BACK_FILE_PATH, backFilePath);
            }
            if (!TextUtils.isEmpty(selfieFilePath)) {
                outState.putString(SELFIE_FILE_PATH, selfieFilePath);
            }
            outState.putInt(IMAGE_CLICK, imageClickType);
        }
    }

    /**
     * Restore previously selected images whose files still exist
     */
    private void restoreImages(String frontFilePath, String backFilePath, String selfieFilePath) {
        // Each path is taken into its field and loaded into its view only if it is non-empty and
        // the file exists. Otherwise the field keeps whatever it already held.
        if (!TextUtils.isEmpty(frontFilePath) && new File(frontFilePath).exists()) {
            this.frontFilePath = frontFilePath;
            Picasso.with(getContext()).load(new File(this.frontFilePath)).into(frontImageView);
        }
        if (!TextUtils.isEmpty(backFilePath) && new File(backFilePath).exists()) {
            this.backFilePath = backFilePath;
            Picasso.with(getContext()).load(new File(this.backFilePath)).into(backImageView);
        }
        if (!TextUtils.isEmpty(selfieFilePath) && new File(selfieFilePath).exists()) {
            this.selfieFilePath = selfieFilePath;
            Picasso.with(getContext()).load(new File(this.selfieFilePath)).into(selfieImageView);
        }
    }

    @Override
    protected String getScreenName() {
        // Returns null, so this fragment reports no screen name of its own.
        return null;
    }

    @Override
    protected void onImageSelected(String filePath) {
        // Empty paths and missing files are ignored. Otherwise the slot chosen in onClick decides
        // which pref, field and view receive the image, and picking again for a slot overwrites
        // its earlier path.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                switch (imageClickType) {
                    case LICENSE_FRONT:
                        DriverPrefs.getInstance().setLicenseFrontAvatar(filePath);
                        this.frontFilePath = filePath;
                        Picasso.with(getContext()).load(file).into(frontImageView);
                        break;
                    case LICENSE_BACK:
                        DriverPrefs.getInstance().setLicenseBackAvatar(filePath);
                        this.backFilePath = filePath;
                        Picasso.with(getContext()).load(file).into(backImageView);
                        break;
                    case LICENSE_SELFIE:
                        DriverPrefs.getInstance().setLicenseSelfieAvatar(filePath);
                        this.selfieFilePath = filePath;
                        Picasso.with(getContext()).load(file).into(selfieImageView);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Does nothing when validation fails or when no taxi type is stored. Otherwise it disables
     * Next to stop a duplicate submit, shows the loading overlay and stamps a fresh request id
     * that the callback must match.
     */
    private void submitLicense() {
        if (validateInputs()) {
            TaxiType taxiType = BookingStore.getTaxiType();
            if (taxiType != null) {
                nextButton.setEnabled(false);
                showLoading();
                requestTimestamp = System.currentTimeMillis();
                GrabHitchAPI.getInstance().licenseAuth(requestTimestamp, taxiType.getId(), frontFilePath, backFilePath, selfieFilePath);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive while the fragment is not active are dropped.
        if (isFragmentActive()) {
            switch (v.getId()) {
                case R.id.hitch_license_front_image_layout:
                    imageClickType = LICENSE_FRONT;
                    showPhotoSelectDialog();
                    break;
                case R.id.hitch_license_back_image_layout:
                    imageClickType = LICENSE_BACK;
                    showPhotoSelectDialog();
                    break;
                case R.id.hitch_license_selfie_image_layout:
                    imageClickType = LICENSE_SELFIE;
                    showPhotoSelectDialog();
                    break;
                case R.id.hitch_license_next_button:
                    submitLicense();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Loading is defined by the overlay's visibility, which HitchSignUpActivity checks when back
     * is pressed.
     */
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
     * Only acts while loading. The new timestamp makes the pending response fail the id check in
     * the callback, and Next is enabled again for a retry.
     */
    protected void resetLoading() {
        if (isLoading()) {
            hideLoading();
            requestTimestamp = System.currentTimeMillis();
            nextButton.setEnabled(true);
        }
    }

    /**
     * Validates images selected for license auth
     */
    private boolean validateInputs() {
        // Checks front, back and selfie in that order and stops at the first path that is empty or
        // whose file is missing, so at most one toast is shown.
        boolean isReadyToSubmit = false;
        if (TextUtils.isEmpty(frontFilePath) || !new File(frontFilePath).exists()) {
            Toast.makeText(getContext(), getString(R.string.hitch_input_incomplete), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(backFilePath) || !new File(backFilePath).exists()) {
            Toast.makeText(getContext(), getString(R.string.hitch_input_incomplete), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(selfieFilePath) || !new File(selfieFilePath).exists()) {
            Toast.makeText(getContext(), getString(R.string.hitch_input_incomplete), Toast.LENGTH_SHORT).show();
        } else {
            isReadyToSubmit = true;
        }
        return isReadyToSubmit;
    }

    /**
     * A static class with a weak reference, so that being subscribed to the bus does not keep the
     * fragment alive.
     */
    private static final class LicenseAuthCallback {
        private final WeakReference<LicenseFragment> fragmentRef;

        public LicenseAuthCallback(LicenseFragment context) {
            this.fragmentRef = new WeakReference<>(context);
        }

        @Subscribe
        public void licenseAuth(HitchLicenseAuthResponse event) {
            LicenseFragment fragment = fragmentRef.get();
            // A response that arrives after the fragment has gone or become inactive is ignored,
            // and loading is left as it was.
            if (fragment == null || !fragment.isFragmentActive() || event == null) {
                return;
            }
            // Example: a submit stamps t1 and a cancel then stamps t2. A response carrying id t1
            // does not equal t2, so it is logged and dropped.
            if (fragment.requestTimestamp != event.getRequestId()) {
                Logger.debug(logTag, "requestId changed, response of old request, should ignore.");
                return;
            }
            fragment.hideLoading();
            if (event.isSuccess()) {
                // On success, Next stays disabled so the same license cannot be sent twice. The
                // flow advances only when the host activity is HitchSignUpActivity.
                fragment.nextButton.setEnabled(false);
                if (fragment.getActivity() != null && fragment.getActivity() instanceof HitchSignUpActivity) {
                    ((HitchSignUpActivity) fragment.getActivity()).advance();
                }
            } else {
                // On failure, Next is enabled again and a toast invites a retry.
                fragment.nextButton.setEnabled(true);
                Toast.makeText(fragment.getContext(), fragment.getString(R.string.hitch_auth_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected Object createEventSubscriber() {
        // Returns the subscriber that receives HitchLicenseAuthResponse events for this fragment.
        return new LicenseAuthCallback(this);
    }
}
