/*
 * Shared base for notifications. Subclasses supply buildNotification, and the base posts it,
 * cancels it or attaches it to a foreground service, using the id given at construction. The built
 * Notification is cached in a field. show always rebuilds and replaces it, while startForeground
 * reuses the cached one if there is one.
 */
package com.dorretec.soundsnip.ui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;

/**
 * The base class for building Android notifications.
 */
public abstract class BaseNotification {
    private Context context;
    private Notification notification;
    private int notificationId;

    public BaseNotification(Context context, int notificationId) {
        this.context = context;
        this.notificationId = notificationId;
    }

    Context getContext() {
        return context;
    }

    public static void cancelNotification(Context context, int notificationId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    abstract Notification buildNotification();

    /**
     * Builds only when nothing is cached, so content stays as it was at the last build; calling
     * show first makes startForeground use freshly built content.
     */
    public void startForeground(Service foregroundService) {
        if (notification == null) {
            notification = buildNotification();
        }

        foregroundService.startForeground(notificationId, notification);
    }

    public void show() {
        notification = buildNotification();
        getNotificationManager().notify(notificationId, notification);
    }

    public void hide() {
        getNotificationManager().cancel(notificationId);
    }
}
