package com.solrazo.passenger.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.solrazo.passenger.preferences.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * The UserPrefs class is responsible to save and update loggedin user personal information data in user preference database.
 */
public class UserPrefs {

    /**
     * The file name "hitch_user" maps to shared_prefs/hitch_user.xml, and readPrefsFile rebuilds
     * that path. It does not contain "hitch_driver", so DriverPrefs.deleteDriverPrefFiles leaves
     * it.
     */
    private static final String USER_ID = "hitch_user";
    private static final String USER_KEY_ID = "hitch_user_id";
    private static final String USER_NAME = "hitch_user_name";
    private static final String USER_EMAIL = "hitch_user_email";
    private static final String USER_GENDER = "hitch_user_gender";
    private static final String USER_AVATAR = "hitch_user_avatar";
    private static final String USER_IS_PASSENGER = "hitch_user_is_passenger";
    private static final String USER_AGE_RANGE = "hitch_user_age_range";
    private static final String USER_UPGRADE_PAGE = "hitch_user_upgrade_page";
    private static final UserPrefs instance = new UserPrefs();
    /**
     * Stays null until open runs with a context. Until then, getters return null or 0 and setters
     * and removals do nothing. DriverPrefs.open clears keys here only after this is set.
     */
    private SharedPreferences prefs;

    /**
     * Returns the shared instance of {@link UserPrefs}.
     */
    public static final synchronized UserPrefs getInstance() {
        return instance;
    }

    /**
     * Default constructor of this class.
     */
    private UserPrefs() {

    }

    /**
     * The open method is responsible to open a shared preference database file.
     * @param context Context @see android.content.Context
     */
    public void open(final Context context) {

        // A null context leaves the previously opened file, or null, in place.
        if (context != null) {
            this.prefs = context.getSharedPreferences(UserPrefs.USER_ID, Context.MODE_PRIVATE);
        }
    }

    //region User Getter And Setter Methods
    /**
     * The setUserId method is responsible to store unique user id into user database file.
     * @param userid Unique user id {@code String}
     */
    public void setUserId(final String userid) {

        this.putString(UserPrefs.USER_KEY_ID, userid);
    }

    /**
     * The getUserId method is responsible to return the current logedin user unique id.
     * @return User unique id {@code String}
     */
    public String getUserId() {

        return this.getString(UserPrefs.USER_KEY_ID);
    }

    /**
     * The hasUserId method is responsible to check user has set unique user id or not.
     * @return true for already set user id, while return false when user is not login.
     */
    public boolean hasUserId() {
        // Both null and "" count as no user, so storing an empty id reads as logged out.
        return !TextUtils.isEmpty(this.getUserId());
    }

    /**
     * The isPassenger method is responsible to check logedin user is registered as a passenger or not.
     * @return Either user is passenger or not {@code boolean}
     */
    public boolean isPassenger() {

        boolean isPassenger = false;
        final int passenger = this.getInt(UserPrefs.USER_IS_PASSENGER);
        // Only a stored 1 means passenger. A missing key reads as 0.
        if (passenger == 1) {
            isPassenger = true;
        }

        return isPassenger;
    }

    /**
     * The setPassenger method is responsible to store either user is register as a passenger or not in user database file.
     * @param isPassenger Either user is passenger or not {@code boolean}
     */
    public void setPassenger(final boolean isPassenger) {

        this.putInt(UserPrefs.USER_IS_PASSENGER, isPassenger ? 1 : 0);
    }

    /**
     * The setName method is responsible to store user name into user database file.
     * @param name User name {@code String}
     */
    public void setName(final String name) {

        this.putString(UserPrefs.USER_NAME, name);
    }

    /**
     * The setEmail method is responsible to store user email into user database file.
     * @param email User email {@code String}
     */
    public void setEmail(final String email) {

        this.putString(UserPrefs.USER_EMAIL, email);
    }

    /**
     * The setGender method is responsible to store the user gender into database file.
     * @param gen User gender {@code String}
     */
    public void setGender(final String gen) {

        this.putString(UserPrefs.USER_GENDER, gen);
    }

    /**
     * The setAvatar method is responsible to store user avatar path into database file.
     * @param avatar User avatar path {@code String}
     */
    public void setAvatar(final String avatar) {

        this.putString(UserPrefs.USER_AVATAR, avatar);
    }

    /**
     * The setAgeRange method is responsible to store user age range into database file.
     * @param ageRange User age range {@code String}
     */
    public void setAgeRange(final String ageRange) {

        this.putString(UserPrefs.USER_AGE_RANGE, ageRange);
    }

    /**
     * The setUpgradePage method is responsible to store the user status json of last success upgraded page into database file.
     * @param upgradePage Json status of last success upgraded page {@code String}
     */
    public void setUpgradePage(final String upgradePage) {

        this.putString(UserPrefs.USER_UPGRADE_PAGE, upgradePage);
    }

    /**
     * The getUpgradePage method is responsible to get current upgraded page number and its status stored in the user database file.
     * @return Upgraded page number and status {@code String}
     */
    public String getUpgradePage() {

        return this.getString(UserPrefs.USER_UPGRADE_PAGE);
    }
    //endregion

    //region Generic Getter And Setter Methods
    /**
     * The getString method is responsible to read data from user database file by key and return it in string type.
     * @param key Defined key {@code String}
     * @return String
     */
    public String getString(final String key) {
        // Returns null both for a missing key and for an unopened instance.
        return this.prefs != null ? this.prefs.getString(key, null) : null;
    }

    /**
     * The getInt method is responsible to get data from user database by key and value in int type.
     * @param key Defined Key
     * @return int
     */
    public int getInt(final String key) {
        return this.prefs != null ? this.prefs.getInt(key, 0) : 0;
    }

    /**
     * The putString method is responsible to put a value into shared preference database file.
     * @param key Defined unique key {@code String}
     * @param value Value {@code String}
     */
    public void putString(final String key, final String value) {

        if (this.prefs != null) {
            // apply() updates memory at once and writes to disk in the background. Each call is a
            // separate edit.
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
            this.prefs.edit().putInt(key, value).apply();
        }
    }
    //endregion

    /**
     * The clear method is responsible to clear all keys stored in user database file.
     */
    public void clear() {
        if (this.prefs != null) {
            // Removes every key, including the user id, so hasUserId returns false afterwards.
            this.prefs.edit().clear().apply();
        }
    }

    /**
     * The removeKey method is responsible to remove a key from the user database file.
     * @param key Key to be remove from the user information database file.
     */
    public void removeKey(final String key) {

        // Null or empty keys are ignored. The contains check avoids an edit when the key is
        // absent.
        if (this.prefs != null && !TextUtils.isEmpty(key) && this.prefs.contains(key)) {
            this.prefs.edit().remove(key).apply();
        }
    }

    /**
     * The readPrefsFile method is responsible to read a shared preference data file.
     * @param context Complete context of the application which launch this class @see android.content.Context
     * @return User preference data {@code String}
     */
    public String readPrefsFile(final Context context) {

        String prefsJson = null;
        // Returns null for a null context and "" when the file does not exist.
        if (context != null) {

            final StringBuffer dir = new StringBuffer();
            dir.append(context.getApplicationContext().getFilesDir().getParent()).append("/shared_prefs/");
            dir.append(UserPrefs.USER_ID).append(".xml");

            final File prefsFile = new File(dir.toString());

            final StringBuffer sb = new StringBuffer();
            if (prefsFile.exists()) {
                try {
                    final BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(prefsFile), "UTF-8"));

                    // read line by line until the end of the file
                    String mLine;
                    while ((mLine = reader.readLine()) != null) {
                        // Every line gets "\n" appended, including the last one.
                        sb.append(mLine).append("\n");
                    }

                    reader.close();

                } catch (final Exception e) {
                    // On a read error, the text gathered so far is returned, which may be partial.
                    Logger.logException(e);
                }
            }
            prefsJson = sb.toString();
        }

        return prefsJson;
    }
}
