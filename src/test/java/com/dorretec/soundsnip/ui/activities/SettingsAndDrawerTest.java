package com.dorretec.soundsnip.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.WindowManager;

import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.recording.SoundLoop;
import com.dorretec.soundsnip.storage.prefs.AppSettings;
import com.dorretec.soundsnip.storage.prefs.SnipLimits;
import com.dorretec.soundsnip.ui.fragments.SoundListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndDrawerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        SnipLimits.setPremiumUnlocked(context, false);
        if (SoundLoop.getInstance().isRunning()) {
            SoundLoop.getInstance().requestStop();
            Thread.sleep(700);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PreferenceFragment openSettings(Intent intent) {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private <T> T pref(PreferenceFragment f, int key) {
        return (T) f.findPreference(context.getString(key));
    }

    @Test
    public void settingsScreen() throws Exception {
        ActivityController<MainContentActivity> main = Robolectric.buildActivity(MainContentActivity.class).setup();
        idle();
        main.get().findViewById(R.id.section_settings).performClick();
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());

        ListPreference length = pref(openSettings(opened), R.string.setting_soundloop_length_key);
        assertFalse(length.isEnabled());
        assertEquals(context.getString(R.string.setting_soundloop_length_summary_locked), length.getSummary());

        SnipLimits.setPremiumUnlocked(context, true);
        PreferenceFragment settings = openSettings(opened);
        length = pref(settings, R.string.setting_soundloop_length_key);
        assertTrue(length.isEnabled());
        assertEquals(context.getString(R.string.setting_soundloop_length_summary), length.getSummary());

        Thread loop = new Thread(() -> SoundLoop.getInstance().runLoop(1000, 60));
        loop.start();
        while (!SoundLoop.getInstance().isRunning()) Thread.sleep(10);
        length.setValue("120");
        Thread.sleep(300);
        assertEquals(120_000, SoundLoop.getInstance().getMaxDurationMillis(context));
        SoundLoop.getInstance().requestStop();
        loop.join(2000);

        ((CheckBoxPreference) pref(settings, R.string.setting_toggle_vibration_key)).setChecked(false);
        ((CheckBoxPreference) pref(settings, R.string.setting_toggle_auto_gain_key)).setChecked(false);
        assertFalse(AppSettings.isVibrationEnabled(context) || AppSettings.isAutoGainEnabled(context));

        ((CheckBoxPreference) pref(settings, R.string.setting_toggle_keep_screen_on)).setChecked(true);
        main.pause().resume();
        assertTrue((main.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void drawer() {
        ActivityController<MainContentActivity> controller = Robolectric.buildActivity(MainContentActivity.class).setup();
        Activity main = controller.get();
        idle();
        DrawerLayout drawerLayout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        Fragment before = main.getFragmentManager().findFragmentById(R.id.content_frame);
        drawerLayout.openDrawer(GravityCompat.START, false);
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
        main.findViewById(R.id.section_sounds).performClick();
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            drawerLayout.computeScroll();
        }
        Fragment after = main.getFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(after instanceof SoundListFragment);
        assertNotSame(before, after);
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));

        main.findViewById(R.id.section_email).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(context.getString(R.string.contact_email), mail.getData().getSchemeSpecificPart());
        assertEquals(context.getString(R.string.share_intent_subject_sendmail), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        String pkg = context.getPackageName();
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        main.findViewById(R.id.section_rate).performClick();
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        main.findViewById(R.id.section_rate).performClick();
        assertEquals(market.getData(), shadowOf(main).getNextStartedActivity().getData());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        main.findViewById(R.id.section_buy).performClick();
        assertEquals(PurchasePremiumActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        List<String> labels = new ArrayList<>();
        for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag("GAv4")) {
            if (hit.msg.contains(context.getString(R.string.analytics_event_action_tap_navigation_drawer))) {
                labels.add(hit.msg.replaceAll(".*&el=([a-z_]+).*", "$1"));
            }
        }
        assertEquals(Arrays.asList("tapped_mysnips", "tapped_feedback", "tapped_rateapp", "tapped_rateapp", "tapped_upgrade"), labels);
    }
}
