/*
 * Shares one SharedPreferences handle for the app's private preference file among the prefs
 * classes, loading it on first use.
 */
package com.dorretec.soundsnip.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorretec.soundsnip.R;

public abstract class PrefsHelper {

	/**
	 * Cached after the first call, so Context arguments on later calls are not used to open the
	 * file.
	 */
	private static SharedPreferences preferences;
	
	static SharedPreferences getPreferences(Context context) {
		if(preferences == null) {
			preferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		}
		
		return preferences;
	}

	/**
	 * apply writes to disk asynchronously, but reads see the new value at once.
	 */
	static void putInt2(Context context, String key, int value) {
		SharedPreferences prefs = getPreferences(context);
		prefs.edit().putInt(key, value).apply();
	}

	static void putBoolean2(Context context, String key, boolean value) {
		SharedPreferences prefs = getPreferences(context);
		prefs.edit().putBoolean(key, value).apply();
	}
}
