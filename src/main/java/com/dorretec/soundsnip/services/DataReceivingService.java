package com.dorretec.soundsnip.services;

import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.analytics.AnalyticsApplication;
import com.dorretec.soundsnip.analytics.AnalyticsTracker;
import com.dorretec.soundsnip.environment.SyncNotifier;
import com.dorretec.soundsnip.storage.prefs.AppSettings;
import com.dorretec.soundsnip.ui.notification.TextNotification;
import com.dorretec.soundsnip.util.FormatUtils;
import com.dorretec.soundsnip.util.StorageUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.ChannelApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.android.gms.wearable.DataEventBuffer;

import java.io.File;
import java.io.IOException;

/**
 * Receives sounds sent from a wearable over a channel and saves them as WAV files in the external
 * audio directory.
 */
public class DataReceivingService extends WearableListenerService {
    private SyncNotifier syncNotifier;
    private TextNotification notificationHelper;
    private AnalyticsTracker analytics;
    private GoogleApiClient googleApiClient;
    private String saveDirectory;
    /**
     * The file that the sync channel is being received into, or null when its receive failed or
     * never started.
     */
    private File receivingFile;

    public DataReceivingService() {
        Log.d("phone_s", "DataReceivingService Constructor");

    }

    @Override
    public void onCreate() {
        super.onCreate();

        File saveDir = StorageUtils.getExternalAudioDir(this);
        // An existing directory is fine here. If creation fails, createNewFile below throws
        // IOException and that sync is reported as failed.
        saveDir.mkdirs();
        saveDirectory = saveDir.getAbsolutePath();
        syncNotifier = new SyncNotifier(this);
        notificationHelper = new TextNotification(this, getResources().getInteger(R.integer.notification_snipsynced_id),
                getString(R.string.app_name), getString(R.string.notification_snipsynced_description));

        // The application must be an AnalyticsApplication, or this cast throws ClassCastException.
        analytics = ((AnalyticsApplication) getApplication()).getTracker();

        Log.d("phone_s", "onCreate");
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        super.onDataChanged(dataEvents);
    }

    /**
     * Called when a new channel is opened. If the channel carries the synced sound,
     * its contents are received into a new WAV file in the save directory.
     *
     * @param channel The opened channel
     */
    @Override
    public void onChannelOpened(Channel channel) {
        super.onChannelOpened(channel);

        Log.d("phone_s", "onChannelOpened");

        // Runs before the path check, so every opened channel blocks this callback on connecting,
        // not only the sync channel.
        connectClient();

        // Only channels matching the sync path resource are received; any other channel is
        // ignored.
        if (channel.getPath().equals(getString(R.string.wearable_data_sync_path))) {
            // The name comes from the current date and time with forbidden characters replaced by
            // "-". It gets "_2", "_3" and so on if already taken.
            String recordFile = StorageUtils.uniqueFilePath(saveDirectory,
                    FormatUtils.sanitizeFileName(FormatUtils.currentDateTime(), "-"),
                    ".wav");
            File savedFile = new File(recordFile);
            receivingFile = null;

            try {
                // createNewFile returns false when the file already exists. Nothing is received
                // for this channel in that case.
                if (savedFile.createNewFile()) {
                    PendingResult<Status> waitForTransfer = channel.receiveFile(googleApiClient, Uri.fromFile(savedFile), false);
                    Status transferStatus = waitForTransfer.await();

                    // Failure is reported as soon as it is known. Success is reported only when
                    // the channel's input is closed.
                    if (!transferStatus.isSuccess()) {
                        // The transfer did not succeed, so the empty file goes too.
                        savedFile.delete();
                        syncNotifier.notifySyncResult(false);
                    } else {
                        receivingFile = savedFile;
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                syncNotifier.notifySyncResult(false);
            }
        }
    }

    /**
     * Called when a channel's input is closed. For the sync channel whose file was received in
     * full this reports a successful sync, broadcasts the saved sound and notifies the user.
     *
     * @param channel              The channel
     * @param closeReason          The reason the channel was closed
     * @param appSpecificErrorCode The error code given on closing
     */
    @Override
    public void onInputClosed(Channel channel, int closeReason, int appSpecificErrorCode) {
        super.onInputClosed(channel, closeReason, appSpecificErrorCode);

        // A receive that failed to start was reported when the channel opened. Any close but the
        // normal one leaves a partial file, which is removed and reported as a failure.
        if (channel.getPath().equals(getString(R.string.wearable_data_sync_path)) && receivingFile != null) {

            Log.d("phone_s", "onInputClosed with closeReason " + closeReason + " and error code " + appSpecificErrorCode);

            if (closeReason == ChannelApi.ChannelListener.CLOSE_REASON_NORMAL) {
                syncNotifier.notifySyncResult(true);
                sendSoundSavedBroadcast();
                finishSync();
            } else {
                receivingFile.delete();
                syncNotifier.notifySyncResult(false);
            }
            receivingFile = null;
        }
    }

    @Override
    public void onDestroy() {
        // Only a client created by connectClient is touched; a service that never opened a channel
        // has none.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }

        super.onDestroy();
    }

    private void sendSoundSavedBroadcast() {
        Intent snipSavedIntent = new Intent(getString(R.string.broadcastaction_soundfilesaved));
        LocalBroadcastManager.getInstance(this).sendBroadcast(snipSavedIntent);
    }

    private void finishSync() {
        notificationHelper.show();

        if (AppSettings.isVibrationEnabled(this)) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 150 ms, slightly longer than the 100 ms capture vibration.
            vibrator.vibrate(150);
        }
    }

    private void connectClient() {
        // Initialize the Google API client for retrieving the audio contents of the asset for storage.
        if (googleApiClient == null) {
            // Built once and reused for every later channel for the life of the service.
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Wearable.API).build();
        }

        // Block on a connection to Google Play Services.
        ConnectionResult result = googleApiClient.blockingConnect();

        Log.d("phone_s", "blockingConnect result: " + result.toString());
    }
}
