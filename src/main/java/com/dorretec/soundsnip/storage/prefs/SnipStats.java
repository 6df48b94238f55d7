/*
 * Keeps usage counters in the private preference file through PrefsHelper. Lifetime counters use
 * fixed keys. The daily snip count uses a key with today's date appended, so each new day starts
 * at zero without clearing anything. Each increment reads the current value, adds to it and writes
 * it back.
 */
package com.dorretec.soundsnip.storage.prefs;

import android.content.Context;

import com.dorretec.soundsnip.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class SnipStats {

	/**
	 * Gives eight digits, year then month then day with zero padding, in the default time zone.
	 */
	static String getTodayDateKey() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/**
	 * Writes only under the current day's key; entries for earlier days stay in the file.
	 */
	public static void setSnipsCountToday(Context context, int count) {
		PrefsHelper.putInt2(context, context.getString(R.string.preferences_snips_count_today) + getTodayDateKey(), count);
	}

	public static void setReceivedExtraSnips(Context context, boolean value) {
		PrefsHelper.putBoolean2(context, context.getString(R.string.preferences_received_extra_snips), value);
	}

	public static boolean hasReceivedExtraSnips(Context context) {
		return PrefsHelper.getPreferences(context).getBoolean(context.getString(R.string.preferences_received_extra_snips), false);
	}

	/**
	 * Returns the new total, so the first call on a fresh install returns 1.
	 */
	public static int incrementAppUsage(Context context) {
		int usages = getAppUsage(context) + 1;
		PrefsHelper.putInt2(context, context.getString(R.string.preferences_app_usage_key), usages);
		return usages;
	}

	/**
	 * Adds to the running total and returns it; for example, 10 stored plus 3 gives 13.
	 */
	public static int addRecordingMinutes(Context context, int minutes) {
		int totalMinutes = getTotalRecordingMinutes(context) + minutes;
		PrefsHelper.putInt2(context, context.getString(R.string.preferences_total_recording_time_minutes), totalMinutes);
		return totalMinutes;
	}

	/**
	 * Counts against the same dated key that SnipLimits.getRemainingSnips reads through
	 * getSnipsToday.
	 */
	public static int incrementSnipsToday(Context context) {
		int result = getSnipsToday(context) + 1;
		setSnipsCountToday(context, result);

		return result;
	}

	public static int incrementSnipsCaptured(Context context) {
		int result = getSnipsCaptured(context) + 1;
		PrefsHelper.putInt2(context, context.getString(R.string.preferences_snips_captured_count), result);

		return result;
	}

	public static int getSnipsCaptured(Context context) {
		return PrefsHelper.getPreferences(context).getInt(context.getString(R.string.preferences_snips_captured_count), 0);
	}

	public static int incrementSnipsPlayed(Context context) {
		int result = getSnipsPlayed(context) + 1;
		PrefsHelper.putInt2(context, context.getString(R.string.preferences_snips_played_count), result);

		return result;
	}

	public static int getSnipsPlayed(Context context) {
		return PrefsHelper.getPreferences(context).getInt(context.getString(R.string.preferences_snips_played_count), 0);
	}

	public static int getSnipsToday(Context context) {
		// Returns zero when nothing is stored for today, including the first use after the date
		// changes.
		int sndsToday = PrefsHelper.getPreferences(context).getInt(context.getString(R.string.preferences_snips_count_today) + getTodayDateKey(), 0);

		return sndsToday;
	}

	public static int getAppUsage(Context context) {
		return PrefsHelper.getPreferences(context).getInt(context.getString(R.string.preferences_app_usage_key), 0);
	}

	public static int getTotalRecordingMinutes(Context context) {
		return PrefsHelper.getPreferences(context).getInt(context.getString(R.string.preferences_total_recording_time_minutes), 0);
	}

}
