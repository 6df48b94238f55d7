package com.dorretec.soundsnip.environment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorretec.soundsnip.storage.prefs.AppSettings;

/**
 * Creates alarms after boot.
 */
public class BootReceiver extends BroadcastReceiver {

    /**
     * Alarms are cleared by a reboot, so the daily alarm is set again here, but only while instant
     * launch is enabled.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // only schedule alarm if instantlaunch is enabled
        if (AppSettings.isInstantLaunchEnabled(context)) {
            new DailyAlarmScheduler(context).schedule();
        }
    }
}
