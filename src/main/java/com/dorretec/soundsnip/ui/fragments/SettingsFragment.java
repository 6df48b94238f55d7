/*
 * Preference screen that applies changes to the sound loop length and the daily instant-launch
 * alarm as soon as they happen. It listens to the shared preferences only between onStart and
 * onStop, so changes are applied only while the screen is started. Each start also enables or
 * locks the sound loop length setting according to the premium unlock, and sends a screen view to
 * analytics.
 */
package com.dorretec.soundsnip.ui.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.analytics.AnalyticsApplication;
import com.dorretec.soundsnip.analytics.AnalyticsTracker;
import com.dorretec.soundsnip.storage.prefs.SnipLimits;
import com.dorretec.soundsnip.environment.DailyAlarmScheduler;
import com.dorretec.soundsnip.recording.SoundLoop;
import com.google.android.gms.analytics.HitBuilders;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private AnalyticsTracker tracker;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loads the preference tree that findPreference searches in the later methods.
        addPreferencesFromResource(R.xml.preferences);

        tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // No-op; no state is saved for this fragment.
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys are ignored.
        if (key.equals(getString(R.string.setting_soundloop_length_key))) {
            ListPreference pref = (ListPreference) findPreference(key);
            // The list entry value is parsed as an integer, e.g. a stored "4" gives 4 buffer
            // chunks; a value that is not a number throws NumberFormatException.
            int value = Integer.valueOf(pref.getValue());
            // Applied to the shared SoundLoop instance directly, so the new length takes effect
            // without a restart.
            SoundLoop.getInstance().setBufferChunks(value);
        } else if (key.equals(getString(R.string.setting_toggle_instant_launch_key))) {
            CheckBoxPreference pref = (CheckBoxPreference) findPreference(key);

            boolean prefValue = pref.isChecked();
            DailyAlarmScheduler scheduler = new DailyAlarmScheduler(getActivity());

            // Checking the box schedules the daily alarm and unchecking it cancels it, so
            // scheduling follows the stored value.
            if (prefValue) {
                scheduler.schedule();
            } else {
                scheduler.cancel();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so no listener stays registered after the fragment
        // stops.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Checked on every start, so unlocking premium and returning here enables the option.
        Preference soundLoopPref = findPreference(getString(R.string.setting_soundloop_length_key));
        // checking for premium lock for the SoundLoop option
        if (SnipLimits.isPremiumUnlocked(getActivity())) {
            soundLoopPref.setEnabled(true);
            soundLoopPref.setSummary(R.string.setting_soundloop_length_summary);
        } else {
            // When locked, the option cannot be changed and its summary switches to the locked
            // text.
            soundLoopPref.setEnabled(false);
            soundLoopPref.setSummary(R.string.setting_soundloop_length_summary_locked);
        }

        // Update Analytics
        tracker.setScreenName(getString(R.string.analytics_screen_settings));
        // One screen view is sent per start, including each return from another screen.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, mirroring registration after super.onStart.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onStop();
    }
}
