package com.dorretec.soundsnip.services;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.analytics.AnalyticsApplication;
import com.dorretec.soundsnip.analytics.AnalyticsEvents;
import com.dorretec.soundsnip.analytics.AnalyticsTracker;
import com.dorretec.soundsnip.environment.AudioAppMonitor;
import com.dorretec.soundsnip.storage.prefs.AppSettings;
import com.dorretec.soundsnip.storage.prefs.SnipStats;
import com.dorretec.soundsnip.recording.SoundLoop;
import com.dorretec.soundsnip.ui.notification.BaseNotification;
import com.dorretec.soundsnip.ui.notification.CaptureNotification;
import com.dorretec.soundsnip.ui.notification.InstantLaunchNotification;
import com.dorretec.soundsnip.ui.notification.TextNotification;
import com.dorretec.soundsnip.util.AppUtils;
import com.dorretec.soundsnip.util.IntervalTimer;

/**
 * Runs as an IntentService whose worker thread starts the recording. Stop requests are handled in
 * onStartCommand on the main thread instead. Recorder and start-time state are static, so they
 * outlive a single service instance.
 */
public class SoundLoopService extends IntentService {
    /**
     * Shared SoundLoop singleton, assigned in onCreate. Every lifecycle method and listener here
     * dereferences it.
     */
    private static SoundLoop recorder;
    private BroadcastReceiver broadcastHandler;
    /**
     * Set each time a recording starts. reportRecordingStopped measures elapsed minutes from this
     * value.
     */
    private static long recordingStartTime;
    private BroadcastReceiver screenOffReceiver;
    private PhoneStateListener phoneStateListener;

    /**
     * Read by RecorderStateListener on every chunk. False skips all environment checks, whatever
     * the API level.
     */
    private static boolean environmentMonitoring = false;

    //Wakelock to keep it running when the screen is turned off
    private PowerManager.WakeLock wakeLock;

    private CaptureNotification runningNotification;
    private AnalyticsTracker analyticsTracker;

    public SoundLoopService() {
        super("SoundLoopService");
    }

    /**
     * Handle an incoming Intent containing the detail of the UI that invoked
     * the service.
     *
     * @param intent - The intent with the data.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null action counts as a start request. Stop intents also reach this queue through
        // super.onStartCommand but are ignored here.
        if (intent.getAction() == null
                || !intent.getAction().equals(getString(R.string.intentaction_invokestopservice))) {
            trackRecordingStart(intent);
            startRecording();
            this.stopSelf();
        }
    }

    /**
     * A missing source extra is reported as the "unknown" dimension. Only the instant launch
     * notification source also shows the start toast.
     */
    private void trackRecordingStart(Intent intent) {
        String source = intent.getStringExtra(getString(R.string.intent_extra_source));
        if (source == null) {
            source = getString(R.string.analytics_dimension_source_unknown);
        }
        if (source.equals(getString(R.string.analytics_dimension_source_instant_launch_notification))) {
            postStartToast();
        }
        AnalyticsEvents.trackEventWithDimension(analyticsTracker,
                this,
                R.string.analytics_event_action_recording,
                R.string.analytics_event_label_started_recording,
                AnalyticsEvents.AnalyticsDimension.SOURCE,
                source);
    }

    public static void setEnvironmentMonitoring(boolean value) {
        environmentMonitoring = value;
    }

    /**
     * Handle the request to start the service. The service ends as soon as the request
     * intent is handled, but re-started if the OS decides to kill the process.
     *
     * @param intent  - the service start intent.
     * @param flags   - Flags with additional information about start conditions.
     * @param startId - An ID that identifies the service start request.
     * @return The type of service continuation or an error handling directive.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The super call queues the intent for onHandleIntent, so it must run for start requests
        // to be processed.
        super.onStartCommand(intent, flags, startId);

        // Stop recording if the intent says so
        if (intent.getAction() != null && intent.getAction().equals(getString(R.string.intentaction_invokestopservice))) {
            stopRecording();
            // Not sticky, so the system does not recreate the service just to repeat a stop.
            return START_NOT_STICKY;
        }
        // If the process is killed, the start intent is redelivered so recording resumes.
        return START_REDELIVER_INTENT;
    }

    /**
     * Promotes the service to foreground and takes a partial wake lock. onDestroy releases the
     * lock unconditionally, so it relies on this having run in onCreate.
     */
    private void startRunningNotification() {
        int notificationId = getResources().getInteger(R.integer.notification_soundlooprunning_id);
        runningNotification = new CaptureNotification(this, notificationId, R.layout.notification_soundloopservice,
                R.drawable.button_capture_small, R.drawable.button_capture_small_pressed);

        // Display the running notification for this service
        runningNotification.startForeground(this);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off. It is released only
        // in onDestroy.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TAG");
        wakeLock.acquire();
    }

    /**
     * Does nothing while the recorder is already running. Each start that passes the check
     * registers another RecorderStateListener.
     */
    private void startRecording() {

        // Clear the instant launch notification
        BaseNotification.cancelNotification(this, InstantLaunchNotification.NOTIFICATION_ID);

        // Start recording unless this service is already recording
        if (!recorder.isRunning()) {
            //Notify the UI we started recording
            Intent serviceStartedIntent = new Intent(getString(R.string.broadcastaction_soundloopservice_started));
            LocalBroadcastManager.getInstance(SoundLoopService.this).sendBroadcast(serviceStartedIntent);

            // Taken before runLoop so the reported duration includes the whole loop run.
            recordingStartTime = System.currentTimeMillis();

            //Get notified of recorded chunks to know when to take action
            recorder.addChunkCallback(new RecorderStateListener());

            // Initialize and start the audio recording
            recorder.runLoop(getResources().getInteger(R.integer.rec_chunks_duration_ms),
                    AppSettings.getSoundLoopLength(this));
        }
    }

    /**
     * Broadcasts, hides the notification and reports minutes only when the recorder was running.
     * Otherwise it just logs.
     */
    private void stopRecording() {

        // Stop the current recording, if active
        if (recorder.isRunning()) {
            recorder.requestStop();

            //Notify the UI we stopped recording
            Intent serviceStoppedIntent = new Intent(getString(R.string.broadcastaction_soundloopservice_stopped));
            LocalBroadcastManager.getInstance(SoundLoopService.this).sendBroadcast(serviceStoppedIntent);
            runningNotification.hide();
            reportRecordingStopped();
        } else {
            Log.w("SoundLoopService", "No need to stop soundloop. It is not running right now.");
        }
    }

    private void reportRecordingStopped() {

        // Calculate minutes recorded
        long currentTime = System.currentTimeMillis();
        // Integer division floors to whole minutes. For example, 179,999 ms gives 2, and anything
        // under 60,000 ms gives 0.
        long minutesRecording = (currentTime - recordingStartTime) / (1000 * 60);

        // Report the number of minutes to analytics
        AnalyticsEvents.trackEventWithValue(analyticsTracker, this,
                R.string.analytics_event_action_recording,
                R.string.analytics_event_label_stopped_recording,
                minutesRecording);

        // Save the number of minutes
        long totalRecordingTime = SnipStats.addRecordingMinutes(this, (int) minutesRecording);
        AnalyticsEvents.trackEventWithDimension(analyticsTracker, this,
                R.string.analytics_event_action_recording,
                R.string.analytics_event_label_total_recording_time_updated,
                AnalyticsEvents.AnalyticsDimension.TOTAL_RECORDING_TIME,
                String.valueOf(totalRecordingTime));
    }

    /**
     * Handle the destruction of the service.
     */
    @Override
    public void onDestroy() {
        // Covers destruction while still recording, so those minutes are also reported.
        if (recorder.isRunning()) {
            reportRecordingStopped();
        }

        if (broadcastHandler != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastHandler);
            broadcastHandler = null;
        }

        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
            screenOffReceiver = null;
        }

        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        // Must free up all resources
        recorder.release();
        wakeLock.release();
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must run before anything else in onCreate, since it creates the notification and wake
        // lock used by stopRecording and onDestroy.
        startRunningNotification();

        // Use the audio recorder wrapper instance
        recorder = SoundLoop.getInstance();

        //Setup a phone state listener to deal with the situation of
        // a phone call aborting the recording
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Restarts the recorder after a phone call ends. onDestroy stops listening.
        phoneStateListener = new PhoneCallListener();
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        analyticsTracker = ((AnalyticsApplication) this.getApplication()).getTracker();

        // Listen to the broadcasts from other application pieces
        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.broadcastaction_captureinvoked));
        filter.addAction(getString(R.string.broadcastaction_sniplimit_reached));

        this.broadcastHandler = new RecorderBroadcastHandler();

        // Capture and snip-limit events come from inside the app, so they use the local broadcast
        // manager.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastHandler, filter);

        IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        this.screenOffReceiver = new ScreenOffReceiver();

        // Screen-off is a system broadcast, so it needs a context-registered receiver rather than
        // a local one.
        registerReceiver(screenOffReceiver, screenOffFilter);
    }

    private class PhoneCallListener extends PhoneStateListener {

        /**
         * The first callback reports the state current at registration. Skipping it keeps
         * registration from triggering a restart.
         */
        boolean ignoreFirstCallState = true;

        PhoneCallListener() {
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            // Restarts only when a call returns to idle while the loop is running.
            if (!ignoreFirstCallState
                    && state == TelephonyManager.CALL_STATE_IDLE
                    && recorder.isRunning()) {
                recorder.restartRecorder();
            }
            ignoreFirstCallState = false;
        }
    }

    private void postStartToast() {
        // onHandleIntent runs on a worker thread, so the toast is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(ToastRunnable.create(this));
    }

    /**
     * Package-private so ToastRunnable can call it from the main thread.
     */
    final void showStartedToast() {
        Toast.makeText(getApplicationContext(), R.string.toast_text_soundloop_started, Toast.LENGTH_SHORT).show();
    }


    /**
     * A local receiver that waits for broadcasts from the UI fragments
     */
    private class RecorderBroadcastHandler extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            // Snip limit reached: show a text notification, then stop recording.
            if (action.equals(getString(R.string.broadcastaction_sniplimit_reached))) {
                // Display notification saying the user hit the snip limit
                TextNotification snipLimitNotification = new TextNotification(SoundLoopService.this, 111, AppUtils
                        .getAppLabel(SoundLoopService.this), getString(R.string.notification_text_sniplimit));
                snipLimitNotification.show();

                // Stop recording
                stopRecording();

            } else if (action.equals(getString(R.string.broadcastaction_captureinvoked))) {

                if (recorder.isRunning()) {
                    runningNotification.flashButton();
                }
            }
        }
    }

    /**
     * Listens for recorded chunks of sound and analyzes the environment.
     */
    private class RecorderStateListener implements SoundLoop.ChunkCallback {
        private AudioAppMonitor soundEnvironment;
        /**
         * Ticked with System.currentTimeMillis(), so the interval is in milliseconds.
         */
        private IntervalTimer rateLimiter = new IntervalTimer(1000);

        public RecorderStateListener() {
            // Monitoring needs API 21 or later. Below that soundEnvironment stays null and onChunk
            // returns early.
            if (AppUtils.isSdkAtLeast(21)) {
                soundEnvironment = new AudioAppMonitor(SoundLoopService.this);
            }
        }

        @Override
        public void onChunk() {
            //Stop if environment monitoring is not supported
            if (!environmentMonitoring || soundEnvironment == null) {
                return;
            }

            //Return if there is not an elapsed interval
            long time = System.currentTimeMillis();
            if (!rateLimiter.tick(time)) {
                return;
            }

            int result = soundEnvironment.checkRecordingState();
            // Result 2 pauses the loop and 3 resumes it. Any other result leaves the pause state
            // unchanged.
            if (result == 2) {
                // We need to stop our own recording, another app started.
                recorder.setPaused(true);

                // Track the source of the conflict
                AudioAppMonitor.ForegroundEvent lastEvent = soundEnvironment.getLastEvent();

                if (lastEvent != null) {
                    AnalyticsEvents.trackTextEvent(analyticsTracker,
                            SoundLoopService.this,
                            getString(R.string.analytics_event_action_opened_other_recording_app),
                            lastEvent.getPackageName());
                }

            } else if (result == 3) {
                // Restart recording. The other recorder process is no longer active.
                recorder.setPaused(false);
            }
        }
    }

    /**
     * Clears any pause when the screen turns off.
     */
    public class ScreenOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                recorder.setPaused(false);
            }
        }
    }
}
