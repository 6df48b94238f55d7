/*
 * Builds a plain notification: a tap starts SoundLoopService with a source extra and dismisses the
 * notification, and its one action opens SettingsActivity. The notification id comes from a static
 * field, so show, hide and startForeground act on the same notification for every instance.
 */
package com.dorretec.soundsnip.ui.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.services.SoundLoopService;
import com.dorretec.soundsnip.ui.activities.SettingsActivity;
import com.dorretec.soundsnip.util.AppUtils;

/**
 * A notification that starts the sound loop service when pressed and offers an action to open the settings.
 */
public class InstantLaunchNotification extends BaseNotification {
    /**
     * Public, static and not final, so every instance uses whatever value it holds at
     * construction.
     */
    public static int NOTIFICATION_ID = 2322;

    public InstantLaunchNotification(Context context) {
        super(context, NOTIFICATION_ID);
    }

    @Override
    Notification buildNotification() {
        Intent captureIntent = new Intent(getContext(), SoundLoopService.class);
        captureIntent.putExtra(getContext().getString(R.string.intent_extra_source),
                getContext().getString(R.string.analytics_dimension_source_instant_launch_notification));
        // Request codes 1111 and 1112 keep the two pending intents apart, and FLAG_CANCEL_CURRENT
        // replaces the previous one on each build.
        PendingIntent capturePendingIntent = PendingIntent.getService(getContext(), 1111, captureIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        Intent settingsIntent = new Intent(getContext(), SettingsActivity.class);
        PendingIntent settingsPendingIntent = PendingIntent.getActivity(getContext(), 1112, settingsIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // setAutoCancel removes the notification when its content is tapped, not when the settings
        // action is used.
        return new NotificationCompat.Builder(getContext())
                .setSmallIcon(AppUtils.getIconResId(getContext()))
                .setContentTitle(getContext().getString(R.string.notification_title_instant_launch))
                .setContentText(getContext().getString(R.string.notification_text_instant_launch))
                .setContentIntent(capturePendingIntent)
                .setAutoCancel(true)
                .addAction(R.drawable.icon_settings, getContext().getString(R.string.notification_text_deactivate_instant_launch), settingsPendingIntent)
                .build();
    }
}
