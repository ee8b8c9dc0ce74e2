/*
 * Profile form for name, email and phone with a country code, used to edit an existing account or,
 * without a session, to enter details for a new one. On Android M and later the form is filled
 * only after the GET_ACCOUNTS request returns RESULT_OK with request code 99; earlier versions
 * fill it at once, from saved details or from the SIM and network. Submitting validates the fields
 * and sends editProfile. EditProfileCallback then launches ActivateActivity with request code 103,
 * and a RESULT_OK from it finishes this screen with RESULT_OK too. Facebook login and the
 * delete-account dialog are also started here.
 */
package com.zalnonia.passenger.register;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.grabbike.passenger.R;
import com.solrazo.passenger.analytics.AnalyticsTracker;
import com.solrazo.passenger.preferences.Logger;
import com.solrazo.passenger.preferences.PreferenceHelper;
import com.solrazo.passenger.prefs.UserPrefs2;
import com.solrazo.passenger.rest.PassengerAPI;
import com.solrazo.passenger.rest.model.ProfileEditResponse;
import com.zalnonia.passenger.BaseActivity;
import com.zalnonia.passenger.runtimePermission.RuntimePermissionActivity;
import com.zalnonia.passenger.utils.KeyboardUtils;
import com.zalnonia.passenger.utils.PhoneNumberHelper;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Locale;

public class EditProfileActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        CountryPickerDialog.CountrySelectedListener {

    static final String TAG = EditProfileActivity.class.getSimpleName();

    private TextView nameField;
    private TextView emailField;
    private TextView phoneField;
    ImageView profilePhoto;
    View facebookButton;

    private TextView countryCodeField;
    private ImageView flagView;

    private boolean isEditMode = false;
    /**
     * Created only when Facebook login starts; once it exists, onActivityResult forwards every
     * result to it.
     */
    private CallbackManager facebookCallbackManager;

    /**
     * Starts without the "animated" extra, so finish plays no custom transition on this launch
     * path.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, EditProfileActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected String getScreenName() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.getInstance().closeSession();
        setContentView(R.layout.activity_edit_profile);
        initToolbar();

        // The delete and update buttons both route to onClick.
        findViewById(R.id.ibDeleteAccount).setOnClickListener(this);
        findViewById(R.id.tvUpdateProfile).setOnClickListener(this);

        nameField = (TextView) findViewById(R.id.register_name);
        emailField = (TextView) findViewById(R.id.register_email);
        phoneField = (TextView) findViewById(R.id.register_phone_number);

        profilePhoto = (ImageView) findViewById(R.id.img_profile_photo);

        countryCodeField = (TextView) findViewById(R.id.register_country_code);
        flagView = (ImageView) findViewById(R.id.register_country_flag);

        facebookButton = findViewById(R.id.facebook_button);

        // From Android M the account permission is requested first with request code 99, and
        // loadProfile runs from onActivityResult only if that result is RESULT_OK; any other
        // result leaves the form unfilled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RuntimePermissionActivity.requestPermissions(this, 99, R.string.request_acct, Manifest.permission.GET_ACCOUNTS);
        } else {
            loadProfile();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        nameField.requestFocus();
        // Watchers are added on each resume and removed in onStop; the three watcher callbacks do
        // nothing.
        nameField.addTextChangedListener(this);
        emailField.addTextChangedListener(this);
        phoneField.addTextChangedListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        nameField.removeTextChangedListener(this);
        emailField.removeTextChangedListener(this);
        phoneField.removeTextChangedListener(this);
    }

    @Override
    public void finish() {
        // The transition override comes right after super.finish() so that it applies to this
        // exit; only launches that carry the "animated" extra get the fade-in and slide-out.
        super.finish();
        Intent intent = getIntent();
        if (intent.getBooleanExtra("animated", false)) {
            overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_left);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook login results go to the callback manager before the request codes below are
        // checked.
        if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // Only RESULT_OK is acted on, and other results are not passed to super. Codes 102 and 103
        // both finish this screen with RESULT_OK, and 103 comes from the ActivateActivity launch
        // in EditProfileCallback. Code 99 is the permission request from onCreate.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 102:
                    case 103:
                        setResult(Activity.RESULT_OK);
                        this.finish();
                        break;
                    case 99:
                        loadProfile();
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // Clicks on the country code or the flag are ignored here.
        if (id == R.id.register_country_code || id == R.id.register_country_flag) {
            return;

        } else if (id == R.id.tvUpdateProfile) {
            AnalyticsTracker.getInstance().registrationNext();
            submitProfile();

        } else if (id == R.id.ibBack) {
            finish();

        } else if (id == R.id.ibDeleteAccount) {
            // Facebook is logged out before the confirmation dialog appears, so the logout holds
            // even if the user then cancels.
            LoginManager.getInstance().logOut();
            KeyboardUtils.hideKeyboard(this);

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.registration_dialog_title));
            builder.setMessage(R.string.registration_dialog_message);
            builder.setPositiveButton(R.string.registration_dialog_yes, new RemoveAccountClickListener(this));
            builder.setNegativeButton(R.string.registration_dialog_cancel, new CancelClickListener(this));
            builder.create().show();

        } else if (id == R.id.facebook_button) {
            loginWithFacebook();
            AnalyticsTracker.getInstance().facebookLogin();
        }
    }

    /**
     * Validation short-circuits in the order name, email, phone, so only the first invalid field
     * gets its error and focus. The phone number is reduced to its national form for the chosen
     * country code, and the current Facebook token is sent when a Facebook session exists,
     * otherwise null. EditProfileCallback dismisses the progress dialog.
     */
    private void submitProfile() {
        if (validateName(getName()) && validateEmail(getEmail()) && validatePhone()) {
            KeyboardUtils.hideKeyboard(this);
            showProgressDialog(getString(R.string.create_customer), false);
            String name = getName();
            String email = getEmail();
            String phoneNumber = getPhone();
            Integer phoneCode = getCountryCode();
            String isoCode = getCountryIso();
            phoneNumber = PhoneNumberHelper.getNationalNumber(phoneCode, phoneNumber);
            String fbToken = AccessToken.getCurrentAccessToken() == null ? null : AccessToken.getCurrentAccessToken().getToken();
            PassengerAPI.getInstance().editProfile(phoneNumber, isoCode, phoneCode, name, email, fbToken);
        }
    }

    /**
     * A new callback manager replaces any earlier one on each login, and LoginCallback receives
     * the outcome once onActivityResult forwards the login result. Only public_profile is
     * requested.
     */
    private void loginWithFacebook() {
        facebookCallbackManager = CallbackManager.Factory.create();
        final LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(facebookCallbackManager, new LoginCallback(this));
        loginManager.logInWithReadPermissions(this, Collections.singletonList("public_profile"));
    }

    /**
     * Asks the Graph API for the current user with only the large picture field, using the current
     * access token; the request runs asynchronously and ProfileRequestCallback gets the response.
     */
    final void fetchProfilePicture() {
        final ProfileRequestCallback callback = new ProfileRequestCallback(this);
        final GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), callback);

        final Bundle parameters = request.getParameters();
        parameters.putString("fields", "picture.type(large)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * With a session the fields come from the saved user details and the saved ISO code; without
     * one the country comes from the SIM or network and the number from the device line, when it
     * is available.
     */
    private void loadProfile() {
        if (PreferenceHelper.hasSessionId(this)) {
            nameField.setText(UserPrefs2.getInstance().getName());
            emailField.setText(UserPrefs2.getInstance().getEmail());
            phoneField.setText(UserPrefs2.getInstance().getPhoneNumber());
            onCountrySelected(UserPrefs2.getInstance().getPhoneCountryIsoCode());

        } else {
            detectSimCountry();
            detectPhoneNumber();
        }
    }

    /**
     * The name must have at least 3 characters after getName trims it, so "Al" fails and "Ali"
     * passes. A failure shows an error and takes focus; a success clears any old error.
     */
    private boolean validateName(String name) {
        if (TextUtils.isEmpty(name) || name.length() < 3) {
            nameField.setError(getString(R.string.register_name_missing_v3));
            nameField.requestFocus();
            return false;
        } else {
            nameField.setError(null);
            return true;
        }
    }

    /**
     * Uses the platform email pattern; an empty or non-matching address marks the field and takes
     * focus.
     */
    private boolean validateEmail(String email) {
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError(getString(R.string.register_email_missing_v3));
            emailField.requestFocus();
            return false;
        } else {
            emailField.setError(null);
            return true;
        }
    }

    /**
     * Checks the trimmed number against the phone code of the ISO code stored in
     * countryCodeField's tag, so the same digits can pass for one country and fail for another.
     */
    private boolean validatePhone() {
        String phone = getPhone();
        if (TextUtils.isEmpty(phone) || !PhoneNumberHelper.isPossibleNumber(getCountryCode(), phone)) {
            phoneField.setError(getString(R.string.register_phone_missing_v3));
            phoneField.requestFocus();
            return false;
        } else {
            phoneField.setError(null);
            return true;
        }
    }

    @Override
    public void onCountrySelected(String isoCode) {
        if (!TextUtils.isEmpty(isoCode)) {
            showFlag(isoCode);
            int phoneCode = CountryPickerDialog.getPhoneCode(isoCode);
            countryCodeField.setText("+" + phoneCode);
            countryCodeField.setTag(isoCode);
        }
    }

    private void showFlag(String isoCode) {
        // The drawable name is the ISO code lower-cased with Locale.US, so "SG" looks up flag_sg
        // whatever the device locale's casing rules; a NotFoundException falls back to
        // flag_not_found.
        String boos = ("flag_" + isoCode).toLowerCase(Locale.US);
        try {
            int r = getResources().getIdentifier(boos, "drawable", getPackageName());
            flagView.setImageResource(r);
        } catch (Resources.NotFoundException e) {
            Logger.debug(TAG, "Resource: " + boos + " is not found");
            flagView.setImageResource(R.drawable.flag_not_found);
        }
    }

    /**
     * Falls back from the SIM country to the network country, then to the default_country_iso_code
     * resource, each time the previous one is empty.
     */
    private void detectSimCountry() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        final String simCountryIso = tm.getSimCountryIso();
        String isoCode = simCountryIso;
        if (TextUtils.isEmpty(isoCode)) {
            final String networkCountryIso = tm.getNetworkCountryIso();
            isoCode = networkCountryIso;
            if (TextUtils.isEmpty(isoCode)) {
                isoCode = getString(R.string.default_country_iso_code);
            }
        }
        onCountrySelected(isoCode);
    }

    /**
     * Fills the phone field only when the device reports a line number that is possible for the
     * network country's phone code, and treats -1 from CountryPickerDialog as an unknown code. The
     * number is reduced to national form first. Any exception is logged and leaves the field
     * unchanged.
     */
    private void detectPhoneNumber() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        try {
            final String phoneNumber = tm.getLine1Number();
            final String countryIso = tm.getNetworkCountryIso();
            final int phoneCode = CountryPickerDialog.getPhoneCode(countryIso);

            if (!TextUtils.isEmpty(phoneNumber)  //detect the possible number only
                    && phoneCode != -1 && PhoneNumberHelper.isPossibleNumber(phoneCode, phoneNumber)) {
                String parsedNumber = PhoneNumberHelper.parseNationalNumber(phoneNumber);
                phoneField.setText(parsedNumber);
            }
        } catch (Exception e) {

            Logger.debug(EditProfileActivity.class.getSimpleName(), e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public String getPhone() {
        return phoneField.getText().toString().trim();
    }

    /**
     * Derived from the stored ISO code rather than the displayed text, so it follows the last
     * onCountrySelected call.
     */
    public Integer getCountryCode() {
        return CountryPickerDialog.getPhoneCode(getCountryIso());
    }

    /**
     * Returns the tag set by onCountrySelected, or null before any country has been set.
     */
    public String getCountryIso() {
        return (String) countryCodeField.getTag();
    }

    public String getName() {
        return nameField.getText().toString().trim();
    }

    public String getEmail() {
        return emailField.getText().toString().trim();
    }

    /**
     * Receives the editProfile response through Otto, holds the activity weakly and ignores the
     * event once the activity is gone or no longer alive. The progress dialog is dismissed before
     * the response is checked, so a null response still ends the wait. Success launches
     * ActivateActivity with request code 103 and the current form values, including the raw phone
     * text, and clears the stored user promo code. Failure shows the server message when there is
     * one, or a generic update error.
     */
    private static final class EditProfileCallback {

        private final WeakReference<EditProfileActivity> activityRef;

        public EditProfileCallback(EditProfileActivity activity) {
            this.activityRef = new WeakReference<EditProfileActivity>(activity);
        }

        @com.squareup.otto.Subscribe
        public void editProfile(ProfileEditResponse response) {
            EditProfileActivity activity = activityRef.get();
            if (activity != null && activity.isActivityAlive()) {
                activity.dismissProgressDialog();

                if (response != null && response.isSuccess()) {
                    Toast.makeText(activity, R.string.register_ok, Toast.LENGTH_SHORT).show();
                    ActivateActivity.launch(activity, 103,
                                            activity.getEmail(), activity.getName(), activity.getCountryIso(),
                                            activity.getCountryCode(), activity.getPhone());
                    PreferenceHelper.clearUserPromoCode(activity);

                } else if (response != null && !TextUtils.isEmpty(response.getMessage())) {
                    Toast.makeText(activity, response.getMessage(), Toast.LENGTH_LONG).show();

                } else {
                    Logger.warn(TAG, "Failed to update");
                    Toast.makeText(activity, R.string.update_failed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Same action-bar setup as the activation screen, with the edit-profile title.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.register_toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        View view = LayoutInflater.from(this).inflate(R.layout.actionbar_edit_profile, toolbar);
        final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.title_edit_profile);
    }

    /**
     * Supplies EditProfileCallback as this screen's event subscriber.
     */
    @Override
    protected Object createEventSubscriber() {
        return new EditProfileCallback(this);
    }

}
