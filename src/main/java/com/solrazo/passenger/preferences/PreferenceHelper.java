/*
 * Reads and writes single values in the app's default SharedPreferences, obtained from the given
 * Context on each call, so every method here works on the same shared store. Most keys have a
 * getter and a setter with their own default. Setters either commit, which writes synchronously
 * before returning, or apply, which updates memory at once and writes to disk later; both ignore
 * the outcome. Storing a null string removes the key, which the clear methods rely on. Debug
 * server addresses are kept only while PassengerApplication2.appEnabled is true, and
 * resetPreferences records the version code before writing its defaults.
 */
package com.solrazo.passenger.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.solrazo.passenger.BuildConfigValues;
import com.solrazo.passenger.PassengerApplication2;
import com.solrazo.passenger.model.TaxiType;
import com.solrazo.passenger.prefs.UserPrefs2;

import java.util.HashSet;
import java.util.Set;

/**
 * Utility class to perform common tasks related to the app preferences.
 */
public final class PreferenceHelper {

    /**
     * Tag passed to Logger so debug lines from this class can be told apart from others.
     */
    private static final String TAG = PreferenceHelper.class.getSimpleName();


    /**
     * Private so the class, which has only static members, is never instantiated.
     */
    private PreferenceHelper() {

    }

	/**
	 * Clears the session id in the app preferences.
	 */
    public static void clearSessionId(final Context context) {
        // Passing null to putString removes the key, so afterwards getSessionId returns null and
        // hasSessionId returns false.
        setSessionId(context, null);
    }
	
	/**
	 * Sets the session id in the app preferences.
	 */
    public static void setSessionId(final Context context, final String sessionId) {

        // A fresh editor is obtained per call; its changes are not visible to readers until commit
        // runs.
        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        editor.putString("sessionId", sessionId);
        // commit writes synchronously, so a getSessionId right after this call already sees the
        // new value; the boolean result is not checked.
        editor.commit();
        // Logs the value itself, which is null when called from clearSessionId.
        Logger.debug(TAG, "Setting sessionId: " + sessionId);

    }

    /**
     * Set Google advertising id
     */
    public static void setGoogleAdvId(final Context context, final String googleAdvId) {

        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        editor.putString("googleAdvId", googleAdvId);
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // following getGoogleAdvId sees the value even before the file write finishes.
        editor.apply();
        Logger.debug(TAG, "Setting googleAdvId: " + googleAdvId);

    }

    /**
     * Returns the empty string, not null, when no id has been stored, so callers test with isEmpty
     * rather than a null check.
     */
    public static String getGoogleAdvId(final Context context) {

        return PreferenceManager.getDefaultSharedPreferences(context).getString("googleAdvId", "");

    }
	
	/**
	 * Returns the stored session id, or null if none is stored.
	 */
    public static String getSessionId(final Context context) {

        // Null as the default is what hasSessionId relies on; an empty string stored through
        // setSessionId still counts as a session there.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("sessionId", null);

    }

	/**
	 * Returns whether auto-delete is enabled. Auto-delete is enabled by default.
	 */
	public static Boolean getAutoDelete(final Context context) {
		// A missing key yields true, so auto-delete stays on until false is stored under this key.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_auto_delete", true);
	}

	/**
	 * Returns the maximum number of months a booking will be kept saved, or null if not set or not a number.
	 */
	public static Integer getMonthsDeleteLimit(final Context context) {
		// The limit is kept as a string, as resetPreferences writes "3", so it must be parsed here
		// rather than read with getInt.
		String value = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_months_delete_limit", null);
		Integer monthsDeleteLimit = null;
		if (value != null) {
			try {
				// Integer.valueOf accepts only a plain decimal integer with an optional sign: "3"
				// gives 3, while "3 " or "three" throws and leaves the result null. Zero and
				// negative values pass through unchecked.
				monthsDeleteLimit = Integer.valueOf(value);
			} catch (final NumberFormatException nfe) {
				// The failure is logged and swallowed, so callers cannot tell a malformed value
				// from an absent one; both give null.
				Logger.logException(nfe);
			}
		}
		
		return monthsDeleteLimit;
	}

	/**
	 * Returns the maximum number of recent bookings allowed to retain in the app.
	 */
	public static Integer getRecentLimit(final Context context) {
		// Same string-stored scheme as getMonthsDeleteLimit; after resetPreferences the stored "4"
		// parses to 4, and an absent or malformed value gives null.
		String value = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_recent_limit", null);
		Integer recentLimit = null;
		if (value != null) {
			try {
				recentLimit = Integer.valueOf(value);
			} catch (final NumberFormatException nfe) {
				Logger.logException(nfe);
			}
		}
		
		return recentLimit;
	}

	/**
	 * Resets the preferences by setting new values to the supplied keys. Unsupplied keys will be ignored (their value
	 * will remain "as-is").
	 */
	public static void resetPreferences(final Context context) {
		// This editor is created first, but savePreferenceVersion uses its own editor and commit,
		// so the version is written before, and independently of, the defaults below.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = prefs.edit();
		savePreferenceVersion(context);

		// The three defaults go through one editor and one commit, so they are applied together;
		// the limits are stored as strings to match how getMonthsDeleteLimit and getRecentLimit
		// parse them.
		editor.putBoolean("pref_key_auto_delete", true);
		editor.putString("pref_key_months_delete_limit", "3");
		editor.putString("pref_key_recent_limit", "4");
		editor.commit();
	}
	
	/**
	 * Returns true if a session id is still stored in the app preferences.
	 */
    public static boolean hasSessionId(final Context context) {

        // True for any non-null stored value, including an empty string.
        return getSessionId(context) != null;

    }

	/**
	 * Returns true if the user prefs hold a non-empty name.
	 */
    public static boolean isLoggedIn() {

        // Depends on the UserPrefs2 singleton rather than on the Context store, so no Context is
        // needed; a null or empty name both count as logged out, since TextUtils.isEmpty covers
        // both.
        return !TextUtils.isEmpty(UserPrefs2.getInstance().getName());
    }
    
    /**
	 * Returns the version of the app preferences.
	 */
    public static int getPreferenceVersion(final Context context) {

        // Returns 0 when savePreferenceVersion has never run on this store.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("preferenceVersion", 0);

    }
	
	/**
	 * Stores the current version code as the version of the app preferences.
	 */
    public static void savePreferenceVersion(final Context context) {

        // The build's version code, read each time this method runs.
        final int versionCode = BuildConfigValues.versionCode;

        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        // Written with its own commit, so it lands on disk even when called from resetPreferences
        // before the defaults are committed.
        editor.putInt("preferenceVersion", versionCode);
        editor.commit();

    }

	/**
	 * Determines whether the to-resent activation code has been sent.
	 */
    public static boolean isActivationCodeResent(final Context context) {

        // Defaults to false when the flag was never stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "activationCodeResent", false);

    }
	
	/**
	 * Sets whether the to-resent activation code has been sent.
	 */
    public static void setActivationCodeResent(final Context context, final boolean sentStatus) {

        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        // commit makes the new status visible to isActivationCodeResent as soon as this returns.
        editor.putBoolean("activationCodeResent", sentStatus);
        editor.commit();

    }
	
	/**
	 * Stores whether a new SMS activation code has been requested.
	 */
    public static void setSmsActivationRequested(final Context context, final boolean requestStatus) {

        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        // Stored with commit; the key name differs in case from the voice flags, so both spellings
        // must be kept as written.
        editor.putBoolean("SMSActivationRequested", requestStatus);
        editor.commit();

    }
	
	/**
	 * Stores whether there is still an SMS activation code pending to be used.
	 */
    public static void setHasSmsActivation(final Context context, final boolean hasActivation) {

        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        // Written synchronously like the other activation flags.
        editor.putBoolean("hasSMSActivation", hasActivation);
        editor.commit();

    }
	
	/**
	 * Stores whether a new voice activation code has been requested.
	 */
    public static void setVoiceActivationRequested(final Context context, final boolean requestStatus) {

        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        // Same synchronous write pattern as the SMS flag, under its own key.
        editor.putBoolean("voiceActivationRequested", requestStatus);
        editor.commit();

    }
	
	/**
	 * Stores whether there is still an voice activation code pending to be used.
	 */
    public static void setHasVoiceActivation(final Context context, final boolean hasActivation) {

        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        // Written synchronously under the voice key, separate from the SMS key.
        editor.putBoolean("hasVoiceActivation", hasActivation);
        editor.commit();

    }

    public static void setHasJustCompletedBooking(final Context context, final boolean hasJustCompletedJob) {

        // Chained edit and apply; the value is in memory immediately, so hasJustCompletedBooking
        // called right after returns it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("hasJustCompletedBooking", hasJustCompletedJob).apply();
    }

    public static boolean hasJustCompletedBooking(final Context context) {

        // Defaults to false when never set.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hasJustCompletedBooking", false);
    }

    public static void setDeeplinkingBooking(final Context context, final Uri uri) {

        // uri must be non-null, since toString is called on it; the URI is stored in its string
        // form and is not parsed back here.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("hasDeeplinkingBooking", uri.toString()).apply();
    }

    public static String getDeeplinkingBooking(final Context context) {

        // Returns the stored string form, or null when none was stored or after
        // clearDeeplinkingBooking.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("hasDeeplinkingBooking", null);
    }

    public static void clearDeeplinkingBooking(final Context context) {

        // remove drops the key, so getDeeplinkingBooking falls back to null.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("hasDeeplinkingBooking").apply();
    }


    public static void setFeatureApiResponse(final Context context, final String apiResponse) {
        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        // Raw response text kept as one string; passing null removes it and getFeatureApiResponse
        // then returns "".
        editor.putString("featureApiResponse", apiResponse);
        editor.commit();
    }

    public static String getFeatureApiResponse(final Context context) {
        // Empty string when absent, so a caller parsing the response must handle "".
        return PreferenceManager.getDefaultSharedPreferences(context).getString("featureApiResponse", "");
    }

    public static void setPaxFeatureApiResponse(final Context context, final String apiResponse) {

        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        // Separate key from featureApiResponse, and written with apply instead of commit.
        editor.putString("paxFeatureAPIResponse", apiResponse);
        editor.apply();
    }

    public static String getPaxFeatureApiResponse(final Context context) {
        // Also defaults to "" when nothing has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("paxFeatureAPIResponse", "");
    }

	/**
	 * Returns the stored activation code wait time.
	 */
    public static long getActivationCodeWaitTime(final Context context) {

        // Returns 45000 when no wait time has been stored; setActivationCodeWaitTime replaces it.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("activationCodeWaitTime", 45000L);

    }
	
	/**
	 * Sets the activation code wait time.
	 */
    public static void setActivationCodeWaitTime(final Context context, final long waitTime) {

        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        editor.putLong("activationCodeWaitTime", waitTime);
        editor.commit();

    }

    public static String getDebugServer(Context context) {

        // Every debug server getter below follows this pattern: the stored value is returned only
        // while PassengerApplication2.appEnabled is true.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String server = null;
        if (PassengerApplication2.appEnabled) {
            server = prefs.getString("debug_server", null);
        } else {
            // With the flag false the stored address is deleted and null returned, so a value
            // saved while the flag was true does not survive a read after it turns false.
            final SharedPreferences.Editor editor = prefs.edit();
            editor.remove("debug_server");
            editor.commit();
        }

        return server;
    }

    public static void setDebugServer(Context context, String server) {

        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();

        // With the flag true the address is stored, and a null server removes the key; with it
        // false any earlier address is removed and the new one is dropped.
        if (PassengerApplication2.appEnabled) {
            editor.putString("debug_server", server);
        } else {
            editor.remove("debug_server");
        }

        editor.commit();
    }

    public static String getDebugSoaServer(Context context) {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String server = null;
        if (PassengerApplication2.appEnabled) {
            // Same flag rule as getDebugServer, for its own key.
            server = prefs.getString("debug_soa_server", null);
        } else {
            final SharedPreferences.Editor editor = prefs.edit();
            editor.remove("debug_soa_server");
            editor.commit();
        }

        return server;
    }

    public static void setDebugSoaServer(Context context, String server) {

        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();

        if (PassengerApplication2.appEnabled) {
            // Stored only while the flag is true, as in setDebugServer.
            editor.putString("debug_soa_server", server);
        } else {
            editor.remove("debug_soa_server");
        }

        editor.commit();
    }

    public static String getDebugGmServer(Context context) {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String server = null;
        if (PassengerApplication2.appEnabled) {
            // Flag checked on every read, so toggling it takes effect on the next call.
            server = prefs.getString("debug_gm_server", null);
        } else {
            final SharedPreferences.Editor editor = prefs.edit();
            editor.remove("debug_gm_server");
            editor.commit();
        }

        return server;
    }

    public static void setDebugGmServer(Context context, String server) {

        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();

        if (PassengerApplication2.appEnabled) {
            // With the flag false the key is removed in the same commit.
            editor.putString("debug_gm_server", server);
        } else {
            editor.remove("debug_gm_server");
        }

        editor.commit();
    }

    
    public static void setDebugGwServer(Context context, String server) {

        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        if (PassengerApplication2.appEnabled) {
            // Same flag rule as the other debug server setters.
            editor.putString("debug_gw_server", server);
        } else {
            editor.remove("debug_gw_server");
        }

        editor.commit();
    }

    public static String getDebugGwServer(Context context) {

        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        String server = null;

        if (PassengerApplication2.appEnabled) {
            // Returns null both when nothing is stored and when the flag is false.
            server = prefs.getString("debug_gw_server", null);
        } else {
            final SharedPreferences.Editor editor = prefs.edit();
            editor.remove("debug_gw_server");
            editor.commit();
        }

        return server;
    }

    public static String getDebugGaServer(Context context) {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String server = null;
        if (PassengerApplication2.appEnabled) {
            // Same read-or-delete rule as the other debug server getters.
            server = prefs.getString("debug_ga_server", null);
        } else {
            final SharedPreferences.Editor editor = prefs.edit();
            editor.remove("debug_ga_server");
            editor.commit();
        }

        return server;
    }
    
    public static void setDebugGaServer(Context context, String server) {

        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();

        if (PassengerApplication2.appEnabled) {
            // Null server removes the key even with the flag true.
            editor.putString("debug_ga_server", server);
        } else {
            editor.remove("debug_ga_server");
        }

        editor.commit();
    }
    
    public static void setDebugGrabHitchServer(final Context context, final String serverUrl) {

        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();

        if (PassengerApplication2.appEnabled) {
            // Same flag rule, applied to serverUrl.
            editor.putString("debug_grab_hitch_server", serverUrl);
        } else {
            editor.remove("debug_grab_hitch_server");
        }

        editor.commit();
    }

    public static String getDebugGrabHitchServer(final Context context) {

        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        String server = null;

        // Reads the key only while the flag is true; otherwise it is deleted.
        if (PassengerApplication2.appEnabled) {
            server = prefs.getString("debug_grab_hitch_server", null);
        } else {
            final SharedPreferences.Editor editor = prefs.edit();
            editor.remove("debug_grab_hitch_server");
            editor.commit();
        }

        return server;
    }

    public static void clearUserPromoCode(Context context) {

        // Null removes the key, so getUserPromoCode then returns null.
        setUserPromoCode(context, null);
    }

    public static void setUserPromoCode(Context context, String promoCode) {

        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        editor.putString("kUserPromoCodeKey", promoCode);
        editor.commit();
    }

    public static String getUserPromoCode(Context context) {

        return PreferenceManager.getDefaultSharedPreferences(context).getString("kUserPromoCodeKey", null);
    }

    public static String getLastUsedTaxiTypeId(Context context) {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Null when no taxi type has been recorded.
        return prefs.getString("lastUsedTaxiTypeId", null);
    }

    public static void setLastUsedTaxiTypeId(Context context, String taxiTypeId) {

        // The only setter here that checks for a null context; it returns without writing
        // anything.
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        // A null taxiTypeId removes the key.
        editor.putString("lastUsedTaxiTypeId", taxiTypeId);
        editor.commit();
    }

    public static Set<String> getNotesHistory(Context context) {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A new empty set is the default when the key is absent; a stored set belongs to
        // SharedPreferences, which is why addNoteToHistory copies it.
        return prefs.getStringSet("notes_history", new HashSet<String>(1));
    }

    public static void addNoteToHistory(Context context, String note) {

        // A null note clears the whole history instead of being added to it.
        if (note == null) {
            clearNotesHistory(context);
            return;
        }

        // Copy, since the set returned by SharedPreferences must not be modified
        final Set<String> notesHistory = new HashSet<String>(getNotesHistory(context));

        // HashSet ignores duplicates, so adding the same note twice keeps one entry, and insertion
        // order is not kept.
        notesHistory.add(note);

        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        // The copy replaces the previous set under the same key.
        editor.putStringSet("notes_history", notesHistory);
        editor.commit();
    }

    public static void clearNotesHistory(Context context) {

        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();

        // Null through putString removes the key whatever type was stored under it, so
        // getNotesHistory then returns its empty default.
        editor.putString("notes_history", null);

        editor.commit();
    }


    public static void setILikeItFast(Context context, String userId) {

        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        // Null removes the key and getILikeItFast then returns null.
        editor.putString("iLikeItFast", userId);
        editor.commit();
    }

    public static String getILikeItFast(Context context) {

        return PreferenceManager.getDefaultSharedPreferences(context).getString("iLikeItFast", null);
    }

    public static void setTaggedCorporateId(Context context, String corporateId) {

        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        // Null removes the key and getTaggedCorporateId then returns null.
        editor.putString("taggedCorporateId", corporateId);
        editor.commit();
    }

    public static String getTaggedCorporateId(Context context) {

        return PreferenceManager.getDefaultSharedPreferences(context).getString("taggedCorporateId", null);
    }

    public static void setLastExpenseTag(final Context context, final String lastExpenseTag) {

        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        editor.putString("lastExpenseTag", lastExpenseTag);
        // apply, so the tag is readable at once but written to disk later.
        editor.apply();
    }

    public static String getLastExpenseTag(final Context context) {

        return PreferenceManager.getDefaultSharedPreferences(context).getString("lastExpenseTag", null);
    }

    public static void setLastUserGroupId(final Context context, final int lastUserGroupId) {

        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        // apply; getLastUserGroupId returns 0 until a value is stored.
        editor.putInt("lastUserGroupId", lastUserGroupId);
        editor.apply();
    }

    public static int getLastUserGroupId(final Context context) {

        return PreferenceManager.getDefaultSharedPreferences(context).getInt("lastUserGroupId", 0);
    }

    public static void setConcurChecked(final Context context, final boolean concurChecked) {

        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        editor.putBoolean("concurChecked", concurChecked);
        editor.apply();
    }

    public static boolean isConcurChecked(final Context context) {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false when never set.
        return prefs.getBoolean("concurChecked", false);
    }

    public static void setUserGroupTooltip(final Context context, final boolean showed) {

        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        // Tooltip flags use commit and read false until set.
        editor.putBoolean("userGroupTooltip", showed);
        editor.commit();
    }

    public static boolean isUserGroupTooltip(final Context context) {

        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("userGroupTooltip", false);
    }

    public static void setConcurTooltip(final Context context, final boolean showed) {

        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        // Same commit-and-default-false pattern as the user group tooltip.
        editor.putBoolean("concurTooltip", showed);
        editor.commit();
    }

    public static boolean isConcurTooltip(final Context context) {

        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("concurTooltip", false);
    }

    public static void setCorporateTooltip(final Context context, final boolean showed) {

        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        // Same pattern again, under its own key.
        editor.putBoolean("corporateTooltip", showed);
        editor.commit();
    }

    public static boolean isCorporateTooltip(final Context context) {

        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("corporateTooltip", false);
    }

    public static void setLastRating(final Context context, final int lastRating) {

        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        editor.putInt("lastRating", lastRating);
        // apply; getLastRating returns 0 until a rating is stored.
        editor.apply();
    }

    public static int getLastRating(final Context context) {

        return PreferenceManager.getDefaultSharedPreferences(context).getInt("lastRating", 0);
    }

    public static void setServiceTypePin(final Context context, final int taxiTypePin) {

        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        editor.putInt("serviceTypePin", taxiTypePin);
        editor.apply();
    }

    public static int getServiceTypePin(final Context context) {

        // The default is the ordinal of ServiceTypePinEnum.DEFAULT, so stored values are enum
        // positions; reordering the enum's constants changes what previously stored numbers mean.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("serviceTypePin", TaxiType.ServiceTypePinEnum.DEFAULT.ordinal());
    }


    public static void setSeenLastRating(final Context context, final boolean seenRating) {

        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        editor.putBoolean("seenLastRating", seenRating);
        editor.apply();
    }

    public static boolean isSeenLastRating(final Context context) {

        // Defaults to true, unlike the other flags here, so an unset flag reads as already seen.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("seenLastRating", true);
    }

    public static void setRateFirst5StarsTime(final Context context, final long rateFirst5StarsTime) {

        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        editor.putLong("rateFirst5StarsTime", rateFirst5StarsTime);
        editor.apply();
    }

    public static long getRateFirst5StarsTime(final Context context) {

        // Returns 0 when no time has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("rateFirst5StarsTime", 0L);
    }

}
