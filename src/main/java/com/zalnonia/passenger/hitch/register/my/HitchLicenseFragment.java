/*
 * Lets the user pick five document photos (license front, back, holding selfie, registration card
 * front and back) and uploads each in two asynchronous steps. A pick in onImageSelected asks
 * GrabHitchAPI for a signed upload URL; UploadCallback receives that response and calls
 * uploadSelectedFile, which sends the file through GrabHitchFileUploadAPI. When the upload
 * response arrives, saveImagePath stores the local and server paths in DriverPrefs, keyed by the
 * target string. clickedImageType is the shared state that ties the tapped slot, the picked file
 * and the uploaded file together. Once DriverPrefs holds all five local paths, Next submits the
 * server paths and the sign-up activity advances.
 */
package com.zalnonia.passenger.hitch.register.my;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.grabbike.passenger.R;
import com.solrazo.passenger.db.helper.BookingStore;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.rest.GrabHitchAPI;
import com.solrazo.passenger.rest.GrabHitchFileUploadAPI;
import com.solrazo.passenger.rest.model.hitch.HitchGetUploadUrlResponse;
import com.solrazo.passenger.rest.model.hitch.HitchLicenseAuthResponse;
import com.solrazo.passenger.rest.model.hitch.HitchUploadFileResponse;
import com.zalnonia.passenger.hitch.register.PhotoPickerFragment;
import com.zalnonia.passenger.hitch.util.ImagePicker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * Upload license photos and start driver's license auth
 */
public class HitchLicenseFragment extends PhotoPickerFragment implements View.OnClickListener {

    private static final String TAG = HitchLicenseFragment.class.getSimpleName();
    /**
     * Bundle key that keeps clickedImageType across recreation, so onViewCreated still knows which
     * slot a pending photo pick belongs to.
     */
    private static final String STATE_IMAGE_CLICK = "image_click";
    private ImageView licenseFrontImageView;
    private ImageView licenseBackImageView;
    private ImageView licenseHoldingImageView;
    private ImageView registrationCardFrontImageView;
    private ImageView registrationCardBackImageView;
    private Button nextButton;
    /**
     * Local file paths of the images shown in each slot, empty or null when the slot is empty;
     * uploadSelectedFile reads them to find the file to send, and saveImagePath copies them into
     * DriverPrefs once the upload succeeds.
     */
    private String licenseFrontPath;
    private String licenseBackPath;
    private String selfiePath;
    private String nrcFrontPath;
    private String nrcBackPath;
    // 1 license front, 2 license back, 3 license holding, 4 registration card front, 5 registration card back
    private int clickedImageType = 1;

    public static HitchLicenseFragment newInstance() {
        return new HitchLicenseFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clicks are taken on the surrounding layouts, not on the image views, and all six
        // listeners route to onClick, which switches on the view id.
        View rootView = inflater.inflate(R.layout.fragment_hitch_my_license, container, false);
        licenseFrontImageView = (ImageView) rootView.findViewById(R.id.hitch_license_front_imageview);
        licenseBackImageView = (ImageView) rootView.findViewById(R.id.hitch_license_back_imageview);
        licenseHoldingImageView = (ImageView) rootView.findViewById(R.id.hitch_license_holding_imageview);
        registrationCardFrontImageView = (ImageView) rootView.findViewById(R.id.hitch_registration_card_front_imageview);
        registrationCardBackImageView = (ImageView) rootView.findViewById(R.id.hitch_registration_card_back_imageview);
        nextButton = (Button) rootView.findViewById(R.id.hitch_license_next_button);

        rootView.findViewById(R.id.hitch_license_front_image_layout).setOnClickListener(this);
        rootView.findViewById(R.id.hitch_license_back_image_layout).setOnClickListener(this);
        rootView.findViewById(R.id.hitch_license_holding_image_layout).setOnClickListener(this);
        rootView.findViewById(R.id.hitch_registration_card_front_image_layout).setOnClickListener(this);
        rootView.findViewById(R.id.hitch_registration_card_back_image_layout).setOnClickListener(this);
        rootView.findViewById(R.id.hitch_license_next_button).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On first creation there is no saved state, so the default slot 1 stays selected.
        if (savedInstanceState != null) {
            clickedImageType = savedInstanceState.getInt(STATE_IMAGE_CLICK);
        }
        // Refills the path fields and thumbnails from DriverPrefs, so images uploaded in an
        // earlier session reappear if their files still exist on disk.
        restoreSavedImages();
        // Enables Next at once when all five documents were already uploaded earlier, because
        // hasAllDocuments reads DriverPrefs and not the fields.
        updateNextButton();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt(STATE_IMAGE_CLICK, clickedImageType);
        }
    }

    @Override
    protected void onImageSelected(String filepath) {
        // An empty path or a file missing from disk is ignored, so nothing is uploaded and the
        // slot keeps its previous image.
        if (!TextUtils.isEmpty(filepath)) {
            File imageFile = new File(filepath);
            if (imageFile.exists()) {
                // The extension is sent with the upload-URL request, and the URL returned is tied
                // to it.
                String fileExtension = ImagePicker.getFileExtension(imageFile.getAbsolutePath());
                // The slot is whichever layout onClick recorded last. Each case stores the path,
                // requests an upload URL with that slot's target string and shows the thumbnail.
                // These target strings must match the ones checked in UploadCallback and
                // saveImagePath, or the upload is never saved.
                switch (clickedImageType) {
                    case 1:
                        licenseFrontPath = filepath;
                        requestUploadUrl("driving_license_front_img", fileExtension);
                        Picasso.with(getContext()).load(imageFile).into(licenseFrontImageView);
                        licenseFrontImageView.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        licenseBackPath = filepath;
                        requestUploadUrl("driving_license_back_img", fileExtension);
                        Picasso.with(getContext()).load(imageFile).into(licenseBackImageView);
                        licenseBackImageView.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        selfiePath = filepath;
                        requestUploadUrl("driving_license_selfie_img", fileExtension);
                        Picasso.with(getContext()).load(imageFile).into(licenseHoldingImageView);
                        licenseHoldingImageView.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        nrcFrontPath = filepath;
                        requestUploadUrl("nrc_front_img", fileExtension);
                        Picasso.with(getContext()).load(imageFile).into(registrationCardFrontImageView);
                        registrationCardFrontImageView.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        nrcBackPath = filepath;
                        requestUploadUrl("nrc_back_img", fileExtension);
                        Picasso.with(getContext()).load(imageFile).into(registrationCardBackImageView);
                        registrationCardBackImageView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns null when the fragment is detached or hosted by another activity; the callers then
     * skip the activity step silently.
     */
    private HitchSignUpActivity getSignUpActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof HitchSignUpActivity) {
            return (HitchSignUpActivity) activity;
        }
        return null;
    }

    /**
     * The progress dialog stays up until a UploadCallback handler dismisses it. The response is
     * not returned here; it arrives later as a HitchGetUploadUrlResponse event. The service type
     * is the booked taxi type's id, or an empty string when BookingStore has none.
     */
    private void requestUploadUrl(String imageTarget, String imageExtension) {
        showProgressDialog(getString(R.string.hitch_upload_image), false);

        TaxiType taxiType = BookingStore.getTaxiType();
        String serviceType = (taxiType == null ? "" : taxiType.getId());
        GrabHitchAPI.getInstance().getUploadUrl(serviceType, imageTarget, imageExtension);
    }

    /**
     * A null uploadUrl, or a signed URL that fails to parse, only logs and returns without
     * starting an upload.
     */
    private void uploadSelectedFile(HitchGetUploadUrlResponse.UploadUrl uploadUrl) {
        if (uploadUrl != null) {
            URL url = null;
            String urlString = uploadUrl.getUploadSignedURL();
            try {
                url = new URL(urlString);
            } catch (MalformedURLException e) {
                Logger.debug(TAG, e.getMessage());
            }
            if (url != null) {
                String baseUrl = url.getProtocol() + "://" + url.getAuthority();
                String relativeUrl = urlString.substring(baseUrl.length() + 1);
                // A new upload client is built per upload because each signed URL may point at a
                // different host.
                GrabHitchFileUploadAPI fileUploadAPI = new GrabHitchFileUploadAPI(baseUrl);

                // The file is chosen by the current clickedImageType, not by the target in the
                // response, so it is the slot tapped most recently.
                String filePath = null;
                switch (clickedImageType) {
                    case 1:
                        filePath = licenseFrontPath;
                        break;
                    case 2:
                        filePath = licenseBackPath;
                        break;
                    case 3:
                        filePath = selfiePath;
                        break;
                    case 4:
                        filePath = nrcFrontPath;
                        break;
                    case 5:
                        filePath = nrcBackPath;
                        break;
                    default:
                        break;
                }

                if (!TextUtils.isEmpty(filePath)) {
                    // The JDK file-name map guesses the MIME type from the extension and returns
                    // null when the extension is unknown.
                    String mimeType = URLConnection.getFileNameMap().getContentTypeFor(filePath);
                    // The server file path and target from the URL response are handed on, so the
                    // later HitchUploadFileResponse carries them back for saveImagePath.
                    fileUploadAPI.uploadFile(relativeUrl, filePath, mimeType, uploadUrl.getFilePath(), uploadUrl.getTarget());
                }
            }
        }
    }

    /**
     * Checks the local paths saved in DriverPrefs rather than the fields, so only images whose
     * upload succeeded count toward enabling Next.
     */
    private boolean hasAllDocuments() {
        return !TextUtils.isEmpty(DriverPrefs.getInstance().getLicenseFrontAvatar())
                && !TextUtils.isEmpty(DriverPrefs.getInstance().getLicenseBackAvatar())
                && !TextUtils.isEmpty(DriverPrefs.getInstance().getLicenseSelfieAvatar())
                && !TextUtils.isEmpty(DriverPrefs.getInstance().getRegistrationCardFrontAvatar())
                && !TextUtils.isEmpty(DriverPrefs.getInstance().getRegistrationCardBackAvatar());
    }

    /**
     * Only slots whose saved path is non-empty and whose file still exists are restored. Other
     * slots keep their current field value and visibility.
     */
    private void restoreSavedImages() {
        String savedLicenseFrontAvatar = DriverPrefs.getInstance().getLicenseFrontAvatar();
        String savedLicenseBackAvatar = DriverPrefs.getInstance().getLicenseBackAvatar();
        String savedLicenseSelfieAvatar = DriverPrefs.getInstance().getLicenseSelfieAvatar();
        String savedNRCFrontAvatar = DriverPrefs.getInstance().getRegistrationCardFrontAvatar();
        String savedNRCBackAvatar = DriverPrefs.getInstance().getRegistrationCardBackAvatar();

        // saved images are stored as file paths in strings,
        // so each one is loaded individually
        if (!TextUtils.isEmpty(savedLicenseFrontAvatar) && new File(savedLicenseFrontAvatar).exists()) {
            licenseFrontPath = savedLicenseFrontAvatar;
            // Picasso loads asynchronously, so the view is made visible before the request is
            // bound to it.
            RequestCreator request = Picasso.with(getContext()).load(new File(licenseFrontPath));
            licenseFrontImageView.setVisibility(View.VISIBLE);
            request.into(licenseFrontImageView);
        }
        if (!TextUtils.isEmpty(savedLicenseBackAvatar) && new File(savedLicenseBackAvatar).exists()) {
            licenseBackPath = savedLicenseBackAvatar;
            RequestCreator request = Picasso.with(getContext()).load(new File(licenseBackPath));
            licenseBackImageView.setVisibility(View.VISIBLE);
            request.into(licenseBackImageView);
        }
        if (!TextUtils.isEmpty(savedLicenseSelfieAvatar) && new File(savedLicenseSelfieAvatar).exists()) {
            selfiePath = savedLicenseSelfieAvatar;
            RequestCreator request = Picasso.with(getContext()).load(new File(selfiePath));
            licenseHoldingImageView.setVisibility(View.VISIBLE);
            request.into(licenseHoldingImageView);
        }
        if (!TextUtils.isEmpty(savedNRCFrontAvatar) && new File(savedNRCFrontAvatar).exists()) {
            nrcFrontPath = savedNRCFrontAvatar;
            RequestCreator request = Picasso.with(getContext()).load(new File(nrcFrontPath));
            registrationCardFrontImageView.setVisibility(View.VISIBLE);
            request.into(registrationCardFrontImageView);
        }
        if (!TextUtils.isEmpty(savedNRCBackAvatar) && new File(savedNRCBackAvatar).exists()) {
            nrcBackPath = savedNRCBackAvatar;
            RequestCreator request = Picasso.with(getContext()).load(new File(nrcBackPath));
            registrationCardBackImageView.setVisibility(View.VISIBLE);
            request.into(registrationCardBackImageView);
        }
    }

    /**
     * Records a finished upload. The target picks the slot, and the slot's current local path is
     * stored with the server path and target returned by the upload. If either string is empty, or
     * the target is unknown, nothing is saved and hasAllDocuments stays false for that slot.
     */
    private void saveImagePath(String serverPath, String target) {
        if (!TextUtils.isEmpty(target) && !TextUtils.isEmpty(serverPath)) {
            switch (target) {
                case "nrc_front_img":
                    DriverPrefs.getInstance().setRegistrationCardFrontAvatar(nrcFrontPath);
                    DriverPrefs.getInstance().setServerRegistrationCardFrontAvatarPath(serverPath);
                    DriverPrefs.getInstance().setServerRegistrationCardFrontAvatarTarget(target);
                    break;
                case "nrc_back_img":
                    DriverPrefs.getInstance().setRegistrationCardBackAvatar(nrcBackPath);
                    DriverPrefs.getInstance().setServerRegistrationCardBackAvatarPath(serverPath);
                    DriverPrefs.getInstance().setServerRegistrationCardBackAvatarTarget(target);
                    break;
                case "driving_license_front_img":
                    DriverPrefs.getInstance().setLicenseFrontAvatar(licenseFrontPath);
                    DriverPrefs.getInstance().setServerLicenseFrontAvatarPath(serverPath);
                    DriverPrefs.getInstance().setServerLicenseFrontAvatarTarget(target);
                    break;
                case "driving_license_back_img":
                    DriverPrefs.getInstance().setLicenseBackAvatar(licenseBackPath);
                    DriverPrefs.getInstance().setServerLicenseBackAvatarPath(serverPath);
                    DriverPrefs.getInstance().setServerLicenseBackAvatarTarget(target);
                    break;
                case "driving_license_selfie_img":
                    DriverPrefs.getInstance().setLicenseSelfieAvatar(selfiePath);
                    DriverPrefs.getInstance().setServerLicenseSelfieAvatarPath(serverPath);
                    DriverPrefs.getInstance().setServerLicenseSelfieAvatarTarget(target);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Empties and hides only the slot named by clickedImageType. The following restoreSavedImages
     * then shows the last successfully uploaded image for that slot again if its file still
     * exists. For example, a failed replacement of slot 2 falls back to the earlier uploaded back
     * photo.
     */
    private void clearSelectedImage() {
        switch (clickedImageType) {
            case 1:
                licenseFrontPath = "";
                licenseFrontImageView.setVisibility(View.GONE);
                break;
            case 2:
                licenseBackPath = "";
                licenseBackImageView.setVisibility(View.GONE);
                break;
            case 3:
                selfiePath = "";
                licenseHoldingImageView.setVisibility(View.GONE);
                break;
            case 4:
                nrcFrontPath = "";
                registrationCardFrontImageView.setVisibility(View.GONE);
                break;
            case 5:
                nrcBackPath = "";
                registrationCardBackImageView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        restoreSavedImages();
    }

    /**
     * Only ever enables the button. It is never disabled here, so its disabled state must come
     * from the layout.
     */
    private void updateNextButton() {
        if (hasAllDocuments()) {
            nextButton.setEnabled(true);
        }
    }

    /**
     * Re-checks hasAllDocuments before sending. The five server paths go in this order:
     * registration card front, registration card back, license front, license back, selfie. The
     * outcome arrives as a HitchLicenseAuthResponse event.
     */
    private void submitLicenseAuth() {
        if (hasAllDocuments()) {
            TaxiType taxiType = BookingStore.getTaxiType();
            DriverPrefs driverPrefs = DriverPrefs.getInstance();
            String serviceType = (taxiType != null ? taxiType.getId() : "");

            showProgressDialog(getString(R.string.sending), false);
            GrabHitchAPI.getInstance().applyLicenseAuth(serviceType,
                    driverPrefs.getServerRegistrationCardFrontAvatarPath(),
                    driverPrefs.getServerRegistrationCardBackAvatarPath(),
                    driverPrefs.getServerLicenseFrontAvatarPath(),
                    driverPrefs.getServerLicenseBackAvatarPath(),
                    driverPrefs.getServerLicenseSelfieAvatarPath());
        }
    }

    /**
     * The auth state is stored as PENDING, and the clear flag is set, before the activity is asked
     * to move on, so the next screen sees the new state.
     */
    private void finishRegistrationStep() {
        DriverPrefs.getInstance().setLicenseAuthState(DriverPrefs.AuthState.PENDING);
        DriverPrefs.getInstance().setClearDriverLicenseAuthInfo(true);

        HitchSignUpActivity activity = getSignUpActivity();
        if (activity != null) {
            activity.goNextOrFinish();
        }
    }

    /**
     * Hands failure reporting to the activity's upload-failed dialog; nothing happens when there
     * is no sign-up activity.
     */
    private void returnToSignUpStep() {
        HitchSignUpActivity activity = getSignUpActivity();
        if (activity != null) {
            activity.showUploadFailedDialog();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks arriving while the base class reports the fragment inactive are dropped.
        if (isFragmentActive()) {
            switch (v.getId()) {
                // The Next button leaves clickedImageType unchanged, so a later failure in
                // applyLicenseAuth clears whichever slot was tapped last.
                case R.id.hitch_license_next_button:
                    submitLicenseAuth();
                    break;
                case R.id.hitch_license_front_image_layout:
                    clickedImageType = 1;
                    showPhotoSelectDialog();
                    break;
                case R.id.hitch_license_back_image_layout:
                    clickedImageType = 2;
                    showPhotoSelectDialog();
                    break;
                case R.id.hitch_license_holding_image_layout:
                    clickedImageType = 3;
                    showPhotoSelectDialog();
                    break;
                case R.id.hitch_registration_card_front_image_layout:
                    clickedImageType = 4;
                    showPhotoSelectDialog();
                    break;
                case R.id.hitch_registration_card_back_image_layout:
                    clickedImageType = 5;
                    showPhotoSelectDialog();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected String getScreenName() {
        // Returns no screen name to the base class.
        return null;
    }

    @Override
    protected Object createEventSubscriber() {
        return new UploadCallback(this);
    }

    /**
     * Static and holding only a WeakReference, so keeping this subscriber does not keep the
     * fragment reachable. Every handler ignores events once the fragment is gone or inactive.
     */
    private static final class UploadCallback {

        private final WeakReference<HitchLicenseFragment> fragmentRef;

        public UploadCallback(HitchLicenseFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Subscribe
        public void getUploadUrl(HitchGetUploadUrlResponse event) {
            HitchLicenseFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isFragmentActive()
                    && event != null) {
                if (event.isSuccess()) {
                    List<HitchGetUploadUrlResponse.UploadUrl> uploadUrlList = event.getUrls();
                    if (uploadUrlList != null && uploadUrlList.size() > 0) {
                        // check if the URL is for one of the uploading images
                        HitchGetUploadUrlResponse.UploadUrl uploadUrl = uploadUrlList.get(0);
                        if (uploadUrl != null
                                && ("driving_license_selfie_img".equals(uploadUrl.getTarget())
                                || "driving_license_front_img".equals(uploadUrl.getTarget())
                                || "driving_license_back_img".equals(uploadUrl.getTarget())
                                || "nrc_front_img".equals(uploadUrl.getTarget())
                                || "nrc_back_img".equals(uploadUrl.getTarget()))) {
                            fragment.uploadSelectedFile(event.getUrls().get(0));
                        }
                    } else {
                        fragment.dismissProgressDialog();
                        fragment.clearSelectedImage();
                        fragment.returnToSignUpStep();
                    }
                } else {
                    fragment.dismissProgressDialog();
                    fragment.clearSelectedImage();
                    fragment.returnToSignUpStep();
                }
            }
        }

        @Subscribe
        public void uploadFile(HitchUploadFileResponse event) {
            HitchLicenseFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isFragmentActive()
                    && event != null) {
                fragment.dismissProgressDialog();
                if (event.isSuccess()) {
                    if ("driving_license_selfie_img".equals(event.getTarget())
                            || "driving_license_front_img".equals(event.getTarget())
                            || "driving_license_back_img".equals(event.getTarget())
                            || "nrc_front_img".equals(event.getTarget())
                            || "nrc_back_img".equals(event.getTarget())) {
                        fragment.saveImagePath(event.getFilePath(), event.getTarget());
                        fragment.updateNextButton();
                    }
                } else {
                    fragment.clearSelectedImage();
                    fragment.returnToSignUpStep();
                }
            }
        }

        @Subscribe
        public void applyLicenseAuth(HitchLicenseAuthResponse event) {
            HitchLicenseFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isFragmentActive()
                    && event != null) {
                fragment.dismissProgressDialog();
                if (event.isSuccess()) {
                    fragment.finishRegistrationStep();
                } else {
                    fragment.clearSelectedImage();
                }
            }
        }
    }
}
