package com.dorretec.soundsnip.ui.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.af;
import android.support.v4.app.au;

import com.dorretec.soundsnip.ui.activities.MainContentActivity;
import com.dorretec.soundsnip.util.AppUtils;

/**
 * A notification showing a title and text that opens the main screen when pressed.
 */
public class TextNotification extends BaseNotification {
    private String title;
    private String text;

    /**
     * Title and text are fixed at construction.
     */
    public TextNotification(Context context, int notificationId, String title, String text) {
        super(context, notificationId);

        this.title = title;
        this.text = text;
    }

    /**
     * Rebuilt on every show(), always from the stored title and text, with an intent that opens
     * MainContentActivity.
     */
    @Override
    Notification buildNotification() {
        Intent mainIntent = new Intent(getContext(), MainContentActivity.class);
        au stackBuilder = au.a(getContext());
        stackBuilder.a(MainContentActivity.class);
        stackBuilder.a(mainIntent);
        PendingIntent launchAppIntent = stackBuilder.a(0, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new af.d(getContext())
                .a(AppUtils.getIconResId(getContext()))
                .a(title)
                .b(text)
                .a(launchAppIntent)
                .a(true)
                .a();

        return notification;
    }
}
