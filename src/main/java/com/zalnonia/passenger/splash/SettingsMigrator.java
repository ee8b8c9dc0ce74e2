/*
 * Upgrades stored settings when the app starts after an update. For a previous version below 215
 * it fills in missing default preferences and clears UserPrefs2. Every call then records the
 * current preference version. Auto-delete is written only when already enabled, and the two limits
 * only when PreferenceHelper reports no value, so existing settings stay as they are.
 */
package com.zalnonia.passenger.splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solrazo.passenger.preferences.PreferenceHelper;
import com.solrazo.passenger.prefs.UserPrefs2;

public class SettingsMigrator
{
	public static void migrate(Context context, int prevVersion)
	{
		if (prevVersion < 215)
		{
			migratePreferences(context);
		}
		PreferenceHelper.savePreferenceVersion(context);
	}


	@SuppressWarnings("deprecation")
	private static void migratePreferences(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();

		boolean autoDelete = PreferenceHelper.getAutoDelete(context);
		if (autoDelete)
		{
			editor.putBoolean("pref_key_auto_delete", true);
		}

		Integer mdl = PreferenceHelper.getMonthsDeleteLimit(context);
		if (mdl == null)
		{
			editor.putString("pref_key_months_delete_limit", "3");
		}

		Integer rl = PreferenceHelper.getRecentLimit(context);
		if (rl == null)
		{
			editor.putString("pref_key_recent_limit", "4");
		}
		// apply writes asynchronously, and the UserPrefs2 clear below does not wait for it.
		editor.apply();

		UserPrefs2.getInstance().clear();
	}
}
