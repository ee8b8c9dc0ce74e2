/*
 * Process-wide store for the signed-in user's profile fields, session id, push registration id,
 * installation UUID and last history update time, kept in the default SharedPreferences. init must
 * be called with a Context before use. Until then, most getters return null or 0 and most setters
 * do nothing, but the two registration-id methods read prefs without a null check. Writes use
 * apply, so later reads see the new values at once while the disk write finishes in the
 * background.
 */
package com.solrazo.passenger.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solrazo.passenger.BuildConfigValues;

public class UserPrefs2 {

    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static final UserPrefs2 INSTANCE = new UserPrefs2();
    private SharedPreferences prefs;

    public static final synchronized UserPrefs2 getInstance() {
        return INSTANCE;
    }

    private UserPrefs2() { }

    /**
     * Calling init again only replaces the SharedPreferences reference with the app's default
     * file.
     */
    public void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns true once the edit is queued by apply, not once it is on disk; returns false only
     * when init has not run.
     */
    public boolean saveUserDetails(String email, String name, String phoneCountryISOCode, int phoneCountry, String phoneNumber) {
        boolean success = false;
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString("email", email);
            prefsEditor.putString("name", name);
            prefsEditor.putInt("phoneCountry", phoneCountry);
            prefsEditor.putString("phoneCountryISOCode", phoneCountryISOCode);
            prefsEditor.putString("phoneNumber", phoneNumber);

            prefsEditor.apply();
            success = true;
        }

        return success;
    }

    /**
     * Removes the sign-in keys but keeps uuid_id, gcm_version_code and lastTimeUpdateTheHistory,
     * so the installation UUID survives sign-out.
     */
    public void clear() {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("email");
            editor.remove("name");
            editor.remove("phoneCountry");
            editor.remove("phoneCountryISOCode");
            editor.remove("phoneNumber");
            editor.remove("gcm_registration_id");
            editor.remove("sessionId");
            editor.remove("profilePhotoUrl");
            editor.apply();
        }
    }

    public String getProfilePhotoUrl() {
        return getStringValue("profilePhotoUrl");
    }

    public void setProfilePhotoUrl(String profilePhotoUrl) {
        putString("profilePhotoUrl", profilePhotoUrl);
    }

    public String getEmail() {
        return getStringValue("email");
    }

    public String getGcmRegistrationId() {
        // -1 when nothing was ever stored, which can never equal the build's version code.
        final int registeredVersionCode = prefs.getInt("gcm_version_code", -1);
        final String registrationId = prefs.getString("gcm_registration_id", null);
        final int currentVersionCode = BuildConfigValues.versionCode;
        // Example: an id saved under version code N reads as null once the app runs as N+1, until
        // setGcmRegistrationId stores it again.
        if (registeredVersionCode != currentVersionCode) {
            return null;
        }
        return registrationId;
    }

    public String getName() {
        return getStringValue("name");
    }

    public Integer getPhoneCountry() {
        // getIntValue returns 0 for a missing key, so this boxed value is never null.
        return getIntValue("phoneCountry");
    }

    public String getPhoneCountryIsoCode() {return getStringValue("phoneCountryISOCode");}

    public String getPhoneNumber() {
        return getStringValue("phoneNumber");
    }

    public String getSessionId() {
        return getStringValue("sessionId");
    }

    public String getUuid() {
        return getStringValue("uuid_id");
    }

    public void setGcmRegistrationId(String gcmRegistrationId) {
        final int currentVersionCode = BuildConfigValues.versionCode;
        SharedPreferences.Editor editor = prefs.edit();
        // Stores the version code and the id in one edit, so the check in getGcmRegistrationId
        // matches the id saved with it.
        editor.putInt("gcm_version_code", currentVersionCode);
        editor.putString("gcm_registration_id", gcmRegistrationId);
        editor.apply();
    }

    public void setSessionId(String sessionId) {
        putString("sessionId", sessionId);
    }

    public void setUuid(String uuid) {
        putString("uuid_id", uuid);
    }

    public String getFormattedPhone() {
        Integer phoneCode = getPhoneCountry();
        String phone = getPhoneNumber();

        // Example: country code 65 with number "1234" gives "651234-GBPH"; code 0 with no stored
        // number gives "".
        if (phoneCode == 0 && phone == null) {
            return "";
        }

        return phoneCode + phone + "-GBPH";
    }

    public String getStringValue(String key) {
        if (prefs != null) {
            // A null default means a missing key reads the same as an uninitialised store.
            return prefs.getString(key, null);
        } else {
            return null;
        }
    }

    public int getIntValue(String key) {
        if (prefs != null) {
            return prefs.getInt(key, 0);
        } else {
            return 0;
        }
    }

    public void putString(String key, String value) {
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    public void setLastHistoryUpdateTime(long timestamp) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("lastTimeUpdateTheHistory", timestamp);
            editor.apply();
        }
    }

    public long getLastHistoryUpdateTime() {
        long lastHistoryUpdate = 0;

        if (prefs != null) {
            // 0 both when the key is missing and when init has not run.
            lastHistoryUpdate = prefs.getLong("lastTimeUpdateTheHistory", 0);
        }

        return lastHistoryUpdate;
    }

}
