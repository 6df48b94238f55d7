/*
 * Robolectric tests of the phone app's settings, the instant-launch alarm and notification, the
 * navigation drawer and the premium screen, driving real activities against shadowed system
 * services. Stored premium, billing and snip-count state carries over between tests, so tearDown
 * resets it and stops any sound loop a test left running.
 */
package com.dorretec.soundsnip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.dorretec.soundsnip.billing.BillingHelper;
import com.dorretec.soundsnip.environment.BootReceiver;
import com.dorretec.soundsnip.environment.DailyAlarmScheduler;
import com.dorretec.soundsnip.recording.SoundLoop;
import com.dorretec.soundsnip.services.SoundLoopService;
import com.dorretec.soundsnip.storage.prefs.AppSettings;
import com.dorretec.soundsnip.storage.prefs.SnipLimits;
import com.dorretec.soundsnip.storage.prefs.SnipStats;
import com.dorretec.soundsnip.ui.activities.MainContentActivity;
import com.dorretec.soundsnip.ui.activities.PurchasePremiumActivity;
import com.dorretec.soundsnip.ui.activities.SettingsActivity;
import com.dorretec.soundsnip.ui.fragments.SoundListFragment;
import com.dorretec.soundsnip.ui.notification.InstantLaunchNotification;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Settings, instant launch, the drawer and the premium screen of the phone app. */
@RunWith(RobolectricTestRunner.class)
public class PhoneSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SettingsActivity> settings;
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    @After
    public void tearDown() throws Exception {
        InAppBillingService.reset();
        SnipLimits.setPremiumUnlocked(app, false);
        SnipStats.setSnipsCountToday(app, 0);
        // The 700 ms wait gives the loop thread time to wind down after the stop request before
        // the next test starts.
        if (SoundLoop.getInstance().isRunning()) {
            SoundLoop.getInstance().requestStop();
            Thread.sleep(700);
        }
    }

    private String s(int id) {
        return app.getString(id);
    }

    /**
     * Runs every task queued on the main looper, such as committed fragment transactions and
     * posted toasts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a fresh SettingsActivity each time and destroys the last one, so the preferences
     * reflect the state stored since; the unchecked cast lets callers assign the result to the
     * preference type they expect.
     */
    private <T> T pref(Intent intent, int key) {
        if (settings != null) {
            settings.pause().stop().destroy();
        }
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        idle();
        return (T) ((PreferenceFragment) settings.get().getFragmentManager().findFragmentById(android.R.id.content))
                .findPreference(s(key));
    }

    /**
     * setupActivity runs onCreate and onResume, so the text read is the one onResume set from the
     * stored premium flag.
     */
    private String premiumStatus() {
        Activity screen = Robolectric.setupActivity(PurchasePremiumActivity.class);
        return ((TextView) screen.findViewById(R.id.textview_premium_status)).getText().toString();
    }

    /**
     * Returns the intent of the activity the click started, or null when none was started.
     */
    private Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Covers the loop length locked until premium, a length change reaching a running loop,
     * toggles saved to AppSettings, and keep-screen-on applied on resume.
     */
    @Test
    public void settingsScreen() throws Exception {
        ActivityController<MainContentActivity> main = Robolectric.buildActivity(MainContentActivity.class).setup();
        idle();
        Intent opened = tap(main.get(), R.id.section_settings);
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        ListPreference length = pref(opened, R.string.setting_soundloop_length_key);
        assertFalse(length.isEnabled());
        assertEquals(s(R.string.setting_soundloop_length_summary_locked), length.getSummary());

        SnipLimits.setPremiumUnlocked(app, true);
        // Rebuilt after unlocking so that the preference is read against the new premium flag.
        length = pref(opened, R.string.setting_soundloop_length_key);
        assertTrue(length.isEnabled());
        assertEquals(s(R.string.setting_soundloop_length_summary), length.getSummary());
        Thread loop = new Thread(() -> SoundLoop.getInstance().runLoop(1000, 60));
        loop.start();
        while (!SoundLoop.getInstance().isRunning()) Thread.sleep(10);
        length.setValue("120");
        // Polls up to 100 times at 20 ms, about two seconds in all, for 120 seconds to show up as
        // 120000 ms.
        for (int i = 0; i < 100 && SoundLoop.getInstance().getMaxDurationMillis(app) != 120_000; i++) Thread.sleep(20);
        assertEquals(120_000, SoundLoop.getInstance().getMaxDurationMillis(app));
        SoundLoop.getInstance().requestStop();
        loop.join(2000);

        ((CheckBoxPreference) pref(opened, R.string.setting_toggle_vibration_key)).setChecked(false);
        ((CheckBoxPreference) pref(opened, R.string.setting_toggle_auto_gain_key)).setChecked(false);
        assertFalse(AppSettings.isVibrationEnabled(app) || AppSettings.isAutoGainEnabled(app));
        ((CheckBoxPreference) pref(opened, R.string.setting_toggle_keep_screen_on)).setChecked(true);
        // Pause and resume run onResume again, which reads the keep-screen-on setting.
        main.pause().resume();
        assertTrue((main.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    /**
     * Covers scheduling at boot, the toggle turning the daily alarm off and on, the notification
     * the alarm posts, and what its intents start.
     */
    @Test
    public void instantLaunch() throws Exception {
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With the toggle still at its default of checked, a boot schedules exactly one alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        CheckBoxPreference toggle = pref(null, R.string.setting_toggle_instant_launch_key);
        assertTrue(toggle.isChecked());
        toggle.setChecked(false);
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With the toggle off, no alarm is left after the next boot.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        toggle.setChecked(true);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // Firing the alarm posts the instant-launch notification; its first action opens the
        // settings, and its content intent starts SoundLoopService.
        alarms.fireAlarm(alarm);
        idle();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(notifications).getNotification(InstantLaunchNotification.NOTIFICATION_ID);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(shown.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
        shown.contentIntent.send();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SoundLoopService.class.getName(), start.getComponent().getClassName());
        // The service is run by hand, since Robolectric only records the start; the loop then gets
        // up to 2 s to report running.
        Robolectric.buildService(SoundLoopService.class, start).create().startCommand(0, 1);
        for (int i = 0; i < 200 && !SoundLoop.getInstance().isRunning(); i++) Thread.sleep(10);
        idle();
        assertEquals(s(R.string.toast_text_soundloop_started), ShadowToast.getTextOfLatestToast());

        // With the loop running, a second alarm leaves no notification showing.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        assertNull(shadowOf(notifications).getNotification(InstantLaunchNotification.NOTIFICATION_ID));
    }

    /**
     * Checks that the scheduler aims at the next 7:00 local time, both before and after that hour
     * on the current day.
     */
    @Test
    public void nextSevenOClock() {
        TimeZone saved = TimeZone.getDefault();
        long day = AlarmManager.INTERVAL_DAY, seven = 7 * 3600_000L;
        try {
            for (long localNow : new long[] {seven - 1800_000L, seven + 4500_000L}) {
                long now = System.currentTimeMillis();
                // Chooses the offset so that local time now equals localNow past midnight: now
                // plus (localNow - now % day) lands exactly there.
                TimeZone.setDefault(new SimpleTimeZone((int) (localNow - now % day), "T"));
                new DailyAlarmScheduler(app).schedule();
                long wait = alarms.peekNextScheduledAlarm().getTriggerAtMs() - now;
                // E.g. 6:30 gives 1,800,000 ms, and 8:15 gives 86,400,000 - 4,500,000 = 81,900,000
                // ms; the 5 s tolerance covers the time between reading now and schedule().
                long expected = seven - localNow + (localNow < seven ? 0 : day);
                assertTrue(wait + " vs " + expected, Math.abs(wait - expected) < 5_000);
            }
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    /**
     * Choosing a section swaps the content and closes the drawer; the feedback, rate and upgrade
     * entries start the expected intents; every tap sends one analytics event.
     */
    @Test
    public void drawer() {
        Activity main = Robolectric.setupActivity(MainContentActivity.class);
        idle();
        DrawerLayout drawerLayout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        Fragment before = main.getFragmentManager().findFragmentById(R.id.content_frame);
        drawerLayout.openDrawer(Gravity.START, false);
        assertTrue(drawerLayout.isDrawerOpen(Gravity.START));
        main.findViewById(R.id.section_sounds).performClick();
        // Advances the main looper 40 times by 50 ms, two seconds in all, and steps the drawer's
        // scroll each time so its close animation can finish.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawerLayout.computeScroll();
        }
        Fragment after = main.getFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(after instanceof SoundListFragment);
        assertNotSame(before, after);
        assertFalse(drawerLayout.isDrawerOpen(Gravity.START));

        // Feedback is a chooser around an ACTION_SENDTO mail intent, whose address is the
        // scheme-specific part of its data.
        Intent chooser = tap(main, R.id.section_email);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(s(R.string.contact_email), mail.getData().getSchemeSpecificPart());
        assertEquals(s(R.string.share_intent_subject_sendmail), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName());
        Uri market = Uri.parse("market://details?id=" + app.getPackageName());
        // With activity checking on, only intents that resolve may start: at first only the web
        // page resolves, and once the market link resolves too, the drawer picks the market link.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), new ResolveInfo());
        assertEquals(web, tap(main, R.id.section_rate).getData());
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), new ResolveInfo());
        assertEquals(market, tap(main, R.id.section_rate).getData());
        shadowOf(app).checkActivities(false);
        assertEquals(PurchasePremiumActivity.class.getName(), tap(main, R.id.section_buy).getComponent().getClassName());

        String hits = "";
        // Each GAv4 log line turns into the drawer-tap label followed by a space, or into nothing
        // but spaces, hence the collapsing below; the two rate taps give two tapped_rateapp
        // labels.
        for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag("GAv4")) hits += hit.msg.replaceAll(".*&ea=tap_navigation_drawer.*&el=(\\w+).*|.*", "$1 ");
        assertEquals("tapped_mysnips tapped_feedback tapped_rateapp tapped_rateapp tapped_upgrade", hits.trim().replaceAll(" +", " "));
    }

    /**
     * With today's snip count at the daily limit, a purchase reported by the store turns the
     * screen to unlocked and raises the loop length to 300, and isSnipLimited goes from false to
     * true.
     */
    @Test
    public void premiumScreen() {
        SnipStats.setSnipsCountToday(app, app.getResources().getInteger(R.integer.daily_sniplimit));
        assertEquals(s(R.string.premium_status_locked), premiumStatus());
        assertFalse(SnipLimits.isSnipLimited(app));
        InAppBillingService.addPurchase(s(R.string.sku_premium_version));
        assertEquals(s(R.string.premium_status_unlocked), premiumStatus());
        assertEquals(300, AppSettings.getSoundLoopLength(app));
        assertTrue(SnipLimits.isSnipLimited(app));
    }

    /**
     * The screen shows the stored flag, so an unreachable store neither unlocks an owned purchase
     * nor relocks an unlocked one.
     */
    @Test
    public void failedBillingKeepsStoredState() {
        InAppBillingService.addPurchase(s(R.string.sku_premium_version));
        InAppBillingService.setBillingAvailable(false);
        assertEquals(s(R.string.premium_status_locked), premiumStatus());
        InAppBillingService.setBillingAvailable(true);
        // With billing back, this visit stores the unlock that the following checks expect.
        premiumStatus();
        InAppBillingService.reset();
        InAppBillingService.setBillingAvailable(false);
        assertEquals(s(R.string.premium_status_unlocked), premiumStatus());
        // The listener is called before queryInventory returns, so its assertion does run within
        // the test.
        new BillingHelper(app, null).queryInventory((result, inventory) -> assertTrue(result.isFailure() && inventory == null));
    }

    /**
     * Unlocking sets the loop length to 300 only when the stored flag changes; a repeated unlock
     * keeps the chosen 120, and locking sets 60.
     */
    @Test
    public void setPremiumUnlockedResetsTheLoopLengthOnlyOnChange() {
        SnipLimits.setPremiumUnlocked(app, true);
        assertEquals(300, AppSettings.getSoundLoopLength(app));
        AppSettings.setSoundLoopLength(app, 120);
        SnipLimits.setPremiumUnlocked(app, true);
        assertEquals(120, AppSettings.getSoundLoopLength(app));
        SnipLimits.setPremiumUnlocked(app, false);
        assertEquals(60, AppSettings.getSoundLoopLength(app));
    }
}
