/*
 * Decides how many snips a user may take and whether premium features are on. Premium counts as
 * unlocked in a premium build, during a free trial, or when the stored purchase flag is set.
 * Changing either flag also rewrites the loop length through AppSettings. The daily limit and
 * today's count both use keys ending in the current date, so they reset when the date changes.
 */
package com.dorretec.soundsnip.storage.prefs;

import android.content.Context;

import com.dorretec.soundsnip.R;

public class SnipLimits {

	public static int getRemainingSnips(Context context) {
		int soundsLimit = getDailySnipLimit(context);
		int soundsToday = SnipStats.getSnipsToday(context);

		// For example, a limit of 5 with 7 snips taken today gives 0, not -2.
		return Math.max(soundsLimit - soundsToday, 0);
	}

	public static void setShowLimitNotification(Context context, boolean value) {
		PrefsHelper.putBoolean2(context, context.getString(R.string.preferences_showsoundlimitnotification), value);
	}

	public static boolean isPremiumBuild() {
		return false;
	}
	
	public static int getDailySnipLimit(Context context) {
		// When nothing is stored for today, the integer resource default applies.
		String sndLimitTodayKey = context.getString(R.string.preferences_snip_limit_today) + SnipStats.getTodayDateKey();
		return PrefsHelper.getPreferences(context).getInt(sndLimitTodayKey, context.getResources().getInteger(R.integer.daily_sniplimit));
	}

	public static void setPremiumUnlocked(Context context, boolean value) {
		// While a free trial is active, purchase results are ignored. The value is written only
		// when it changes, so repeated inventory results do not reset the loop length each time.
		if(!isPremiumBuild() && !isFreeTrialUnlocked(context)) {
			if (value != isPremiumUnlocked(context)) {
				applyBufferLength(context, value);
				PrefsHelper.putBoolean2(context, context.getString(R.string.preferences_premiumversion_unlocked), value);
			}
		}
	}
	
	public static void setFreeTrialUnlocked(Context context, boolean value) {
		if (value != isFreeTrialUnlocked(context)) {
			applyBufferLength(context, value);
			PrefsHelper.putBoolean2(context, context.getString(R.string.preferences_free_premiumversion_unlocked), value);
		}
	}
	
	// True when another snip may be taken
	public static boolean isSnipLimited(Context context) {
		// A snip is allowed if any one of three conditions holds: premium is unlocked, snips
		// remain today, or the limit is switched off in resources.
		return isPremiumUnlocked(context) || getRemainingSnips(context) > 0 || !isSnipLimitActivated(context);
	}
	
	private static void applyBufferLength(Context context, boolean unlocked) {
		// Unlocking picks the pro buffer length and locking picks the free one, which overwrites
		// any loop length the user set.
		int bufferLengthId = unlocked ? R.integer.setting_soundloop_pro_version_buffer_length : R.integer.setting_soundloop_free_version_buffer_length;
		int bufferLength = context.getResources().getInteger(bufferLengthId);
		AppSettings.setSoundLoopLength(context, bufferLength);
	}
	
	public static boolean isPremiumUnlocked(Context context) {
		// isPremiumBuild returns false here, so the result depends only on the two stored flags.
		return isPremiumBuild() || isFreeTrialUnlocked(context) || PrefsHelper.getPreferences(context).getBoolean(context.getString(R.string.preferences_premiumversion_unlocked), false);
	}
	
	public static boolean isSnipLimitActivated(Context context) {
		return context.getResources().getBoolean(R.bool.snip_limit_activated);
	}
	
	/**
	 * The remaining snips are shown wherever the daily limit applies, as in the loop notification.
	 */
	public static boolean shouldShowRemainingSnips(Context context) {
		return isSnipLimitActivated(context);
	}

	public static boolean isFreeTrialUnlocked(Context context) {
		return PrefsHelper.getPreferences(context).getBoolean(context.getString(R.string.preferences_free_premiumversion_unlocked), false);
	}
}
