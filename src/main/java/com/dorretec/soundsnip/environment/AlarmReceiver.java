/*
 * Handles a broadcast by posting the instant-launch notification, but only when the SoundLoop
 * singleton reports it is not running.
 */
package com.dorretec.soundsnip.environment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorretec.soundsnip.recording.SoundLoop;
import com.dorretec.soundsnip.ui.notification.InstantLaunchNotification;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * The public no-argument constructor lets the system create the receiver.
     */
    public AlarmReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // notify user if soundsnip not running at this time
        if (!SoundLoop.getInstance().isRunning()) {
            new InstantLaunchNotification(context).show();
        }
    }
}
