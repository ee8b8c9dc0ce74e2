package com.solrazo.passenger.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.solrazo.geopip4j.model.CountryEnum;
import com.solrazo.passenger.preferences.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * The DriverPrefs class is responsible to save and update driver personal information data in user preference database.
 */
public class DriverPrefs {

    /**
     * States are stored by their name() string. Renaming a constant makes values already stored
     * read back as NONE.
     */
    public static enum AuthState { PENDING, NORMAL, NONE };

    /**
     * This is the prefix of each driver's preference file name. deleteDriverPrefFiles matches
     * files on it and readPrefsFile builds the path from it, so changing it leaves existing files
     * unread and undeleted.
     */
    private static final String DRIVER_ID = "hitch_driver";
    /**
     * Every key string here is a name persisted on disk, and renaming one loses values already
     * written. clearSharedUserKeys also removes many of these names from the user file, so the two
     * files share them.
     */
    private static final String USER_LOCAL_NRIC_FRONT_AVATAR = "hitch_user_local_nric_front_avatar";
    private static final String USER_LOCAL_NRIC_BACK_AVATAR = "hitch_user_local_nric_back_avatar";
    private static final String USER_LOCAL_NRIC_NAME = "hitch_user_local_nric_name";
    private static final String USER_LOCAL_NRIC_NUMBER = "hitch_user_local_nric_number";
    private static final String USER_LOCAL_NRIC_NATIONALITY = "hitch_user_local_nric_nationality";
    private static final String USER_LOCAL_LICENSE_FRONT_AVATAR = "hitch_user_local_license_front_avatar";
    private static final String USER_LOCAL_LICENSE_BACK_AVATAR = "hitch_user_local_license_back_avatar";
    private static final String USER_LOCAL_LICENSE_SELFIE_AVATAR = "hitch_user_local_license_selfie_avatar";
    private static final String USER_LOCAL_REGISTRATION_CARD_FRONT_AVATAR = "hitch_user_local_registration_card_front_avatar";
    private static final String USER_LOCAL_REGISTRATION_CARD_BACK_AVATAR = "hitch_user_local_registration_card_back_avatar";
    private static final String USER_LOCAL_BANK_NAME = "hitch_user_local_bank_name";
    private static final String USER_LOCAL_BANK_ACCOUNT = "hitch_user_local_bank_account";
    private static final String USER_LOCAL_BANK_NUMBER = "hitch_user_local_bank_number";
    private static final String USER_LOCAL_REFERRAL_CODE = "hitch_user_local_referral_code";
    private static final String USER_LOCAL_VEHICLE_MAKE = "hitch_user_local_vehicle_make";
    private static final String USER_LOCAL_VEHICLE_PETROL = "hitch_user_local_vehicle_petrol";
    private static final String USER_LOCAL_VEHICLE_AVATAR = "hitch_user_local_vehicle_avatar";
    private static final String USER_LOCAL_VEHICLE_MODEL = "hitch_user_local_vehicle_model";
    private static final String USER_LOCAL_VEHICLE_PLATE_NUMBER = "hitch_user_local_vehicle_plate_number";
    private static final String USER_LOCAL_SERVER_LICENSE_FRONT_AVATAR_PATH = "hitch_user_local_server_license_front_avatar_path";
    private static final String USER_LOCAL_SERVER_LICENSE_BACK_AVATAR_PATH = "hitch_user_local_server_license_back_avatar_path";
    private static final String USER_LOCAL_SERVER_LICENSE_SELFIE_AVATAR_PATH = "hitch_user_local_server_license_selfie_avatar_path";
    private static final String USER_LOCAL_SERVER_LICENSE_FRONT_AVATAR_TARGET = "hitch_user_local_server_license_front_avatar_target";
    private static final String USER_LOCAL_SERVER_LICENSE_BACK_AVATAR_TARGET = "hitch_user_local_server_license_back_avatar_target";
    private static final String USER_LOCAL_SERVER_LICENSE_SELFIE_AVATAR_TARGET = "hitch_user_local_server_license_selfie_avatar_target";
    private static final String USER_LOCAL_SERVER_VEHICLE_AVATAR_PATH = "hitch_user_local_server_vehicle_avatar_path";
    private static final String USER_LOCAL_SERVER_VEHICLE_AVATAR_TARGET = "hitch_user_local_server_vehicle_avatar_target";
    private static final String USER_LOCAL_SERVER_REGISTRATION_CARD_FRONT_AVATAR_PATH = "hitch_user_local_server_registration_card_front_avatar_path";
    private static final String USER_LOCAL_SERVER_REGISTRATION_CARD_BACK_AVATAR_PATH = "hitch_user_local_server_registration_card_back_avatar_path";
    private static final String USER_LOCAL_SERVER_REGISTRATION_CARD_FRONT_AVATAR_TARGET = "hitch_user_local_server_registration_card_front_avatar_target";
    private static final String USER_LOCAL_SERVER_REGISTRATION_CARD_BACK_AVATAR_TARGET = "hitch_user_local_server_registration_card_back_avatar_target";
    private static final String USER_NRIC_AUTH_STATE = "hitch_user_nric_auth_state";
    private static final String USER_VEHICLE_AUTH_STATE = "hitch_user_vehicle_auth_state";
    private static final String USER_LICENSE_AUTH_STATE = "hitch_user_license_auth_state";
    private static final String USER_INSURANCE_AUTH_STATE = "hitch_user_insurance_auth_state";
    private static final String USER_BANK_AUTH_STATE = "hitch_user_bank_auth_state";
    private static final String USER_TERMS_AUTH = "hitch_user_terms_auth";
    /**
     * These USER_VEHICLE_* keys are separate from the USER_LOCAL_VEHICLE_* keys.
     * getVehiclePlateNumber, getVehicleAvatar and getVehicleModel read only the local ones.
     */
    private static final String USER_VEHICLE_PLATE_NUMBER = "hitch_user_vehicle_plate_number";
    private static final String USER_VEHICLE_AVATAR = "hitch_user_vehicle_avatar";
    private static final String USER_VEHICLE_MODEL = "hitch_user_vehicle_model";
    private static final String USER_IS_DRIVER = "hitch_user_is_driver";
    /**
     * Rating and total earning are stored as text, while total rides and the flag keys are stored
     * as ints.
     */
    private static final String USER_RATING_AS_DRIVER = "hitch_user_rating_as_driver";
    private static final String USER_TOTAL_EARNING_AS_DRIVER = "hitch_user_total_earning";
    private static final String USER_TOTAL_EARNING_CURRENCY_SYMBOL = "hitch_user_total_earning_currency_symbol";
    private static final String USER_TOTAL_RIDES_AS_DRIVER = "hitch_user_total_rides_as_driver";
    private static final String USER_CLEAR_DRIVER_LICENSE_AUTH_INFO = "hitch_user_clear_driver_license_auth_info";
    private static final String USER_CLEAR_DRIVER_VEHICLE_AUTH_INFO = "hitch_user_clear_driver_vehicle_auth_info";
    private static final String COUNTRY_CODE = "hitch_driver_country_code";
    private static final String CITY_CODE = "hitch_driver_city_code";
    /**
     * Created once when the class loads. All callers share the single prefs field, so opening for
     * another driver switches the file for everyone.
     */
    private static final DriverPrefs instance = new DriverPrefs();
    /**
     * Stays null until open succeeds. Until then, getters return null or 0 and setters do nothing.
     */
    private SharedPreferences prefs;

    /**
     * Returns the shared instance of {@link DriverPrefs}.
     */
    public static final synchronized DriverPrefs getInstance() {

        return instance;
    }

    /**
     * Default constructor of this class.
     */
    private DriverPrefs() {

    }

    /**
     * The open method is responsible to open a shared preference database file.
     * @param context Context @see android.content.Context
     * @param driverId String {@code String}
     */
    public void open(final Context context, final String driverId) {

        // An empty id or a null context leaves prefs unchanged. The previously opened driver file
        // stays in use, or prefs stays null.
        if (!TextUtils.isEmpty(driverId) && context != null) {
            // For example, driverId "42" opens "hitch_driver_42", kept as
            // shared_prefs/hitch_driver_42.xml. readPrefsFile rebuilds this same path.
            this.prefs = context.getSharedPreferences(DriverPrefs.DRIVER_ID + "_" + driverId, Context.MODE_PRIVATE);
            // Runs on every successful open. It removes keys from the UserPrefs file, not from
            // this one. It only has an effect if UserPrefs has been opened, since removeKey skips
            // when that file is not open.
            this.clearSharedUserKeys();
        }
    }

    //region Driver Getter And Setter Methods
    /**
     * The setNricFrontAvatar method is responsible to store a NRIC front avatar path into driver database.
     * @param nricFrontAvatar Nric front avatar path {@code String}.
     */
    public void setNricFrontAvatar(final String nricFrontAvatar) {

        this.putString(DriverPrefs.USER_LOCAL_NRIC_FRONT_AVATAR, nricFrontAvatar);
    }

    /**
     * The setNricBackAvatar method is responsible to store a NRIC back avatar path into driver database.
     * @param nricBackAvatar Nric back avatar path {@code String}.
     */
    public void setNricBackAvatar(final String nricBackAvatar) {

        this.putString(DriverPrefs.USER_LOCAL_NRIC_BACK_AVATAR, nricBackAvatar);
    }

    /**
     * The setNricName method is responsible to store a NRIC name into driver database.
     * @param nricName Nric name {@code String}
     */
    public void setNricName(final String nricName) {

        this.putString(DriverPrefs.USER_LOCAL_NRIC_NAME, nricName);
    }

    /**
     * The setNricNumber method is responsible to store a NRIC number into driver database.
     * @param nricNumber Nric number {@code String}
     */
    public void setNricNumber(final String nricNumber) {

        this.putString(DriverPrefs.USER_LOCAL_NRIC_NUMBER, nricNumber);
    }

    /**
     * The setNricNationality method is responsible to store a NRIC nationality into driver database.
     * @param nricNationality Nric nationality {@code String}
     */
    public void setNricNationality(final String nricNationality) {

        this.putString(DriverPrefs.USER_LOCAL_NRIC_NATIONALITY, nricNationality);
    }

    /**
     * The getLicenseFrontAvatar method is responsible to get the driver license front avatar path.
     * @return Driver license front avatar path {@code String}
     */
    public String getLicenseFrontAvatar() {

        return this.getString(DriverPrefs.USER_LOCAL_LICENSE_FRONT_AVATAR);
    }

    /**
     * The setLicenseFrontAvatar method is responsible to store the driver license front avatar path into driver database.
     * @param licenseFrontAvatar Driver license front avatar path {@code String}
     */
    public void setLicenseFrontAvatar(final String licenseFrontAvatar) {

        this.putString(DriverPrefs.USER_LOCAL_LICENSE_FRONT_AVATAR, licenseFrontAvatar);
    }

    /**
     * The getLicenseBackAvatar method is responsible to get the driver license back avatar path.
     * @return Driver license back avatar path {@code String}
     */
    public String getLicenseBackAvatar() {

        return this.getString(DriverPrefs.USER_LOCAL_LICENSE_BACK_AVATAR);
    }

    /**
     * The setLicenseBackAvatar method is responsible to store the driver license back avatar path into driver database.
     * @param licenseBackAvatar Driver license back avatar path {@code String}
     */
    public void setLicenseBackAvatar(final String licenseBackAvatar) {

        this.putString(DriverPrefs.USER_LOCAL_LICENSE_BACK_AVATAR, licenseBackAvatar);
    }

    /**
     * The getLicenseSelfieAvatar method is responsible to get the driver license selfie avatar path.
     * @return Driver license selfie avatar path {@code String}
     */
    public String getLicenseSelfieAvatar() {

        return this.getString(DriverPrefs.USER_LOCAL_LICENSE_SELFIE_AVATAR);
    }

    /**
     * The setLicenseSelfieAvatar method is responsible to store the driver license selfie avatar path into driver database.
     * @param licenseSelfieAvatar Driver license selfie avatar path {@code String}
     */
    public void setLicenseSelfieAvatar(final String licenseSelfieAvatar) {

        this.putString(DriverPrefs.USER_LOCAL_LICENSE_SELFIE_AVATAR, licenseSelfieAvatar);
    }

    /**
     * The getRegistrationCardFrontAvatar method is responsible to get the driver registration card front avatar path.
     * @return Driver registration card front avatar path {@code String}
     */
    public String getRegistrationCardFrontAvatar() {

        return this.getString(DriverPrefs.USER_LOCAL_REGISTRATION_CARD_FRONT_AVATAR);
    }

    /**
     * The setRegistrationCardFrontAvatar method is responsible to store the driver registration card front avatar path into driver database.
     * @param registrationCardFrontAvatar Driver registration card front avatar path {@code String}
     */
    public void setRegistrationCardFrontAvatar(final String registrationCardFrontAvatar) {

        this.putString(DriverPrefs.USER_LOCAL_REGISTRATION_CARD_FRONT_AVATAR, registrationCardFrontAvatar);
    }

    /**
     * The getRegistrationCardBackAvatar method is responsible to get the driver registration card back avatar path.
     * @return Driver registration card back avatar path {@code String}
     */
    public String getRegistrationCardBackAvatar() {

        return this.getString(DriverPrefs.USER_LOCAL_REGISTRATION_CARD_BACK_AVATAR);
    }

    /**
     * The setRegistrationCardBackAvatar method is responsible to store the driver registration card back avatar path into driver
     * database.
     * @param registrationCardBackAvatar Driver registration card back avatar path {@code String}
     */
    public void setRegistrationCardBackAvatar(final String registrationCardBackAvatar) {

        this.putString(DriverPrefs.USER_LOCAL_REGISTRATION_CARD_BACK_AVATAR, registrationCardBackAvatar);
    }

    /**
     * The getServerLicenseFrontAvatarPath method is responsible to get the driver server license front avatar path.
     * @return Driver server license front avatar path {@code String}
     */
    public String getServerLicenseFrontAvatarPath() {

        return this.getString(DriverPrefs.USER_LOCAL_SERVER_LICENSE_FRONT_AVATAR_PATH);
    }

    /**
     * The setServerLicenseFrontAvatarPath method is responsible to store the driver server license front avatar path into driver
     * database.
     * @param serverLicenseFrontAvatarPath Driver server license front avatar path {@code String}
     */
    public void setServerLicenseFrontAvatarPath(final String serverLicenseFrontAvatarPath) {

        this.putString(DriverPrefs.USER_LOCAL_SERVER_LICENSE_FRONT_AVATAR_PATH, serverLicenseFrontAvatarPath);
    }

    /**
     * The getServerLicenseBackAvatarPath method is responsible to get the driver server license back avatar path.
     * @return Driver server license back avatar path {@code String}
     */
    public String getServerLicenseBackAvatarPath() {

        return this.getString(DriverPrefs.USER_LOCAL_SERVER_LICENSE_BACK_AVATAR_PATH);
    }

    /**
     * The setServerLicenseBackAvatarPath method is responsible to store the driver server license back avatar path into driver
     * database.
     * @param serverLicenseBackAvatarPath Driver server license back avatar path {@code String}
     */
    public void setServerLicenseBackAvatarPath(final String serverLicenseBackAvatarPath) {

        this.putString(DriverPrefs.USER_LOCAL_SERVER_LICENSE_BACK_AVATAR_PATH, serverLicenseBackAvatarPath);
    }

    /**
     * The getServerLicenseSelfieAvatarPath method is responsible to get the driver server license selfie avatar path.
     * @return Driver server license selfie avatar path {@code String}
     */
    public String getServerLicenseSelfieAvatarPath() {

        return this.getString(DriverPrefs.USER_LOCAL_SERVER_LICENSE_SELFIE_AVATAR_PATH);
    }

    /**
     * The setServerLicenseSelfieAvatarPath method is responsible to store the driver server license selfie avatar path into driver
     * database.
     * @param serverLicenseSelfieAvatarPath Driver server license selfie avatar path {@code String}
     */
    public void setServerLicenseSelfieAvatarPath(final String serverLicenseSelfieAvatarPath) {

        this.putString(DriverPrefs.USER_LOCAL_SERVER_LICENSE_SELFIE_AVATAR_PATH, serverLicenseSelfieAvatarPath);
    }

    /**
     * The getServerRegistrationCardFrontAvatarPath method is responsible to get the driver server registration card front avatar
     * path.
     * @return Driver server registration card front avatar path {@code String}
     */
    public String getServerRegistrationCardFrontAvatarPath() {

        return this.getString(DriverPrefs.USER_LOCAL_SERVER_REGISTRATION_CARD_FRONT_AVATAR_PATH);
    }

    /**
     * The setServerRegistrationCardFrontAvatarPath method is responsible to store the driver server registration card front avatar
     * path into driver database.
     * @param serverRegistrationCardFrontAvatarPath Driver server registration card front avatar path {@code String}
     */
    public void setServerRegistrationCardFrontAvatarPath(final String serverRegistrationCardFrontAvatarPath) {

        this.putString(DriverPrefs.USER_LOCAL_SERVER_REGISTRATION_CARD_FRONT_AVATAR_PATH, serverRegistrationCardFrontAvatarPath);
    }

    /**
     * The getServerRegistrationCardBackAvatarPath method is responsible to get the driver server registration card back avatar path.
     * @return Driver server registration card back avatar path {@code String}
     */
    public String getServerRegistrationCardBackAvatarPath() {

        return this.getString(DriverPrefs.USER_LOCAL_SERVER_REGISTRATION_CARD_BACK_AVATAR_PATH);
    }

    /**
     * The setServerRegistrationCardBackAvatarPath method is responsible to store the driver server registration card back avatar
     * path into driver database.
     * @param serverRegistrationCardBackAvatarPath Driver server registration card back avatar path {@code String}
     */
    public void setServerRegistrationCardBackAvatarPath(final String serverRegistrationCardBackAvatarPath) {

        this.putString(DriverPrefs.USER_LOCAL_SERVER_REGISTRATION_CARD_BACK_AVATAR_PATH, serverRegistrationCardBackAvatarPath);
    }

    /**
     * The setServerLicenseFrontAvatarTarget method is responsible to store the driver server license front avatar target into driver
     * database.
     * @param serverLicenseFrontAvatarTarget Driver server license front avatar target {@code String}
     */
    public void setServerLicenseFrontAvatarTarget(final String serverLicenseFrontAvatarTarget) {

        this.putString(DriverPrefs.USER_LOCAL_SERVER_LICENSE_FRONT_AVATAR_TARGET, serverLicenseFrontAvatarTarget);
    }

    /**
     * The setServerLicenseBackAvatarTarget method is responsible to store the driver server license back avatar target into driver
     * database.
     * @param serverLicenseBackAvatarTarget Driver server license back avatar target {@code String}
     */
    public void setServerLicenseBackAvatarTarget(final String serverLicenseBackAvatarTarget) {

        this.putString(DriverPrefs.USER_LOCAL_SERVER_LICENSE_BACK_AVATAR_TARGET, serverLicenseBackAvatarTarget);
    }

    /**
     * The setServerLicenseSelfieAvatarTarget method is responsible to store the driver server license selfie avatar target into driver
     * database.
     * @param serverLicenseSelfieAvatarTarget Driver server license selfie avatar target {@code String}
     */
    public void setServerLicenseSelfieAvatarTarget(final String serverLicenseSelfieAvatarTarget) {

        this.putString(DriverPrefs.USER_LOCAL_SERVER_LICENSE_SELFIE_AVATAR_TARGET, serverLicenseSelfieAvatarTarget);
    }

    /**
     * The setServerRegistrationCardFrontAvatarTarget method is responsible to store the driver server registration card front avatar
     * target into driver database.
     * @param serverRegistrationCardFrontAvatarTarget Driver server registration card front avatar target {@code String}
     */
    public void setServerRegistrationCardFrontAvatarTarget(final String serverRegistrationCardFrontAvatarTarget) {

        this.putString(DriverPrefs.USER_LOCAL_SERVER_REGISTRATION_CARD_FRONT_AVATAR_TARGET, serverRegistrationCardFrontAvatarTarget);
    }

    /**
     * The setServerRegistrationCardBackAvatarTarget method is responsible to store the driver server registration card back avatar
     * target into driver database.
     * @param serverRegistrationCardBackAvatarTarget Driver server registration card back avatar target {@code String}
     */
    public void setServerRegistrationCardBackAvatarTarget(final String serverRegistrationCardBackAvatarTarget) {

        this.putString(DriverPrefs.USER_LOCAL_SERVER_REGISTRATION_CARD_BACK_AVATAR_TARGET, serverRegistrationCardBackAvatarTarget);
    }

    /**
     * The getVehiclePlateNumber method is responsible to get the vehicle plate number.
     * @return Vehicle plate number {@code String}
     */
    public String getVehiclePlateNumber() {

        return this.getString(DriverPrefs.USER_LOCAL_VEHICLE_PLATE_NUMBER);
    }

    /**
     * The setVehiclePlateNumber method is responsible to store the vehicle plate number into driver database.
     * @param vehiclePlateNumber Vehicle plate number {@code String}
     */
    public void setVehiclePlateNumber(final String vehiclePlateNumber) {

        this.putString(DriverPrefs.USER_LOCAL_VEHICLE_PLATE_NUMBER, vehiclePlateNumber);
    }

    /**
     * The getVehicleAvatar method is responsible to get the vehicle avatar path.
     * @return Vehicle avatar path {@code String}
     */
    public String getVehicleAvatar() {

        return this.getString(DriverPrefs.USER_LOCAL_VEHICLE_AVATAR);
    }

    /**
     * The setVehicleAvatar method is responsible to store the vehicle avatar path into driver database.
     * @param vehicleAvatar Vehicle avatar path {@code String}
     */
    public void setVehicleAvatar(final String vehicleAvatar) {

        this.putString(DriverPrefs.USER_LOCAL_VEHICLE_AVATAR, vehicleAvatar);
    }

    /**
     * The getServerVehicleAvatarPath method is responsible to get the server vehicle avatar path.
     * @return Server vehicle avatar path {@code String}
     */
    public String getServerVehicleAvatarPath() {

        return this.getString(DriverPrefs.USER_LOCAL_SERVER_VEHICLE_AVATAR_PATH);
    }

    /**
     * The setServerVehicleAvatarPath method is responsible to store the server vehicle avatar path into driver database.
     * @param serverVehicleAvatarPath Server vehicle avatar path {@code String}
     */
    public void setServerVehicleAvatarPath(final String serverVehicleAvatarPath) {

        this.putString(DriverPrefs.USER_LOCAL_SERVER_VEHICLE_AVATAR_PATH, serverVehicleAvatarPath);
    }

    /**
     * The setServerVehicleAvatarTarget method is responsible to store the driver vehicle avatar target into driver database.
     * @param serverVehicleAvatarTarget Driver vehicle avatar target {@code String}
     */
    public void setServerVehicleAvatarTarget(final String serverVehicleAvatarTarget) {

        this.putString(DriverPrefs.USER_LOCAL_SERVER_VEHICLE_AVATAR_TARGET, serverVehicleAvatarTarget);
    }

    /**
     * The getVehicleMake method is responsible to get the vehicle make name.
     * @return Vehicle make name {@code String}
     */
    public String getVehicleMake() {

        return this.getString(DriverPrefs.USER_LOCAL_VEHICLE_MAKE);
    }

    /**
     * The setVehicleMake method is responsible to store the vehicle make name into driver database.
     * @param vehicleMake Vehicle make name {@code String}
     */
    public void setVehicleMake(final String vehicleMake) {

        this.putString(DriverPrefs.USER_LOCAL_VEHICLE_MAKE, vehicleMake);
    }

    /**
     * The getVehiclePetrol method is responsible to get the vehicle petrol.
     * @return Vehicle petrol {@code String}
     */
    public String getVehiclePetrol() {

        return this.getString(DriverPrefs.USER_LOCAL_VEHICLE_PETROL);
    }

    /**
     * The setVehiclePetrol method is responsible to store the vehicle petrol into driver database.
     * @param vehiclePetrol Vehicle petrol {@code String}.
     */
    public void setVehiclePetrol(final String vehiclePetrol) {

        this.putString(DriverPrefs.USER_LOCAL_VEHICLE_PETROL, vehiclePetrol);
    }

    /**
     * The getReferralCode method is responsible to get the referral code.
     * @return Referral code {@code String}
     */
    public String getReferralCode() {

        return this.getString(DriverPrefs.USER_LOCAL_REFERRAL_CODE);
    }

    /**
     * The setReferralCode method is responsible to store the referral code into driver database.
     * @param referralCode Referral code {@code String}
     */
    public void setReferralCode(final String referralCode) {

        this.putString(DriverPrefs.USER_LOCAL_REFERRAL_CODE, referralCode);
    }

    /**
     * The getVehicleModel method is responsible to get the vehicle model.
     * @return Vehicle model {@code String}
     */
    public String getVehicleModel() {

        return this.getString(DriverPrefs.USER_LOCAL_VEHICLE_MODEL);
    }

    /**
     * The setVehicleModel method is responsible to store the vehicle model into driver database.
     * @param vehicleModel Vehicle model {@code String}
     */
    public void setVehicleModel(final String vehicleModel) {

        this.putString(DriverPrefs.USER_LOCAL_VEHICLE_MODEL, vehicleModel);
    }

    /**
     * The getBankName method is responsible to get the bank name.
     * @return Bank name {@code String}
     */
    public String getBankName() {

        return this.getString(DriverPrefs.USER_LOCAL_BANK_NAME);
    }

    /**
     * The setBankName method is responsible to store the bank name into driver database.
     * @param bankName Bank name {@code String}
     */
    public void setBankName(final String bankName) {

        this.putString(DriverPrefs.USER_LOCAL_BANK_NAME, bankName);
    }

    /**
     * The getBankAccount method is responsible to get the driver bank account.
     * @return Driver bank account {@code String}
     */
    public String getBankAccount() {

        return this.getString(DriverPrefs.USER_LOCAL_BANK_ACCOUNT);
    }

    /**
     * The setBankAccount method is responsible to store the driver bank account into driver database.
     * @param bankAccount Driver bank account {@code String}
     */
    public void setBankAccount(final String bankAccount) {

        this.putString(DriverPrefs.USER_LOCAL_BANK_ACCOUNT, bankAccount);
    }

    /**
     * The getBankNumber method is responsible to get the driver bank number.
     * @return Driver bank number {@code String}
     */
    public String getBankNumber() {

        return this.getString(DriverPrefs.USER_LOCAL_BANK_NUMBER);
    }

    /**
     * The setBankNumber method is responsible to store the driver bank number into driver database.
     * @param bankNumber Driver bank number {@code String}
     */
    public void setBankNumber(final String bankNumber) {

        this.putString(DriverPrefs.USER_LOCAL_BANK_NUMBER, bankNumber);
    }

    /**
     * The setNricAuthState method is responsible to store the current authentication state of Nric into driver database.
     * @param authState Authentication state {@code DriverPrefs#AuthState}
     */
    public void setNricAuthState(final AuthState authState) {

        // authState must not be null because name() is called on it. For example, PENDING is
        // stored as "PENDING".
        this.putString(DriverPrefs.USER_NRIC_AUTH_STATE, authState.name());
    }

    /**
     * The getVehicleAuthState method is responsible to get the authentication state of vehicle document.
     * @return DriverPrefs.AuthState enum value.
     */
    public DriverPrefs.AuthState getVehicleAuthState() {

        // A missing key, an unopened file, or any string other than "NORMAL" or "PENDING"
        // (including "NONE") yields NONE. The match is case-sensitive.
        DriverPrefs.AuthState authState = AuthState.NONE;
        final String state = this.getString(DriverPrefs.USER_VEHICLE_AUTH_STATE);
        if (DriverPrefs.AuthState.NORMAL.name().equals(state)) {
            authState = DriverPrefs.AuthState.NORMAL;
        } else if (DriverPrefs.AuthState.PENDING.name().equals(state)) {
            authState = DriverPrefs.AuthState.PENDING;
        }

        return authState;
    }

    /**
     * The setVehicleAuthState method is responsible to store the current authentication state of vehicle document into driver
     * database.
     * @param authState Authentication state {@code DriverPrefs#AuthState}
     */
    public void setVehicleAuthState(final AuthState authState) {

        this.putString(DriverPrefs.USER_VEHICLE_AUTH_STATE, authState.name());
    }

    /**
     * The getLicenseAuthState method is responsible to get the current authentication state of driver license from driver database.
     * @return DriverPrefs.AuthState enum value.
     */
    public DriverPrefs.AuthState getLicenseAuthState() {

        // Uses the same mapping as getVehicleAuthState: anything but an exact "NORMAL" or
        // "PENDING" yields NONE.
        DriverPrefs.AuthState authState = AuthState.NONE;
        final String state = this.getString(DriverPrefs.USER_LICENSE_AUTH_STATE);
        if (DriverPrefs.AuthState.NORMAL.name().equals(state)) {
            authState = DriverPrefs.AuthState.NORMAL;
        } else if (DriverPrefs.AuthState.PENDING.name().equals(state)) {
            authState = DriverPrefs.AuthState.PENDING;
        }

        return authState;
    }

    /**
     * The setLicenseAuthState method is responsible to store the current authentication state of driver license into driver database.
     * @param authState Driver authentication state {@code DriverPrefs#AuthState}
     */
    public void setLicenseAuthState(final AuthState authState) {

        this.putString(DriverPrefs.USER_LICENSE_AUTH_STATE, authState.name());
    }

    /**
     * The setInsuranceAuthState method is responsible to store the current authentication state of the insurance.
     * @param authState Insurance authentication state {@code DriverPrefs#AuthState}
     */
    public void setInsuranceAuthState(final AuthState authState) {

        this.putString(DriverPrefs.USER_INSURANCE_AUTH_STATE, authState.name());
    }

    /**
     * The getBankAuthState method is responsible to get the current authentication status of bank information.
     * @return DriverPrefs.AuthState enum value.
     */
    public DriverPrefs.AuthState getBankAuthState() {

        // Uses the same mapping as getVehicleAuthState: anything but an exact "NORMAL" or
        // "PENDING" yields NONE.
        DriverPrefs.AuthState authState = AuthState.NONE;
        final String state = this.getString(DriverPrefs.USER_BANK_AUTH_STATE);
        if (DriverPrefs.AuthState.NORMAL.name().equals(state)) {
            authState = DriverPrefs.AuthState.NORMAL;
        } else if (DriverPrefs.AuthState.PENDING.name().equals(state)) {
            authState = DriverPrefs.AuthState.PENDING;
        }

        return authState;
    }

    /**
     * The setBankAuthState method is responsible to store the current authentication status of bank information.
     * @param authState Authentication status {@code DriverPrefs.AuthState}
     */
    public void setBankAuthState(final AuthState authState) {

        this.putString(DriverPrefs.USER_BANK_AUTH_STATE, authState.name());
    }

    /**
     * The getTermsAuth method is responsible to get the driver accepted or not accepted terms and condition.
     * @return Driver accepted or not accepted the terms and condition data.
     */
    public String getTermsAuth() {

        // The raw stored string is returned without interpretation. It is null when never set or
        // when no file is open.
        return this.getString(DriverPrefs.USER_TERMS_AUTH);
    }

    /**
     * The setTermsAuth  method is responsible to store the Driver accepted or not accepted the terms and condition string into driver
     * database.
     * @param termsAuth Driver accepted or not accepted the terms and condition string {@code String}
     */
    public void setTermsAuth(final String termsAuth) {

        this.putString(DriverPrefs.USER_TERMS_AUTH, termsAuth);
    }

    /**
     * The setUserVehiclePlateNumber method is responsible to store the vehicle plate number into driver database.
     * @param plateNumber Vehicle plate number {@code String}
     */
    public void setUserVehiclePlateNumber(final String plateNumber) {

        this.putString(DriverPrefs.USER_VEHICLE_PLATE_NUMBER, plateNumber);
    }

    /**
     * The setUserVehicleAvatar method is responsible to store the vehicle avatar path into driver database.
     * @param avatar Vehicle avatar path {@code String}
     */
    public void setUserVehicleAvatar(final String avatar) {

        this.putString(DriverPrefs.USER_VEHICLE_AVATAR, avatar);
    }

    /**
     * The setUserVehicleModel method is responsible to store the vehicle model into driver database.
     * @param model Vehicle model {@code String}.
     */
    public void setUserVehicleModel(final String model) {

        this.putString(DriverPrefs.USER_VEHICLE_MODEL, model);
    }

    /**
     * The isDriver method is responsible to check either loggedin user is registered as a driver.
     * @return true if the user is registered as a driver, otherwise false.
     */
    public boolean isDriver() {

        // Stored as 1 or 0. A missing key or an unopened file reads as 0, and any value other than
        // 1 counts as false.
        return this.getInt(DriverPrefs.USER_IS_DRIVER) == 1;
    }

    /**
     * The setDriver method is responsible to store a report that the loggedin user is registered as a driver.
     * @param isDriver Either user is driver {@code boolean}
     */
    public void setDriver(final boolean isDriver) {

        // Only 1 is read back as true by isDriver.
        this.putInt(DriverPrefs.USER_IS_DRIVER, isDriver ? 1 : 0);
    }

    /**
     * The isClearDriverLicenseAuthInfo method is responsible to check either driver license authentication information need to be
     * clear or not.
     * @return true if to clear, otherwise return false.
     */
    public boolean isClearDriverLicenseAuthInfo() {

        // Only a stored 1 means true. A missing key reads as 0, which means false.
        return this.getInt(DriverPrefs.USER_CLEAR_DRIVER_LICENSE_AUTH_INFO) == 1;
    }

    /**
     * The setClearDriverLicenseAuthInfo method is responsible to store a value either driver license authentication information need
     * to be clear or not into driver database.
     * @param isClear true if need to clear, otherwise false {@code boolean}
     */
    public void setClearDriverLicenseAuthInfo(final boolean isClear) {

        this.putInt(DriverPrefs.USER_CLEAR_DRIVER_LICENSE_AUTH_INFO, isClear ? 1 : 0);
    }

    /**
     * The isClearDriverVehicleAuthInfo method is responsible to check either driver vehicle authentication information need to be
     * clear or not.
     * @return true if to clear, otherwise return false.
     */
    public boolean isClearDriverVehicleAuthInfo() {

        // Only a stored 1 means true. A missing key reads as 0, which means false.
        return this.getInt(DriverPrefs.USER_CLEAR_DRIVER_VEHICLE_AUTH_INFO) == 1;
    }

    /**
     * The setClearDriverVehicleAuthInfo method is responsible to store a value either driver vehicle authentication information need
     * to be clear or not into driver database.
     * @param isClear true if need to clear, otherwise false {@code boolean}
     */
    public void setClearDriverVehicleAuthInfo(final boolean isClear) {

        this.putInt(DriverPrefs.USER_CLEAR_DRIVER_VEHICLE_AUTH_INFO, isClear ? 1 : 0);
    }

    /**
     * The getRatingAsDriver method is responsible to get the rating score as driver from driver database.
     * @return Rating score as driver {@code double}
     */
    public double getRatingAsDriver() {

        double rating = 0;
        // Written as text by setRatingAsDriver. For example, 4.75 is stored as "4.75".
        String str = this.getString(DriverPrefs.USER_RATING_AS_DRIVER);

        // Null (missing key or unopened file) and "" both yield 0. Any other text goes to
        // Double.parseDouble, which throws NumberFormatException if the text is not numeric.
        if (!TextUtils.isEmpty(str)) {
            rating = Double.parseDouble(str);
        }

        return rating;
    }

    /**
     * The setRatingAsDriver method is responsible to store a rating score as driver into driver database.
     * @param rating Rating score as driver {@code double}
     */
    public void setRatingAsDriver(final double rating) {

        // String.valueOf output always parses back with Double.parseDouble. For example, 4.5 gives
        // "4.5".
        this.putString(DriverPrefs.USER_RATING_AS_DRIVER, String.valueOf(rating));
    }

    /**
     * The getTotalEarning method is responsible to get the total driver earning.
     * @return Total driver earning {@code double}
     */
    public double getTotalEarning() {

        double totalEarning = 0;
        // Written as text by setTotalEarning. A missing value reads as 0, the same as a stored 0.
        String str = this.getString(DriverPrefs.USER_TOTAL_EARNING_AS_DRIVER);

        if (!TextUtils.isEmpty(str)) {
            // Null or "" yields 0. Non-numeric text throws NumberFormatException.
            totalEarning = Double.parseDouble(str);
        }

        return totalEarning;
    }

    /**
     * The setTotalEarning method is responsible to store the total driver earning into driver database.
     * @param totalEarning Total driver earning {@code double}
     */
    public void setTotalEarning(final double totalEarning) {

        // Large amounts are written in exponent form: 12345678.9 becomes "1.23456789E7", which
        // getTotalEarning parses back to the same double.
        this.putString(DriverPrefs.USER_TOTAL_EARNING_AS_DRIVER, String.valueOf(totalEarning));
    }

    /**
     * The getTotalEarningCurrencySymbol method is responsible to get the driver earning currency symbol.
     * @return Total driver earning currency symbol {@code String}
     */
    public String getTotalEarningCurrencySymbol() {

        return this.getString(DriverPrefs.USER_TOTAL_EARNING_CURRENCY_SYMBOL);
    }

    /**
     * The setTotalEarningCurrencySymbol method is responsible to store the driver earning currency symbol into driver database.
     * @param totalEarningCurrencySymbol Total driver earning currency symbol {@code String}
     */
    public void setTotalEarningCurrencySymbol(final String totalEarningCurrencySymbol) {

        this.putString(DriverPrefs.USER_TOTAL_EARNING_CURRENCY_SYMBOL, totalEarningCurrencySymbol);
    }

    /**
     * The getTotalRidesAsDriver method is responsible to get the total number rides as a driver.
     * @return Total number rides as a driver {@code int}
     */
    public int getTotalRidesAsDriver() {

        // A missing key reads as 0, so "never set" cannot be told apart from zero rides.
        return this.getInt(DriverPrefs.USER_TOTAL_RIDES_AS_DRIVER);
    }

    /**
     * The setTotalRidesAsDriver method is responsible to store the total number rides as a driver into driver database.
     * @param totalRidesAsDriver Total number rides as a driver {@code int}
     */
    public void setTotalRidesAsDriver(final int totalRidesAsDriver) {

        this.putInt(DriverPrefs.USER_TOTAL_RIDES_AS_DRIVER, totalRidesAsDriver);
    }

    /**
     * The getCountry method is responsible to get the current country saved in driver database.
     * @return Saved country
     */
    public CountryEnum getCountry() {

        // Null when the code was never set or no file is open. The value is passed on unchanged.
        final String countryCode = this.getString(DriverPrefs.COUNTRY_CODE);
        return CountryEnum.getFromCountryCode(countryCode);
    }

    /**
     * The setCountryCode method is responsible to store the country code into driver database.
     * @param countryCode Country code {@code String}
     */
    public void setCountryCode(final String countryCode) {

        this.putString(DriverPrefs.COUNTRY_CODE, countryCode);
    }

    /**
     * The setCityCode method is responsible to store the city code into driver database.
     * @param cityCode City code {@code String}
     */
    public void setCityCode(final String cityCode) {

        this.putString(DriverPrefs.CITY_CODE, cityCode);
    }
    //endregion

    //region Generic Getter And Setter Methods
    /**
     * The getString method is responsible to read data from driver database file by key and return it in string type.
     * @param key Defined key {@code String}
     * @return {@code String}
     */
    public String getString(final String key) {

        // Returns null both for a missing key and for an unopened instance, so callers cannot tell
        // the two apart.
        return this.prefs != null ? this.prefs.getString(key, null) : null;
    }

    /**
     * The getInt method is responsible to get data from driver database by key and value in int type.
     * @param key Defined Key
     * @return {@code int}
     */
    public int getInt(final String key) {

        // The default is 0, so a stored 0, a missing key and an unopened instance all look the
        // same.
        return this.prefs != null ? this.prefs.getInt(key, 0) : 0;
    }

    /**
     * The putString method is responsible to put a value into shared preference database file.
     * @param key Defined unique key {@code String}
     * @param value Value {@code String}
     */
    public void putString(final String key, final String value) {

        if (this.prefs != null) {
            // apply() updates the in-memory values at once and writes to disk in the background.
            // Each setter makes its own edit, so a run of setters is not one atomic write.
            this.prefs.edit().putString(key, value).apply();
        }
    }

    /**
     * The putInt method is responsible to put a value into shared preference database file.
     * @param key Defined unique key {@code String}
     * @param value Value {@code int}
     */
    public void putInt(final String key, final int value) {

        if (this.prefs != null) {
            // apply() writes to disk in the background. The new value is visible to getInt
            // straight away but may not yet be in the file.
            this.prefs.edit().putInt(key, value).apply();
        }
    }
    //endregion

    /**
     * The deleteDriverPrefFiles method is responsible to delete all driver related database files.
     * @param context Complete context of the application which launch this class @see android.content.Context
     */
    public void deleteDriverPrefFiles(final Context context) {

        if (context != null) {

            if (this.prefs != null) {
                // Empties the cached values of the open file so they are not served or written back.
                this.prefs.edit().clear().commit();
            }

            final StringBuffer dir = new StringBuffer();
            // This is the app data directory (the parent of the files dir) plus shared_prefs,
            // where Android keeps preference files as <name>.xml.
            dir.append(context.getApplicationContext().getFilesDir().getParent()).append("/shared_prefs/");

            final File sharedPrefsDir = new File(dir.toString());
            if (sharedPrefsDir != null && sharedPrefsDir.exists() && sharedPrefsDir.isDirectory()) {
                // listFiles returns null on an I/O error, and that case skips deletion entirely.
                final File[] files = sharedPrefsDir.listFiles();
                if (files != null && files.length > 0) {
                    for (final File file : files) {
                        if (file != null && file.exists()) {
                            final String fileName = file.getName();
                            // This is a substring match. It removes every file whose name contains
                            // "hitch_driver", meaning every driver's file and not only the open
                            // one. "hitch_user.xml" does not match and is kept.
                            if (!TextUtils.isEmpty(fileName) && fileName.indexOf(DriverPrefs.DRIVER_ID) != -1) {
                                // The result of delete is not checked.
                                file.delete();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The readPrefsFile method is responsible to read a shared preference data file.
     * @param context Complete context of the application which launch this class @see android.content.Context
     * @param driverId Driver xml database file name. {@code String}
     * @return Driver preference data {@code String}
     */
    public String readPrefsFile(final Context context, final String driverId) {

        // Returns null when context is null or driverId is empty. Returns "" when the file does
        // not exist.
        String prefsJson = null;
        if (context != null && !TextUtils.isEmpty(driverId)) {

            final StringBuffer dir = new StringBuffer();
            dir.append(context.getApplicationContext().getFilesDir().getParent()).append("/shared_prefs/");
            // Must match the name used in open. For example, driverId "42" gives
            // .../shared_prefs/hitch_driver_42.xml.
            dir.append(DriverPrefs.DRIVER_ID).append("_").append(driverId).append(".xml");

            final File prefsFile = new File(dir.toString());

            final StringBuffer sb = new StringBuffer();
            if (prefsFile.exists()) {
                try {
                    // Reads the raw text of the XML file that backs the preferences.
                    final BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(prefsFile), "UTF-8"));

                    // read line by line until the end of the file
                    String mLine;
                    while ((mLine = reader.readLine()) != null) {
                        // Each line, including the last, gets "\n" appended, so non-empty output
                        // always ends with a newline. "\r\n" endings become "\n".
                        sb.append(mLine).append("\n");
                    }

                    reader.close();

                } catch (final Exception e) {
                    // On a read error, the text gathered so far is returned, which may be partial
                    // or "".
                    Logger.logException(e);
                }
            }
            // Holds only what has reached the disk. Because apply() writes in the background, a
            // value put just before this call may not appear yet.
            prefsJson = sb.toString();
        }

        return prefsJson;
    }

    /**
     * The clearSharedUserKeys method is responsible to remove all driver information keys from user database file.
     */
    private void clearSharedUserKeys() {

        // Every removal acts on the shared "hitch_user" file through UserPrefs. Keys absent there
        // are skipped by removeKey.
        UserPrefs.getInstance().removeKey(DriverPrefs.USER_LOCAL_NRIC_FRONT_AVATAR);
        UserPrefs.getInstance().removeKey(DriverPrefs.USER_LOCAL_NRIC_BACK_AVATAR);
        UserPrefs.getInstance().removeKey(DriverPrefs.USER_LOCAL_NRIC_NAME);
        UserPrefs.getInstance().removeKey(DriverPrefs.USER_LOCAL_NRIC_NUMBER);
        UserPrefs.getInstance().removeKey(DriverPrefs.USER_LOCAL_NRIC_NATIONALITY);

        UserPrefs.getInstance().removeKey(DriverPrefs.USER_LOCAL_LICENSE_FRONT_AVATAR);
        UserPrefs.getInstance().removeKey(DriverPrefs.USER_LOCAL_LICENSE_BACK_AVATAR);
        UserPrefs.getInstance().removeKey(DriverPrefs.USER_LOCAL_LICENSE_SELFIE_AVATAR);

        UserPrefs.getInstance().removeKey(DriverPrefs.USER_LOCAL_BANK_NAME);
        UserPrefs.getInstance().removeKey(DriverPrefs.USER_LOCAL_BANK_ACCOUNT);
        UserPrefs.getInstance().removeKey(DriverPrefs.USER_LOCAL_BANK_NUMBER);

        UserPrefs.getInstance().removeKey(DriverPrefs.USER_LOCAL_REFERRAL_CODE);

        UserPrefs.getInstance().removeKey(DriverPrefs.USER_LOCAL_VEHICLE_MAKE);
        UserPrefs.getInstance().removeKey(DriverPrefs.USER_LOCAL_VEHICLE_PETROL);
        UserPrefs.getInstance().removeKey(DriverPrefs.USER_LOCAL_VEHICLE_AVATAR);
        UserPrefs.getInstance().removeKey(DriverPrefs.USER_LOCAL_VEHICLE_MODEL);
        UserPrefs.getInstance().removeKey(DriverPrefs.USER_LOCAL_VEHICLE_PLATE_NUMBER);

        UserPrefs.getInstance().removeKey(DriverPrefs.USER_NRIC_AUTH_STATE);
        UserPrefs.getInstance().removeKey(DriverPrefs.USER_VEHICLE_AUTH_STATE);
        UserPrefs.getInstance().removeKey(DriverPrefs.USER_LICENSE_AUTH_STATE);
        UserPrefs.getInstance().removeKey(DriverPrefs.USER_INSURANCE_AUTH_STATE);
        UserPrefs.getInstance().removeKey(DriverPrefs.USER_BANK_AUTH_STATE);
        UserPrefs.getInstance().removeKey(DriverPrefs.USER_TERMS_AUTH);

        UserPrefs.getInstance().removeKey(DriverPrefs.USER_VEHICLE_AVATAR);
        UserPrefs.getInstance().removeKey(DriverPrefs.USER_VEHICLE_MODEL);
        UserPrefs.getInstance().removeKey(DriverPrefs.USER_VEHICLE_PLATE_NUMBER);

        UserPrefs.getInstance().removeKey(DriverPrefs.USER_RATING_AS_DRIVER);
        UserPrefs.getInstance().removeKey(DriverPrefs.USER_TOTAL_EARNING_AS_DRIVER);
        UserPrefs.getInstance().removeKey(DriverPrefs.USER_TOTAL_EARNING_CURRENCY_SYMBOL);
        UserPrefs.getInstance().removeKey(DriverPrefs.USER_TOTAL_RIDES_AS_DRIVER);

        UserPrefs.getInstance().removeKey(DriverPrefs.USER_IS_DRIVER);
    }
}
