/*
 * Tracks one-time onboarding state in the app's private preference file through PrefsHelper.
 * Per-element flags share a resource prefix followed by the element's name, so each name gets its
 * own key.
 */
package com.dorretec.soundsnip.storage.prefs;

import android.content.Context;

import com.dorretec.soundsnip.R;

public final class OnboardingPrefs {

	public static void setElementVisibleOnce(Context context, String name, boolean value) {
		// For example, names "a" and "b" give keys prefix+"a" and prefix+"b", and
		// wasElementVisibleOnce builds the key the same way.
		String key = context.getString(R.string.preferences_was_element_visible_once) + name;
		PrefsHelper.putBoolean2(context, key, value);
	}

	public static void setFeedbackDialogShown(Context context, boolean value) {
		PrefsHelper.putBoolean2(context, context.getString(R.string.preferences_was_feedback_dialog_shown), value);
	}

	/**
	 * Reads the flag that SnipLimits.setShowLimitNotification writes, and returns false when it
	 * was never set.
	 */
	public static boolean isSnipLimitNotificationShown(Context context) {
		return PrefsHelper.getPreferences(context).getBoolean(context.getString(R.string.preferences_showsoundlimitnotification), false);
	}

	public static boolean wasElementVisibleOnce(Context context, String name) {
		String key = context.getString(R.string.preferences_was_element_visible_once) + name;
		return PrefsHelper.getPreferences(context).getBoolean(key, false);
	}

	public static boolean wasFeedbackDialogShown(Context context) {
		return PrefsHelper.getPreferences(context).getBoolean(context.getString(R.string.preferences_was_feedback_dialog_shown), false);
	}

}
