/*
 * Tests the watch side of the app: LaunchingActivity's capture page and sync-status row, audio
 * capture through SoundLoopService fed by a fake ShadowAudioRecord source, and SyncService sending
 * pending snips to the phone-side DataReceivingService. WatchListener stands in for the watch's
 * listener and collects the status items the phone sends back. Services built with create are
 * tracked and destroyed in tearDown, which also stops the shared SoundLoop and clears the static
 * item list and the audio source. startedService consumes the started-service queue, so each test
 * reads service starts in the order they happen.
 */
package com.dorretec.soundsnip.w_sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.activity.ConfirmationActivity;
import android.view.View;
import android.widget.TextView;

import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.recording.SoundLoop;
import com.dorretec.soundsnip.services.DataReceivingService;
import com.dorretec.soundsnip.services.SoundLoopService;
import com.dorretec.soundsnip.util.StorageUtils;
import com.dorretec.soundsnip.w_ui.LaunchingActivity;
import com.dorretec.soundsnip.w_ui.pager.CapturePageFragment;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class WatchTest {

    /** The watch's side of the status items the phone sends back. */
    public static class WatchListener extends WearableListenerService {
        /**
         * Static, so tests can read what the service instance received. It is a copy-on-write list
         * because callbacks may arrive off the test thread.
         */
        static final List<DataMap> items = new CopyOnWriteArrayList<>();

        @Override
        public void onDataChanged(DataEventBuffer events) {
            for (DataEvent e : events) {
                items.add(DataMapItem.fromDataItem(e.getDataItem()).getDataMap());
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ServiceController<?>> services = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        if (SoundLoop.getInstance().isRunning()) {
            SoundLoop.getInstance().requestStop();
            Thread.sleep(700);
        }
        for (ServiceController<?> s : services) {
            s.destroy();
        }
        WatchListener.items.clear();
        ShadowAudioRecord.clearSource();
    }

    private <T extends Service> ServiceController<T> create(Class<T> type, Intent intent) {
        ServiceController<T> c = Robolectric.buildService(type, intent).create();
        services.add(c);
        return c;
    }

    /**
     * Each file's content is its own name, so the phone side can later be checked by content
     * whatever name it saves the file under.
     */
    private void pending(String... names) throws Exception {
        SyncStatus.getPendingDir(app).mkdirs();
        for (String name : names) {
            Files.write(new File(SyncStatus.getPendingDir(app), name).toPath(), name.getBytes());
        }
    }

    private static LaunchingActivity watch() {
        LaunchingActivity a = Robolectric.setupActivity(LaunchingActivity.class);
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives null when the row is hidden, so null asserts that no status is shown.
     */
    private static String status(LaunchingActivity a) {
        return a.findViewById(R.id.info_syncstatus).getVisibility() == View.VISIBLE
                ? ((TextView) a.findViewById(R.id.textview_syncstatus)).getText().toString() : null;
    }

    /**
     * Polls up to 100 × 50 ms = 5 s. The final check turns a timeout into a failed assertion.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /**
     * Removes queued service intents, skipping other services, until one for type appears. Skipped
     * and returned intents are gone, so later calls see only later starts.
     */
    private Intent startedService(Class<?> type) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        throw new AssertionError(type + " not started");
    }

    @Test
    public void firstScreenShowsCapturePagePendingCountAndStartsSync() throws Exception {
        pending("a.wav", "b.wav");
        ActivityController<LaunchingActivity> watch = Robolectric.buildActivity(LaunchingActivity.class).setup();
        idle();
        LaunchingActivity a = watch.get();

        assertTrue(a.getSupportFragmentManager().getFragments().get(0) instanceof CapturePageFragment);
        // Two pending files give the plural text. Without RECORD_AUDIO the activity asks for it
        // and starts only the sync, with no loop service.
        assertEquals("2 snips syncing", status(a));
        assertTrue(Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));
        assertEquals(app.getString(R.string.intent_action_invoke_sync), startedService(SyncService.class).getAction());
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // After the grant, a pause and resume is enough to start SoundLoopService.
        watch.pause().resume();
        assertEquals(SoundLoopService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void statusRowFollowsPendingCount() throws Exception {
        assertEquals(0, SyncStatus.getPendingCount(app));
        LaunchingActivity a = watch();
        // A count of 1 gives the singular text. A count of 0 or below hides the row.
        a.updateStatus(1);
        assertEquals("1 snip syncing", status(a));
        a.updateStatus(0);
        assertEquals(null, status(a));
        a.updateStatus(3);
        assertEquals("3 snips syncing", status(a));
        a.updateStatus(-1);
        assertEquals(null, status(a));
        pending("a.wav", "b.wav", "c.wav");
        assertEquals(3, SyncStatus.getPendingCount(app));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void captureTapSavesPendingSnipAndRingFollowsMicrophone() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        final long start = System.nanoTime();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long delivered;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                int n;
                // Delivers samples at 44100 per second of wall-clock time since start. n is the
                // number of samples due, minus those already delivered, capped at size, and the
                // loop parks 5 ms whenever none are due. After 0.01 s, for example, 441 samples
                // are due.
                while ((n = (int) Math.min(size, (System.nanoTime() - start) * 44100 / 1_000_000_000L - delivered)) < 1) {
                    LockSupport.parkNanos(5_000_000);
                }
                for (int i = 0; i < n; i++) {
                    // A sine wave with amplitude 20000 keeps the level well above the 1000
                    // threshold awaited below.
                    data[offset + i] = (short) (20000 * Math.sin(++delivered * 0.06));
                }
                return n;
            }
        });
        LaunchingActivity a = watch();
        View button = a.findViewById(R.id.capture_button);
        float restRadius = drawn(button).getDrawnCircle(0).radius;

        create(SoundLoopService.class, startedService(SoundLoopService.class)).startCommand(0, 1);
        waitFor(() -> SoundLoop.getInstance().getLevel() > 1000 && SoundLoop.getInstance().getBufferedDurationMillis(app) > 0);
        // The resting ring is measured before the loop starts. A loud level must draw a larger
        // circle.
        assertTrue(drawn(button).getDrawnCircle(0).radius > restRadius);

        button.findViewById(R.id.button_invoke_capture).performClick();
        ShadowLegacyCanvas arc = drawn(button);
        // Right after the tap, the button draws one arc and no circle.
        assertTrue(arc.getArcPaintHistoryCount() == 1 && arc.getCirclePaintHistoryCount() == 0);

        waitFor(() -> {
            idle();
            return "1 snip syncing".equals(status(a));
        });
        assertEquals(app.getString(R.string.intent_action_invoke_sync), startedService(SyncService.class).getAction());
        File snip = SyncStatus.getPendingDir(app).listFiles()[0];
        // Beyond a 44-byte WAV header, the file must hold more than 44100 bytes of audio.
        assertTrue(snip.getName().endsWith(".wav") && snip.length() > 44 + 44100);
        // After 700 ms more on the main looper, the button is back to drawing its circle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(1, drawn(button).getCirclePaintHistoryCount());
    }

    private void sync() {
        Intent intent = startedService(SyncService.class);
        // Runs the sync synchronously by calling onHandleIntent with the queued intent on the
        // created service, then drains the main looper.
        create(SyncService.class, intent).get().onHandleIntent(intent);
        idle();
    }

    @Test
    public void syncSendsPendingSnipsToPhoneAndConfirms() throws Exception {
        pending("a.wav", "b.wav");
        // The phone-side receiver and the watch listener are both created, so the transfer and the
        // phone's reply each have an endpoint.
        create(DataReceivingService.class, null);
        create(WatchListener.class, null);
        final List<Intent> saved = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                saved.add(intent);
            }
        }, new IntentFilter(app.getString(R.string.broadcastaction_soundfilesaved)));
        LaunchingActivity a = watch();

        sync();

        assertEquals(0, SyncStatus.getPendingCount(app));
        List<String> received = new ArrayList<>();
        for (File f : StorageUtils.getExternalAudioDir(app).listFiles()) {
            assertTrue(f.getName().endsWith(".wav"));
            received.add(new String(Files.readAllBytes(f.toPath())));
        }
        // Received files are matched by content, since the phone may rename them.
        assertTrue(received.size() == 2 && received.containsAll(Arrays.asList("a.wav", "b.wav")));
        assertEquals(2, saved.size());
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // The phone saves both files, broadcasts once per file, posts one notification and
        // vibrates for 150 ms. It replies with two status items, the first one flagged as success.
        assertEquals(150, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(2, WatchListener.items.size());
        assertTrue(WatchListener.items.get(0).getBoolean(app.getString(R.string.key_sync_success)));
        assertEquals(null, status(a));
        // Success hides the status row and opens the confirmation screen.
        assertEquals(ConfirmationActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void syncWithoutPhoneFailsAndKeepsSnips() throws Exception {
        pending("a.wav");
        // With no DataReceivingService created, the sync fails with the error toast.
        Robolectric.buildActivity(LaunchingActivity.class).create().start();
        sync();
        assertEquals(app.getString(R.string.toast_sync_error), ShadowToast.getTextOfLatestToast());

        LaunchingActivity a = watch();
        assertEquals("1 snip syncing", status(a));

        sync();

        // The failed second sync keeps the snip pending, yet the status row is expected to be
        // hidden.
        assertEquals(1, SyncStatus.getPendingCount(app));
        assertEquals(null, status(a));
        assertEquals(app.getString(R.string.toast_sync_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedTransferMakesPhoneSendFailureStatus() {
        DataReceivingService phone = create(DataReceivingService.class, null).get();
        create(WatchListener.class, null);
        GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        // Opens a channel on the sync path to the first connected node, the same kind of channel
        // the phone side handles.
        Channel channel = Wearable.ChannelApi.openChannel(client, Wearable.NodeApi.getConnectedNodes(client)
                .await().getNodes().get(0).getId(), app.getString(R.string.wearable_data_sync_path)).await().getChannel();

        phone.onChannelOpened(channel);
        // Closing the input right after opening, with no data sent, must make the phone send a
        // single fail item.
        phone.onInputClosed(channel, 0, 0);

        assertEquals(1, WatchListener.items.size());
        assertTrue(WatchListener.items.get(0).getBoolean(app.getString(R.string.key_sync_fail)));
    }

    private static ShadowLegacyCanvas drawn(View view) {
        // Draws the view into a bitmap-backed canvas of its own size. The canvas shadow then
        // reports the recorded draw calls.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return Shadow.extract(canvas);
    }
}
