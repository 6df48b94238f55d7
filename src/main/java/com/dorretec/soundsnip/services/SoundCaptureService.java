package com.dorretec.soundsnip.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.analytics.AnalyticsApplication;
import com.dorretec.soundsnip.analytics.AnalyticsEvents;
import com.dorretec.soundsnip.analytics.AnalyticsTracker;
import com.dorretec.soundsnip.audio.AudioBuffProcessor;
import com.dorretec.soundsnip.audio.AudioData;
import com.dorretec.soundsnip.audio.AudioGainProcessor;
import com.dorretec.soundsnip.audio.NullProcessor;
import com.dorretec.soundsnip.recording.SoundLoop;
import com.dorretec.soundsnip.storage.audio.AudioWriter;
import com.dorretec.soundsnip.storage.prefs.AppSettings;
import com.dorretec.soundsnip.storage.prefs.SnipLimits;
import com.dorretec.soundsnip.storage.prefs.SnipStats;
import com.dorretec.soundsnip.util.FormatUtils;
import com.dorretec.soundsnip.util.StorageUtils;

import java.io.File;

/** @class Service that captures the current sound loop and saves it as a WAV file.
 */
public class SoundCaptureService extends IntentService implements SoundLoop.OnCaptureListener {

  /* Local analytics object */
  private AnalyticsTracker analyticsTracker;

  public SoundCaptureService() {
    super("SoundCaptureService");
  }

  /** @brief Resets today's snip count, marks the extra snips as received and
   *         notifies the app and the user about it.
   */
  private void notifyExtraSnipsReceived() {
    /* Reset the snips today counter */
    SnipStats.setSnipsCountToday(SoundCaptureService.this, 0);

    /* Send local message that extra snips were received */
    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
    Intent broadcastIntent = new Intent(getString(R.string.broadcastaction_extrasnips_received));
    broadcastManager.sendBroadcast(broadcastIntent);

    SnipStats.setReceivedExtraSnips(SoundCaptureService.this, true);

    /* Show the extra snips toast on the main thread. */
    Handler mainThreadHandler = new Handler(Looper.getMainLooper()); // main/UI thread handler
    // Toasts need a looper thread, so the toast is posted to the main looper instead of being
    // shown from the calling thread.
    mainThreadHandler.post(SoundCaptureService.this::showExtraSnipsToast);
  }

  /** @brief Starts a capture, unless the user has hit the snip limit.
   */
  private void startCapture(int numberOfChunks) {
    // When isSnipLimited is false, the first time grants extra snips and the capture continues.
    // Any later false result reports the limit and stops before vibrating or counting.
    if (!SnipLimits.isSnipLimited(this)) {
      if (!SnipStats.hasReceivedExtraSnips(this)) {
        notifyExtraSnipsReceived();
      } else {
        notifySnipLimitReached();
        return;
      }
    }

    // Vibration and the counters come before capture(), so they count capture requests rather than
    // saved files.
    vibrateOnCapture();

    /* Increment captured sounds count */
    SnipStats.incrementSnipsToday(this);
    SnipStats.incrementSnipsCaptured(this);

    /* Invoke the capture; the captured sound is delivered to onCapture(). */
    SoundLoop.getInstance().capture(numberOfChunks, this);

    /* Inform the app that a capture has been invoked. The sound file is
     * saved later, in onCapture(). */
    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
    Intent intent = new Intent(getString(R.string.broadcastaction_captureinvoked));
    broadcastManager.sendBroadcast(intent);
  }

  /** @brief Tracks the source of the capture request, e.g. notification, main button, etc... */
  private void trackCaptureSource(Intent intent) {
    // Source codes 2, 3 and 4 map to labels. Anything else, including a missing extra (-1), gets
    // the unknown-source label and an error log.
    int captureSource = intent.getIntExtra("INTENT_SOURCE_NAME", -1);
    // This is the same extra startCapture reads. It is sent as the event value, and is -1 when
    // absent.
    int numberOfChunks = intent.getIntExtra(getString(R.string.intent_extra_numberofchunks), -1);
    int eventLabelStrId;

    switch (captureSource) {
      case 2:
        eventLabelStrId = R.string.analytics_event_label_captured_in_notification;
        break;
      case 3:
        eventLabelStrId = R.string.analytics_event_label_captured_in_soundloop_screen_main_button;
        break;
      case 4:
        eventLabelStrId = R.string.analytics_event_label_captured_in_soundloop_screen_drag_pointer;
        break;
      default:
        eventLabelStrId = R.string.analytics_event_label_captured_from_unknown_source;
        Log.e("SoundCaptureService", "Make sure you specify the source from which you invoke " +
            "the soundcapture service to enable analytics tracking capabilities.");
    }

    AnalyticsEvents.trackEvent(analyticsTracker, this,
        R.string.analytics_event_action_recording,
        eventLabelStrId,
        numberOfChunks,
        AnalyticsEvents.AnalyticsDimension.CAPTURED_SNIPS_COUNT,
        String.valueOf(SnipStats.getSnipsCaptured(this)));
  }

  /** @brief Informs the app that the user has hit their snip limit */
  private void notifySnipLimitReached() {
    // The flag is set before the broadcast, so receivers that read it see true.
    SnipLimits.setShowLimitNotification(this, true);

    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
    Intent intent = new Intent(getString(R.string.broadcastaction_sniplimit_reached));
    broadcastManager.sendBroadcast(intent);

    trackSnipLimitReached();
  }

  /** Processes the captured sound and writes it to a new WAV file.
   *  Also handles out-of-memory conditions during processing.
   *
   *  @param soundBuffer -- AudioData with the captured buffers
   *  @return false if external storage is not available, true otherwise
   */
  private boolean saveSoundFile(AudioData soundBuffer) {
    if (!StorageUtils.isExternalStorageMounted()) {
      Log.e("SoundCaptureService", "Ext. storage not available. Cannot write soundfile.");
      return false;
    }

    File saveDirectory = StorageUtils.getExternalAudioDir(this);
    // mkdirs() returns false for a directory that already exists. Only when it is also absent is
    // an error logged, and writing still goes ahead.
    if (!saveDirectory.mkdirs() && !saveDirectory.exists()) {
      Log.e("SoundCaptureService", "Error creating the recording directory.");
    }

    String recordFile = StorageUtils.uniqueFilePath(
        saveDirectory.getAbsolutePath(),
        FormatUtils.sanitizeFileName(FormatUtils.currentDateTime(), "-"),
        ".wav");

    // Sound file transformation steps (options)
    AudioBuffProcessor audioProcessor;

    // Auto gain uses the phone gain resource. Otherwise NullProcessor keeps the same processing
    // call path.
    if (AppSettings.isAutoGainEnabled(this)) {
      audioProcessor = new AudioGainProcessor(getResources().getInteger(R.integer.audio_gain_phone));
    } else {
      audioProcessor = new NullProcessor();
    }

    try {
      soundBuffer.process(audioProcessor);
    } catch (OutOfMemoryError ex) {
      ex.printStackTrace();

      // Warn the user on the main thread; the file is still written below.
      Handler mainThreadHandler = new Handler(getMainLooper()); // main/UI thread handler
      mainThreadHandler.post(this::showOutOfMemoryWarning);
    }

    AudioWriter.writeWavFile(recordFile, soundBuffer);

    return true;
  }

  /** @brief Tracks when a user hits the extra snips limit.
   */
  private void trackSnipLimitReached() {
    AnalyticsEvents.trackEvent(analyticsTracker, this,
        R.string.analytics_event_action_recording,
        R.string.analytics_event_label_encountered_sniplimit);
  }

  /** @brief Performs a single short vibration if the pref is set to vibrate */
  private void vibrateOnCapture() {
    if (AppSettings.isVibrationEnabled(this)) {
      Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
      // Vibrates for 100 ms, and only when the vibration preference is on.
      vibrator.vibrate(100L);
    }
  }

  /* Shows a toast with the out-of-memory warning. Posted to the main thread. */
  final void showOutOfMemoryWarning() {
    Toast.makeText(this, R.string.warning_out_of_memory, Toast.LENGTH_SHORT).show();
  }

  /* Shows a toast telling the user they have just received a
   * few more free snips */
  final void showExtraSnipsToast() {
    Toast.makeText(getApplicationContext(),
        R.string.toast_text_extrasnips_received,
        Toast.LENGTH_LONG).show();
  }

  /*------------------------------*
   *      Lifecycle Methods       *
   *------------------------------*/

  @Override
  protected void onHandleIntent(Intent intent) {
    // Unused
  }

  @Override
  public void onCapture(AudioData soundBuffer) {
    // False means external storage was not mounted, so no saved broadcast is sent.
    boolean soundSaved = saveSoundFile(soundBuffer);

    // Inform the app that the sound file was saved.
    if (soundSaved) {
      LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
      Intent intent = new Intent(getString(R.string.broadcastaction_soundfilesaved));
      broadcastManager.sendBroadcast(intent);
    }

    /* Restriction checks, notifications, etc. */
    if (!SnipLimits.isSnipLimited(this)) {
      if (!SnipStats.hasReceivedExtraSnips(this)) {
        notifyExtraSnipsReceived();
      } else {
        notifySnipLimitReached();
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A missing action only logs. The intent is still handed to super below.
    if (intent.getAction() == null) {
      Log.e("SoundCaptureService", "Please specify the action you want to invoke.");
    } else if (intent.getAction().equals(getString(R.string.intentaction_invokecapturesound))) {
      trackCaptureSource(intent);

      // The chunk-count extra is -1 when absent.
      startCapture(intent.getIntExtra(getString(R.string.intent_extra_numberofchunks), -1));
    }

    // super queues the intent for onHandleIntent, which does nothing. IntentService stops itself
    // once that queue is empty.
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Get a tracker instance for this application's analytics listener
    AnalyticsApplication analyticsApplication = (AnalyticsApplication) getApplication();
    // The application must be an AnalyticsApplication, or this cast throws ClassCastException.
    analyticsTracker = analyticsApplication.getTracker();
  }
}
