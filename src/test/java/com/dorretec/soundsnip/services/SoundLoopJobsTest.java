/*
 * Drives SoundLoopService and SoundCaptureService end to end against a test microphone source. The
 * source delivers a constant sample level at real-time pace. The tests check buffers, saved WAV
 * files, notifications, broadcasts, snip counts and recorder lifetimes. SoundLoop is a singleton
 * shared by all tests and works off the test thread, so tests poll with await and tearDown stops
 * the loop before the next test. Usual order: startLoop, then a capture or stop intent, then
 * assertions.
 */
package com.dorretec.soundsnip.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;

import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.Screens;
import com.dorretec.soundsnip.audio.AudioData;
import com.dorretec.soundsnip.recording.SoundLoop;
import com.dorretec.soundsnip.storage.prefs.AppSettings;
import com.dorretec.soundsnip.storage.prefs.PrefsHelper;
import com.dorretec.soundsnip.storage.prefs.SnipStats;
import com.dorretec.soundsnip.ui.activities.MainContentActivity;
import com.dorretec.soundsnip.util.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SoundLoopJobsTest {
    /**
     * Samples per second the test source delivers; the captured WAV must report this rate.
     */
    private static final int RATE = 44100;
    /**
     * Every fed sample has this value, so captured samples can be compared exactly against it, or
     * against it times the phone gain.
     */
    private static final short LEVEL = 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Actions of local broadcasts in arrival order; entries appear only when the main looper is
     * idled.
     */
    private final List<String> broadcasts = new ArrayList<>();
    /**
     * Every AudioRecord the code under test creates; the set is concurrent because the source
     * provider may run on a different thread from the one counting.
     */
    private final Set<AudioRecord> recorders = ConcurrentHashMap.newKeySet();
    private ServiceController<SoundLoopService> loop;
    /**
     * Written by the test thread, then read and cleared by whichever thread reads the microphone,
     * hence volatile; it makes exactly one read fail.
     */
    private volatile boolean failRead;
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private final int runningId = app.getResources().getInteger(R.integer.notification_soundlooprunning_id);

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(PrefsHelper.class, "preferences", null);
        // Reports external storage as mounted for the code that saves into the external audio dir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IntentFilter filter = new IntentFilter();
        for (int id : new int[] {R.string.broadcastaction_soundloopservice_started, R.string.broadcastaction_soundloopservice_stopped,
                R.string.broadcastaction_soundfilesaved, R.string.broadcastaction_captureinvoked, R.string.broadcastaction_sniplimit_reached}) {
            filter.addAction(app.getString(id));
        }
        // One receiver for all five service actions; LocalBroadcastManager delivers through the
        // main looper, so tests idle it before looking.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
    }

    @After
    public void tearDown() throws Exception {
        // Monitoring is switched off and the loop is stopped and awaited, so the next test starts
        // with no loop running and installs its own source.
        SoundLoopService.setEnvironmentMonitoring(false);
        SoundLoop.getInstance().requestStop();
        await(() -> !SoundLoop.getInstance().isRunning());
        Thread.sleep(700);
        ShadowAudioRecord.clearSource();
        ReflectionHelpers.setStaticField(PrefsHelper.class, "preferences", null);
    }

    private void feedMicrophone() {
        long start = System.nanoTime();
        long[] fed = {0};
        ShadowAudioRecord.AudioRecordSource source = new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public synchronized int readInShortArray(short[] samples, int offset, int size, boolean blocking) {
                // The flag is cleared as the error is returned, so only one read fails and later
                // reads deliver samples again.
                if (failRead) {
                    failRead = false;
                    return AudioRecord.ERROR_INVALID_OPERATION;
                }
                // Returns only the samples owed by wall-clock time since start, minus those
                // already fed, capped at size. Example: 0.5 s in, 22050 are owed, so with 20000
                // fed and size 4096 the read returns 2050. Early reads may return 0.
                int n = (int) Math.min(size, (System.nanoTime() - start) * RATE / 1_000_000_000L - fed[0]);
                Arrays.fill(samples, offset, offset + n, LEVEL);
                fed[0] += n;
                return n;
            }
        };
        // Each new AudioRecord gets the shared source and is added to recorders, so tests can
        // count replacements and live recorders.
        ShadowAudioRecord.setSourceProvider(record -> {
            recorders.add(record);
            return source;
        });
    }

    /**
     * Polls every 20 ms for up to 20 s, idling the main looper before each check so broadcasts and
     * posted callbacks have run; throws AssertionError on timeout.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    private String action(int id) {
        return app.getString(id);
    }

    /**
     * The source must be installed before the service creates its recorder. The method waits until
     * the loop runs and holds at least chunks seconds of audio; with 0 it only waits for the loop
     * to run.
     */
    private void startLoop(Intent intent, int chunks) throws Exception {
        feedMicrophone();
        // startId 1; later commands on the same controller use 2.
        loop = Robolectric.buildService(SoundLoopService.class, intent).create().startCommand(0, 1);
        await(() -> SoundLoop.getInstance().isRunning() && SoundLoop.getInstance().getBufferedDurationMillis(app) >= chunks * 1000L);
    }

    /**
     * Starts the capture service with the number of chunks set to seconds and returns without
     * waiting for the result.
     */
    private void invokeCapture(int seconds) {
        Intent intent = new Intent(app, SoundCaptureService.class).setAction(action(R.string.intentaction_invokecapturesound))
                .putExtra("INTENT_SOURCE_NAME", 3).putExtra(action(R.string.intent_extra_numberofchunks), seconds);
        Robolectric.buildService(SoundCaptureService.class, intent).create().startCommand(0, 2);
    }

    private byte[] capture(int seconds) throws Exception {
        File dir = StorageUtils.getExternalAudioDir(app);
        // Empties the audio dir first so that, once the save is done, the only file listed is the
        // new capture.
        for (File file : dir.exists() ? dir.listFiles() : new File[0]) {
            file.delete();
        }
        invokeCapture(seconds);
        // remove both checks for and consumes the saved broadcast, so a later capture waits for
        // its own.
        await(() -> broadcasts.remove(action(R.string.broadcastaction_soundfilesaved)));
        return Files.readAllBytes(dir.listFiles()[0].toPath());
    }

    private void stopAndDestroyLoop() throws Exception {
        // Sends the stop action through the same controller and waits until the buffer is empty;
        // only then is the service destroyed.
        loop.withIntent(new Intent(app, SoundLoopService.class).setAction(action(R.string.intentaction_invokestopservice))).startCommand(0, 2);
        await(() -> SoundLoop.getInstance().getBufferedDurationMillis(app) == 0);
        loop.destroy();
    }

    private long liveRecorders() {
        // A released AudioRecord reports STATE_UNINITIALIZED, so this counts recorders not yet
        // released.
        return recorders.stream().filter(r -> r.getState() == AudioRecord.STATE_INITIALIZED).count();
    }

    private static void assertSamples(int value, byte[] wav) {
        // Skips the 44-byte header and reads the data as little-endian 16-bit samples, each of
        // which must equal value.
        ShortBuffer samples = ByteBuffer.wrap(wav, 44, wav.length - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        while (samples.hasRemaining()) {
            assertEquals(value, samples.get());
        }
    }

    @Test
    public void startLoopFromTheScreen() throws Exception {
        // Sets a 2-second loop length, denies the recording permission and sets usage-stats access
        // to ignored; the dialog checked at the end asks for that access.
        AppSettings.setSoundLoopLength(app, 2);
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        MainContentActivity activity = Robolectric.setupActivity(MainContentActivity.class);
        activity.onStateChanged(1, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.captureTimeSelectionView).getVisibility());
        // Request code 1 is what onRequestPermissionsResult is then called with; no service may
        // start before the grant.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(activity).getNextStartedService());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The grant starts SoundLoopService, and the recorded intent is then run through
        // startLoop.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(SoundLoopService.class.getName(), started.getComponent().getClassName());
        startLoop(started, 2);
        // Another 1.5 s of feed still leaves 2000 ms buffered, so the loop length caps the buffer.
        Thread.sleep(1500);
        assertEquals(2000, SoundLoop.getInstance().getBufferedDurationMillis(app));
        assertNotNull(notifications.getNotification(runningId));
        assertTrue(broadcasts.contains(action(R.string.broadcastaction_soundloopservice_started)));
        // The screen must show the remaining-snips text, built the same way here, for 10 snips.
        String remaining = app.getString(R.string.notification_text_remainingsnips,
                app.getResources().getQuantityString(R.plurals.plural_snips, 10, 10));
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).contains(remaining));

        AlertDialog usageAccess = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_usagestats_title), shadowOf(usageAccess).getTitle());
        // Clearing earlier activity starts makes the next started activity the one the positive
        // button opens, the usage access settings.
        shadowOf(activity).clearNextStartedActivities();
        usageAccess.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void captureWritesTheLastSecondsAsWav() throws Exception {
        // Three seconds are buffered, more than the 2 seconds requested below.
        startLoop(new Intent(app, SoundLoopService.class), 3);
        Object running = notifications.getNotification(runningId);

        byte[] wav = capture(2);
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        // Standard WAV offsets: channels at 22 (mono here), sample rate at 24, bits per sample at
        // 34.
        assertEquals(1, header.getShort(22));
        assertEquals(RATE, header.getInt(24));
        assertEquals(16, header.getShort(34));
        // 2 seconds of 16-bit mono at 44100 Hz is 176400 bytes; the delta of RATE/2, 22050 bytes,
        // tolerates up to a quarter second of difference.
        assertEquals(2 * RATE * 2, wav.length - 44, RATE / 2);
        // Auto gain is on until switched off below, so every sample must be LEVEL times the phone
        // gain.
        assertSamples(LEVEL * app.getResources().getInteger(R.integer.audio_gain_phone), wav);
        assertTrue(broadcasts.contains(action(R.string.broadcastaction_captureinvoked)));
        // The capture must also vibrate for 100 ms, count one snip and replace the running
        // notification with a new object.
        assertEquals(100, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(1, SnipStats.getSnipsToday(app));
        assertNotSame(running, notifications.getNotification(runningId));

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.setting_toggle_auto_gain_key), false).commit();
        assertSamples(LEVEL, capture(1));

        List<AudioData> chained = new CopyOnWriteArrayList<>();
        // A capture requested from inside another capture's callback must still complete.
        SoundLoop.getInstance().capture(1, first -> SoundLoop.getInstance().capture(1, chained::add));
        await(() -> chained.size() == 1);
    }

    @Test
    public void dailyLimitGrantsExtraSnipsOnceThenStopsTheLoop() throws Exception {
        startLoop(new Intent(app, SoundLoopService.class), 1);
        int limit = app.getResources().getInteger(R.integer.daily_sniplimit);
        // At the limit, the first capture is still saved, the count starts over so it reads 1, and
        // a toast reports extra snips.
        SnipStats.setSnipsCountToday(app, limit);
        capture(1);
        assertEquals(1, SnipStats.getSnipsToday(app));
        assertEquals(app.getString(R.string.toast_text_extrasnips_received), ShadowToast.getTextOfLatestToast());

        // At the limit again, the capture stops the loop instead. It broadcasts limit reached and
        // stopped, posts notification 111 and leaves the count at the limit.
        SnipStats.setSnipsCountToday(app, limit);
        invokeCapture(1);
        await(() -> !SoundLoop.getInstance().isRunning());
        assertTrue(broadcasts.contains(action(R.string.broadcastaction_sniplimit_reached)));
        assertTrue(broadcasts.contains(action(R.string.broadcastaction_soundloopservice_stopped)));
        assertNotNull(notifications.getNotification(111));
        assertEquals(limit, SnipStats.getSnipsToday(app));
        // After 700 ms the audio dir still holds only the first capture's file, so the refused
        // capture wrote nothing.
        Thread.sleep(700);
        assertEquals(1, StorageUtils.getExternalAudioDir(app).list().length);
    }

    @Test
    public void stopIntentStopsTheLoop() throws Exception {
        startLoop(new Intent(app, SoundLoopService.class), 1);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action(R.string.broadcastaction_captureinvoked)));
        shadowOf(Looper.getMainLooper()).idle();
        // Backdating the static start time by 3 minutes makes the stop add 3 to the total
        // recording minutes.
        ReflectionHelpers.setStaticField(SoundLoopService.class, "recordingStartTime", System.currentTimeMillis() - 3 * 60_000);
        loop.withIntent(new Intent(app, SoundLoopService.class).setAction(action(R.string.intentaction_invokestopservice))).startCommand(0, 2);
        await(() -> !SoundLoop.getInstance().isRunning());
        assertTrue(broadcasts.contains(action(R.string.broadcastaction_soundloopservice_stopped)));
        assertNull(notifications.getNotification(runningId));
        assertEquals(3, SnipStats.getTotalRecordingMinutes(app));
        // Advancing the main looper 500 ms checks that the running notification is not posted
        // again after the stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(notifications.getNotification(runningId));

        // Once the buffer is empty, a new loop is started and destroyed without a stop intent;
        // destroying must also empty the buffer and release every recorder.
        await(() -> SoundLoop.getInstance().getBufferedDurationMillis(app) == 0);
        startLoop(new Intent(app, SoundLoopService.class), 1);
        loop.destroy();
        await(() -> SoundLoop.getInstance().getBufferedDurationMillis(app) == 0);
        assertEquals(0, liveRecorders());
    }

    @Test
    public void loopFollowsCallsAndOtherRecordingApps() throws Exception {
        // tearDown switches this monitoring off again.
        SoundLoopService.setEnvironmentMonitoring(true);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        startLoop(new Intent(app, SoundLoopService.class), 1);
        stopAndDestroyLoop();
        // Destroying the service must clear its phone state listener.
        assertEquals(PhoneStateListener.LISTEN_NONE, phone.getEventFlags());
        startLoop(new Intent(app, SoundLoopService.class), 1);
        int recordersBeforeFailedRead = recorders.size();
        // One read fails; the loop must create a new recorder and release the failed one, leaving
        // exactly one live.
        failRead = true;
        await(() -> recorders.size() > recordersBeforeFailedRead);
        assertEquals(1, liveRecorders());

        int recordersBeforeCall = recorders.size();
        // A call going off hook and back to idle must also lead to a new recorder.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        await(() -> recorders.size() > recordersBeforeCall);

        // An installed package with RECORD_AUDIO granted, moving to the foreground, must pause the
        // loop; moving it to the background must resume the loop.
        PackageInfo recorderApp = new PackageInfo();
        recorderApp.packageName = "com.example.recorder";
        recorderApp.requestedPermissions = new String[] {Manifest.permission.RECORD_AUDIO};
        recorderApp.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(recorderApp);
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        usage.addEvent(recorderApp.packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        await(() -> SoundLoop.getInstance().isPaused());
        // The 10 ms sleep gives the background event a later timestamp than the foreground one.
        Thread.sleep(10);
        usage.addEvent(recorderApp.packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_BACKGROUND);
        await(() -> !SoundLoop.getInstance().isPaused());
    }

    @Test
    public void screenOffResumesAPausedLoop() throws Exception {
        // With 0 chunks, startLoop only waits for the loop to run. The pause is then lifted by a
        // screen-off broadcast sent through the system, not the local manager.
        startLoop(new Intent(app, SoundLoopService.class), 0);
        SoundLoop.getInstance().setPaused(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SoundLoop.getInstance().isPaused());
    }
}
