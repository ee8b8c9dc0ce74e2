/*
 * Runs the hitch Facebook sign-in as a non-cancelable dialog fragment and then routes the user
 * into the passenger or driver hitch flow. onViewCreated does one of three things: it shows the
 * LoginButton, asks LoginManager for missing read permissions, or, given a live token with all
 * three permissions, goes straight to fetchFacebookUserInfo, where a successful login also ends
 * up. FacebookUserInfoCallback then calls registerUser. The nested HitchEventHandler reacts to a
 * successful register response by requesting user info, and a successful user-info response calls
 * continueBooking. Shared state is userType from the arguments and callbackManager, which
 * onActivityResult must feed for login results to arrive.
 */
package com.zalnonia.passenger.hitch;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.grabbike.passenger.R;
import com.solrazo.geopip4j.model.CountryEnum;
import com.solrazo.passenger.db.helper.BookingStore;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.prefs.DriverPrefs;
import com.solrazo.passenger.prefs.UserPrefs2;
import com.solrazo.passenger.prefs.UserPrefs;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.rest.GrabHitchAPI;
import com.solrazo.passenger.rest.model.hitch.HitchRegisterUserResponse;
import com.solrazo.passenger.rest.model.hitch.HitchUserInfoResponse;
import com.zalnonia.passenger.TrackedFragment;
import com.zalnonia.passenger.booking.BookingTaxiActivity;
import com.zalnonia.passenger.hitch.register.sg.HitchAcknowledgementActivity;
import com.zalnonia.passenger.hitch.register.sg.HitchSignUpActivity;
import com.zalnonia.passenger.hitch.route.HitchDriverMainActivity;
import com.zalnonia.passenger.hitch.util.ErrorReporter;
import com.zalnonia.passenger.register.simplifiedregistration.SimplifiedRegisterActivity;
import com.zalnonia.passenger.utils.SupportUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class HitchFacebookLoginDialog extends TrackedFragment implements View.OnClickListener, FacebookCallback<LoginResult> {

    /**
     * Also serves as the fragment-manager tag in showLoginDialog and as the log tag inside
     * FacebookUserInfoCallback.
     */
    static final String TAG = HitchFacebookLoginDialog.class.getSimpleName();

    /**
     * Argument key for the user type; continueBooking acts only on the values
     * hitch_user_type_passenger and hitch_user_type_driver.
     */
    private static final String ARGS_USER_TYPE_KEY = "hitch_user_type";

    /**
     * Requested at login and also checked on an existing token in onViewCreated, where the same
     * three strings are written out separately, so both places must change together.
     */
    private static final List<String> readPermissions =
            Arrays.asList("public_profile", "email", "user_friends");

    /**
     * Entry point for callers; newInstance puts userType in the fragment arguments so it is
     * restored if the fragment is recreated.
     */
    public static void showLoginDialog(FragmentManager fragmentManager, String userType) {
        HitchFacebookLoginDialog hitchFacebookLoginDialog = newInstance(userType);
        hitchFacebookLoginDialog.show(fragmentManager, HitchFacebookLoginDialog.TAG);
    }

    private static HitchFacebookLoginDialog newInstance(String userType) {
        HitchFacebookLoginDialog hitchFacebookLoginDialog = new HitchFacebookLoginDialog();
        Bundle args = new Bundle();
        args.putString(ARGS_USER_TYPE_KEY, userType);
        hitchFacebookLoginDialog.setArguments(args);
        return hitchFacebookLoginDialog;
    }

    /**
     * Created in onCreateView and handed to both LoginButton and LoginManager; onActivityResult
     * forwards results into it, so it must exist before any login starts.
     */
    private CallbackManager callbackManager;

    private LoginButton loginButton;
    private ProgressBar loadingProgress;

    /**
     * Stays null when the arguments lack the key, in which case continueBooking matches neither
     * branch and only hides the progress bar.
     */
    private String userType;

    /**
     * Back presses and outside touches cannot close the dialog, so only the cancel button, a
     * failure path or a finished flow dismisses it. The title feature is requested here because
     * requestFeature must run before the dialog's content view is set.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_hitch_facebook_login, container, false);

        loginButton = (LoginButton) view.findViewById(R.id.login_button);
        loadingProgress = (ProgressBar) view.findViewById(R.id.grab_hitch_facebook_loading);

        view.findViewById(R.id.cancel_facebook_login_dialog_button).setOnClickListener(this);
        callbackManager = CallbackManager.Factory.create();

        Bundle args = getArguments();
        // The fallback value applies only when the key is present with a null value; without
        // arguments userType stays null.
        if (args != null && args.containsKey(ARGS_USER_TYPE_KEY)) {
            userType = args.getString(ARGS_USER_TYPE_KEY, "hitch_user_type_passenger");
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            Logger.debug(TAG, "accessToken isExpired:" + accessToken.isExpired());
        }
        // A missing, empty or expired token sends the user through the LoginButton, whose result
        // reaches onSuccess, onCancel or onError via callbackManager.
        if (accessToken == null || TextUtils.isEmpty(accessToken.getToken()) || accessToken.isExpired()) {
            Logger.debug(TAG, "facebook access token not found or is expired");
            loginButton.setReadPermissions(readPermissions);
            // If using in a fragment
            loginButton.setFragment(this);
            // Callback registration
            loginButton.registerCallback(callbackManager, this);

            loginButton.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);

        } else {
            // With a usable token the button is hidden and the spinner shown while the profile is
            // fetched or permissions are requested again.
            loginButton.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.VISIBLE);

            Set<String> permissions = accessToken.getPermissions();
            Logger.debug(TAG, "granted permissions:" + permissions);
            // All three read permissions are required; if any is missing, the login is repeated
            // with them instead of fetching a profile that may lack, for example, the email.
            if (permissions.contains("public_profile")
                    && permissions.contains("email")
                    && permissions.contains("user_friends")) {
                Logger.debug(TAG, "contains permissions");
                fetchFacebookUserInfo();

            } else {
                Logger.debug(TAG, "logInWithReadPermissions");
                // The callback is registered on LoginManager here because the LoginButton, which
                // is wired up in the other branch, stays hidden and is never clicked.
                LoginManager.getInstance().registerCallback(callbackManager, this);
                LoginManager.getInstance().logInWithReadPermissions(this, readPermissions);
            }
        }
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    /**
     * The Facebook login activity returns its result here, and forwarding it to callbackManager is
     * what triggers onSuccess, onCancel or onError. The null check covers a result arriving before
     * onCreateView has created the manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "requestCode:" + requestCode + ",resultCode:" + resultCode);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requests the current user's profile and lets FacebookUserInfoCallback handle the result on
     * completion. It reads the token from AccessToken.getCurrentAccessToken, so it must run only
     * once a token exists.
     */
    private void fetchFacebookUserInfo() {
        loginButton.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);

        Logger.debug(TAG, "getFaceBookUserInfo");
        GraphRequest.GraphJSONObjectCallback handlingRequest = new FacebookUserInfoCallback(this);
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), handlingRequest);
        Bundle parameters = request.getParameters();
        // These five names are exactly the keys FacebookUserInfoCallback reads with optString; a
        // field left out here would arrive there as an empty string.
        parameters.putString("fields", "id,name,email,gender,age_range");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Second step after a successful registration; its result arrives as a HitchUserInfoResponse
     * in HitchEventHandler.getHitchUserInfo. With no stored taxi type no request is made and the
     * dialog stays on its spinner.
     */
    private void fetchHitchUserInfo() {
        TaxiType taxiType = BookingStore.getTaxiType();
        if (taxiType != null) {
            GrabHitchAPI.getInstance().getUserInfo(taxiType.getId());
        }
    }

    /**
     * Final step after user info succeeds. A passenger gets the booking screen, is marked as
     * passenger, and the hitch route event is logged with the user id. For a driver, an upgrade
     * page URL takes priority; registered drivers then go to the driver main screen, and everyone
     * else follows the sign-up flow for the stored country.
     */
    private void continueBooking() {
        Logger.debug(TAG, "continueBooking");
        // Hidden before the usability check so the spinner is cleared even when the method returns
        // early.
        loadingProgress.setVisibility(View.GONE);
        if (!isFragmentUsable()) {
            return;
        }
        if ("hitch_user_type_passenger".equals(userType)) {
            HitchPassengerBookingActivity.start(getActivity());
            UserPrefs.getInstance().setPassenger(true);
            AnalyticsTracker.getInstance().hitchRoute(false, UserPrefs.getInstance().getUserId());

        } else if ("hitch_user_type_driver".equals(userType)) {
            String upgradePage = UserPrefs.getInstance().getUpgradePage();
            // A non-empty upgrade page is opened instead of any driver screen, even when isDriver
            // would be true.
            if (!TextUtils.isEmpty(upgradePage)) {
                SupportUtils.openUrl(getActivity(), upgradePage);
            } else {
                if (DriverPrefs.getInstance().isDriver()) {
                    HitchDriverMainActivity.start(getActivity());
                } else {
                    CountryEnum country = DriverPrefs.getInstance().getCountry();
                    // Only Singapore and Malaysia have a flow; for any other country nothing is
                    // started and the dialog is simply dismissed by getHitchUserInfo.
                    switch (country) {
                        case SINGAPORE:
                            handleSingaporeFlow();
                            break;

                        case MALAYSIA:
                            handleMalaysiaFlow();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Chooses the Singapore screen from the stored vehicle and license auth states and the terms
     * flag. If either state is NONE, sign-up starts. Otherwise terms "no" opens the
     * acknowledgement screen, and both states NORMAL with terms "yes" shows the
     * account_ban_dialog_msg toast. Any other combination shows the sign-up-complete view, but
     * only when the host activity is a BookingTaxiActivity.
     */
    private void handleSingaporeFlow() {
        DriverPrefs.AuthState vehicleAuthState = DriverPrefs.getInstance().getVehicleAuthState();
        DriverPrefs.AuthState licenseAuthState = DriverPrefs.getInstance().getLicenseAuthState();
        if (vehicleAuthState != DriverPrefs.AuthState.NONE
                && licenseAuthState != DriverPrefs.AuthState.NONE) {
            // Calling equals on the literal keeps a null terms value out of this branch and out of
            // the "yes" check below.
            if ("no".equals(DriverPrefs.getInstance().getTermsAuth())) {
                HitchAcknowledgementActivity.start(getActivity());
            } else {
                if (vehicleAuthState == DriverPrefs.AuthState.NORMAL
                        && licenseAuthState == DriverPrefs.AuthState.NORMAL
                        && "yes".equals(DriverPrefs.getInstance().getTermsAuth())) {
                    Toast.makeText(getActivity(),
                            getString(R.string.account_ban_dialog_msg),
                            Toast.LENGTH_LONG).show();
                } else if ((getActivity() instanceof BookingTaxiActivity)) {
                    ((BookingTaxiActivity) getActivity()).showHitchSignUpComplete();
                }
            }
        } else {
            HitchSignUpActivity.start(getActivity());
        }
    }

    /**
     * Makes the same decision as handleSingaporeFlow but opens the Malaysian register screens.
     * Before sign-up it can also wipe stored documents whose auth state has gone back to NONE.
     */
    private void handleMalaysiaFlow() {
        DriverPrefs.AuthState vehicleAuthState = DriverPrefs.getInstance().getVehicleAuthState();
        DriverPrefs.AuthState licenseAuthState = DriverPrefs.getInstance().getLicenseAuthState();
        if (vehicleAuthState != DriverPrefs.AuthState.NONE
                && licenseAuthState != DriverPrefs.AuthState.NONE) {
            if ("no".equals(DriverPrefs.getInstance().getTermsAuth())) {
                com.zalnonia.passenger.hitch.register.my.HitchAcknowledgementActivity
                        .start(getActivity());
            } else {
                if (vehicleAuthState == DriverPrefs.AuthState.NORMAL
                        && licenseAuthState == DriverPrefs.AuthState.NORMAL
                        && "yes".equals(DriverPrefs.getInstance().getTermsAuth())) {
                    Toast.makeText(getActivity(),
                            getString(R.string.account_ban_dialog_msg),
                            Toast.LENGTH_LONG).show();
                } else if ((getActivity() instanceof BookingTaxiActivity)) {
                    ((BookingTaxiActivity) getActivity()).showHitchSignUpComplete();
                }
            }
        } else {
            // Drop previously stored sign-up data before starting the sign-up again
            if (licenseAuthState == DriverPrefs.AuthState.NONE
                    && DriverPrefs.getInstance().isClearDriverLicenseAuthInfo()) {
                // Both the local image and the server path and target of each of the five license
                // and registration-card images are reset, so sign-up starts without earlier
                // uploads.
                DriverPrefs.getInstance().setRegistrationCardFrontAvatar("");
                DriverPrefs.getInstance().setRegistrationCardBackAvatar("");
                DriverPrefs.getInstance().setLicenseSelfieAvatar("");
                DriverPrefs.getInstance().setLicenseFrontAvatar("");
                DriverPrefs.getInstance().setLicenseBackAvatar("");
                DriverPrefs.getInstance().setServerRegistrationCardFrontAvatarPath("");
                DriverPrefs.getInstance().setServerRegistrationCardBackAvatarPath("");
                DriverPrefs.getInstance().setServerLicenseSelfieAvatarPath("");
                DriverPrefs.getInstance().setServerLicenseFrontAvatarPath("");
                DriverPrefs.getInstance().setServerLicenseBackAvatarPath("");
                DriverPrefs.getInstance().setServerRegistrationCardFrontAvatarTarget("");
                DriverPrefs.getInstance().setServerRegistrationCardBackAvatarTarget("");
                DriverPrefs.getInstance().setServerLicenseSelfieAvatarTarget("");
                DriverPrefs.getInstance().setServerLicenseFrontAvatarTarget("");
                DriverPrefs.getInstance().setServerLicenseBackAvatarTarget("");
                // Clearing the flag means the wipe runs once; it runs again only after the flag is
                // set true elsewhere.
                DriverPrefs.getInstance().setClearDriverLicenseAuthInfo(false);
            }
            // Vehicle data is checked on its own, so with the license NONE and the vehicle in
            // another state, only the license set is wiped.
            if (vehicleAuthState == DriverPrefs.AuthState.NONE
                    && DriverPrefs.getInstance().isClearDriverVehicleAuthInfo()) {
                DriverPrefs.getInstance().setVehicleAvatar("");
                DriverPrefs.getInstance().setServerVehicleAvatarPath("");
                DriverPrefs.getInstance().setServerVehicleAvatarTarget("");
                DriverPrefs.getInstance().setClearDriverVehicleAuthInfo(false);
            }
            com.zalnonia.passenger.hitch.register.my.HitchSignUpActivity
                    .start(getActivity());
        }
    }

    @Override
    protected Object createTrackingToken() {
        return new HitchEventHandler(this);
    }

    /**
     * Reached through callbackManager after a successful login on either the LoginButton or the
     * LoginManager path; the SDK has made the new token current, so the profile fetch can use it.
     */
    @Override
    public void onSuccess(LoginResult loginResult) {
        Logger.debug(TAG, "onSuccess accessToken expired at:" + loginResult.getAccessToken().getExpires());
        fetchFacebookUserInfo();
    }

    /**
     * Only reported: the dialog stays open and can still be closed with its cancel button, since
     * it cannot be cancelled any other way.
     */
    @Override
    public void onCancel() {
        ErrorReporter.reportError2("facebook", "onCancel is called.");
    }

    /**
     * Unlike onCancel, an error ends the attempt: the user sees the login-failed toast and the
     * dialog closes.
     */
    @Override
    public void onError(FacebookException error) {
        ErrorReporter.reportError2("facebook", error != null ? "onError is called." + error.getMessage() : "onError is called.");
        Toast.makeText(getActivity(), getString(R.string.hitch_facebook_login_failed), Toast.LENGTH_LONG).show();
        dismiss();
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive once the fragment is no longer usable are ignored.
        if (!isFragmentUsable()) {
            return;
        }
        switch (view.getId()) {
            case R.id.cancel_facebook_login_dialog_button:
                dismiss();
                break;

            default:
                break;
        }
    }

    // Receives the hitch API responses from the event bus
    private static final class HitchEventHandler {

        /**
         * Held weakly so the handler does not keep a dismissed fragment alive; each callback
         * checks for null before using it.
         */
        private final WeakReference<HitchFacebookLoginDialog> activityRef;

        public HitchEventHandler(HitchFacebookLoginDialog fragment) {
            this.activityRef = new WeakReference<HitchFacebookLoginDialog>(fragment);
        }

        @com.squareup.otto.Subscribe
        public void getHitchUserInfo(HitchUserInfoResponse response) {
            HitchFacebookLoginDialog fragment = activityRef.get();
            // Responses are dropped when the fragment is gone or unusable, and a null response is
            // ignored as well.
            if (fragment != null && fragment.isFragmentUsable() && response != null) {
                if (response.isSuccess()) {
                    // continueBooking runs before dismiss because it starts the next screen from
                    // getActivity() and checks that the fragment is still usable.
                    fragment.continueBooking();
                    fragment.dismiss();
                } else {
                    // api error
                    Toast.makeText(fragment.getActivity(), fragment.getString(R.string.hitch_user_request_failed), Toast.LENGTH_LONG).show();
                    fragment.dismiss();
                }
            }
        }

        @com.squareup.otto.Subscribe
        public void registerHitchUser(HitchRegisterUserResponse response) {
            HitchFacebookLoginDialog fragment = activityRef.get();
            if (fragment != null && fragment.isFragmentUsable() && response != null) {
                if (response.isSuccess()) {
                    // A successful registration leads to the user-info request, whose response
                    // lands in getHitchUserInfo above.
                    fragment.fetchHitchUserInfo();
                } else {
                    // An authorization error signs the user out: both user preference stores and
                    // the driver preference files are cleared, and re-registration starts before
                    // the dialog closes.
                    if (response.isAuthorizationError()) {
                        UserPrefs2.getInstance().clear();
                        UserPrefs.getInstance().clear();
                        DriverPrefs.getInstance().deleteDriverPrefFiles(fragment.getActivity());
                        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.create_booking_please_reregister), Toast.LENGTH_LONG).show();
                        SimplifiedRegisterActivity.start(fragment.getActivity(), false);
                        fragment.dismiss();
                    } else {
                        // api error
                        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.hitch_user_request_failed), Toast.LENGTH_LONG).show();
                        fragment.dismiss();
                    }
                }
            }
        }

    }

}
