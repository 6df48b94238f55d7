/*
 * Reads and writes user settings in the default shared preferences, taking each key from a string
 * resource. The loop length is stored as a string and parsed back to an int. The toggles are
 * stored as booleans, each with its own default.
 */
package com.dorretec.soundsnip.storage.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dorretec.soundsnip.R;

public final class AppSettings {

	/**
	 * Falls back to the integer resource default when the key is absent. A stored value that is
	 * not a number makes Integer.valueOf throw NumberFormatException.
	 */
	public static int getSoundLoopLength(Context context) {
		String key = context.getString(R.string.setting_soundloop_length_key);
		
		String length = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null); 
		return length == null ? context.getResources().getInteger(R.integer.setting_soundloop_default_length) : Integer.valueOf(length);
	}
	
	public static void setSoundLoopLength(Context context, int value) {
		String key = context.getString(R.string.setting_soundloop_length_key);
		
		// Stored as text, so 30 becomes "30" and the getter can parse it back.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, "" + value).apply();
	}
	
	
	public static boolean isVibrationEnabled(Context context) {
		String key = context.getString(R.string.setting_toggle_vibration_key);
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
	}
	
	public static boolean isInstantLaunchEnabled(Context context) {
		String key = context.getString(R.string.setting_toggle_instant_launch_key);
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
	}
	
	public static boolean isAutoGainEnabled(Context context) {
		String key = context.getString(R.string.setting_toggle_auto_gain_key);
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
	}

	/**
	 * Unlike the other toggles, this one defaults to false when it has not been set.
	 */
	public static boolean isKeepScreenOn(Context context) {
		String key = context.getString(R.string.setting_toggle_keep_screen_on);
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
	}

}
