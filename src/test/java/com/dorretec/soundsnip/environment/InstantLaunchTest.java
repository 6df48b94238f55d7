package com.dorretec.soundsnip.environment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;

import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.recording.SoundLoop;
import com.dorretec.soundsnip.services.SoundLoopService;
import com.dorretec.soundsnip.ui.activities.SettingsActivity;
import com.dorretec.soundsnip.ui.notification.InstantLaunchNotification;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class InstantLaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @After
    public void tearDown() throws Exception {
        if (SoundLoop.getInstance().isRunning()) {
            SoundLoop.getInstance().requestStop();
            Thread.sleep(700);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForLoop() throws InterruptedException {
        for (int i = 0; i < 200 && !SoundLoop.getInstance().isRunning(); i++) Thread.sleep(10);
    }

    @Test
    public void instantLaunch() throws Exception {
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, alarms.getScheduledAlarms().size());

        PreferenceFragment settings = (PreferenceFragment) Robolectric.setupActivity(SettingsActivity.class)
                .getFragmentManager().findFragmentById(android.R.id.content);
        CheckBoxPreference toggle = (CheckBoxPreference) settings.findPreference(app.getString(R.string.setting_toggle_instant_launch_key));
        assertTrue(toggle.isChecked());
        toggle.setChecked(false);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        toggle.setChecked(true);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));

        alarms.fireAlarm(alarm);
        idle();
        Notification shown = shadowOf(notifications).getNotification(InstantLaunchNotification.NOTIFICATION_ID);
        assertEquals(SettingsActivity.class.getName(), shadowOf(shown.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());

        shown.contentIntent.send();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SoundLoopService.class.getName(), start.getComponent().getClassName());
        assertEquals(app.getString(R.string.analytics_dimension_source_instant_launch_notification),
                start.getStringExtra(app.getString(R.string.intent_extra_source)));
        Robolectric.buildService(SoundLoopService.class, start).create().startCommand(0, 1);
        waitForLoop();
        idle();
        assertTrue(SoundLoop.getInstance().isRunning());
        assertEquals(app.getString(R.string.toast_text_soundloop_started), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(notifications).getNotification(InstantLaunchNotification.NOTIFICATION_ID));

        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        assertNull(shadowOf(notifications).getNotification(InstantLaunchNotification.NOTIFICATION_ID));
    }

    @Test
    public void nextSevenOClock() {
        TimeZone saved = TimeZone.getDefault();
        long day = AlarmManager.INTERVAL_DAY, seven = 7 * 3600_000L;
        try {
            for (long localNow : new long[] {seven - 1800_000L, seven + 4500_000L}) {
                long now = System.currentTimeMillis();
                TimeZone.setDefault(new SimpleTimeZone((int) (localNow - now % day), "T"));
                new DailyAlarmScheduler(app).schedule();
                long wait = alarms.peekNextScheduledAlarm().getTriggerAtMs() - now;
                long expected = seven - localNow + (localNow < seven ? 0 : day);
                assertTrue(wait + " vs " + expected, Math.abs(wait - expected) < 5_000);
            }
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
