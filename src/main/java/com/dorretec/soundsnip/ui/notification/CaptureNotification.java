/*
 * Builds a notification from a custom RemoteViews layout whose button sends a capture intent to
 * SoundCaptureService. The same intent is also added as an action, and tapping the content opens
 * MainContentActivity with its parent stack. The button icon follows buttonState: flashButton
 * switches it to the stop icon and reposts, then after 500 ms on the main looper switches back and
 * reposts again. The text gains a remaining-snips suffix when the premium version is locked and
 * the snip limit is active.
 */
package com.dorretec.soundsnip.ui.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.RemoteViews;

import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.storage.prefs.SnipLimits;
import com.dorretec.soundsnip.services.SoundCaptureService;
import com.dorretec.soundsnip.ui.activities.MainContentActivity;
import com.dorretec.soundsnip.util.AppUtils;

/**
 * Builds the notification that allows sound recording.
 */
public class CaptureNotification extends BaseNotification {
    private int captureIconId;
    private int layoutId;
    private int stopIconId;
    /**
     * Field initialisers run after the super constructor, so getContext is already set here; the
     * delayed reset runs on the main thread.
     */
    private final Handler resetHandler = new Handler(getContext().getMainLooper());

    public CaptureNotification(Context context, int notificationId, int layoutId, int captureIconId, int stopIconId) {
        super(context, notificationId);

        this.layoutId = layoutId;
        this.captureIconId = captureIconId;
        this.stopIconId = stopIconId;
        // Starts in the ready state, so the first build shows the capture icon.
        this.buttonState = 2;
    }

    private String getText() {
        String text = getContext().getString(R.string.notification_soundloop_text);

        // If the premium version is not unlocked, but the snip limit is activated, show how many remaining snips
        if (!SnipLimits.isPremiumUnlocked(getContext()) && SnipLimits.isSnipLimitActivated(getContext())) {
            int remainingSnips = SnipLimits.getRemainingSnips(getContext());
            String remainingSnipsStr = getContext().getResources().getQuantityString(R.plurals.plural_snips, remainingSnips, remainingSnips);

            text += " " + getContext().getString(R.string.notification_text_remainingsnips_brackets, remainingSnipsStr);
        }

        return text;
    }

    @Override
    Notification buildNotification() {
        RemoteViews remoteViews = new RemoteViews(getContext().getPackageName(), layoutId);

        // Create capture intent
        Intent captureIntent = new Intent(getContext(), SoundCaptureService.class)
                .setAction(getContext().getString(R.string.intentaction_invokecapturesound))
                .putExtra(getContext().getString(R.string.intent_extra_numberofchunks),
                        getContext().getResources().getInteger(R.integer.setting_soundloop_default_capture_seconds))
                .putExtra("INTENT_SOURCE_NAME", 2);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code, so
        // the newest build's intent and extras are the ones delivered.
        PendingIntent capturePendingIntent = PendingIntent.getService(getContext(),
                getContext().getResources().getInteger(R.integer.capturenotification_intent_id),
                captureIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Computed once and used for both the custom layout's text view and the expanded big-text
        // style.
        String text = getText();

        remoteViews.setOnClickPendingIntent(R.id.button_notification_capture, capturePendingIntent);
        remoteViews.setImageViewResource(R.id.button_notification_capture, getButtonIcon());
        remoteViews.setTextViewText(R.id.textview_notificationtext, text);

        // Create content intent that opens the main screen
        Intent mainIntent = new Intent(getContext(), MainContentActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getContext());
        stackBuilder.addParentStack(MainContentActivity.class);
        stackBuilder.addNextIntent(mainIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one pending intent and updates its extras
        // in place.
        PendingIntent launchIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        return new NotificationCompat.Builder(getContext())
                .setContent(remoteViews)
                .setContentIntent(launchIntent)
                .setSmallIcon(AppUtils.getIconResId(getContext()))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .setBigContentTitle(AppUtils.getAppLabel(getContext()))
                        .bigText(text))
                .addAction(R.drawable.button_capture_notification,
                        getContext().getString(R.string.notification_text_capture), capturePendingIntent)
                .build();
    }

    // The current notification button state: 1 while a capture is in progress, 2 when ready to capture
    private int buttonState;

    private int getButtonIcon() {
        switch (buttonState) {
            case 1:
                return stopIconId;
            case 2:
                return captureIconId;
            default:
                Log.e(CaptureNotification.class.getSimpleName(), "The notification is in an invalid button_state.");
                // Any other state logs an error and yields -1, which is passed straight to
                // setImageViewResource.
                return -1;
        }
    }

    public void flashButton() {
        buttonState = 1;
        show();

        // Earlier resets are not cancelled, so flashes at 0 and 300 ms both post a reset: the one
        // at 500 ms shows the capture icon during the second flash, and the one at 800 ms shows it
        // again.
        resetHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                buttonState = 2;
                show();
            }
        }, 500);
    }

    /**
     * Also drops a pending reset, so nothing posts the notification again once it is hidden.
     */
    @Override
    public void hide() {
        resetHandler.removeCallbacksAndMessages(null);
        super.hide();
    }
}
