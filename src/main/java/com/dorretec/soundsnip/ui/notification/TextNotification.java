/*
 * Builds a notification from a title and text fixed at construction, so every show posts identical
 * content. It has no actions and no custom layout, and tapping it dismisses it.
 */
package com.dorretec.soundsnip.ui.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.dorretec.soundsnip.ui.activities.MainContentActivity;
import com.dorretec.soundsnip.util.AppUtils;

/**
 * A notification showing a title and text that opens the main screen when pressed.
 */
public class TextNotification extends BaseNotification {
    private String title;
    private String text;

    public TextNotification(Context context, int notificationId, String title, String text) {
        super(context, notificationId);

        this.title = title;
        this.text = text;
    }

    @Override
    Notification buildNotification() {
        Intent mainIntent = new Intent(getContext(), MainContentActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getContext());
        stackBuilder.addParentStack(MainContentActivity.class);
        stackBuilder.addNextIntent(mainIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT is the same pair CaptureNotification uses for
        // the same activity stack, so the two may share one pending intent that is updated in
        // place.
        PendingIntent launchAppIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        return new NotificationCompat.Builder(getContext())
                .setSmallIcon(AppUtils.getIconResId(getContext()))
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(launchAppIntent)
                .setAutoCancel(true)
                .build();
    }
}
