/*
 * On resume it starts SoundLoopService once recording is permitted. A tap asks the running
 * SoundLoop for a capture of the default length. onCapture writes the returned audio as a WAV file
 * into the pending-sync folder and broadcasts that writing finished.
 */
package com.dorretec.soundsnip.w_ui.pager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.audio.AudioData;
import com.dorretec.soundsnip.recording.SoundLoop;
import com.dorretec.soundsnip.services.SoundLoopService;
import com.dorretec.soundsnip.storage.audio.AudioWriter;
import com.dorretec.soundsnip.util.FormatUtils;
import com.dorretec.soundsnip.util.PermissionUtils;
import com.dorretec.soundsnip.util.StorageUtils;
import com.dorretec.soundsnip.w_sync.SyncStatus;
import com.dorretec.soundsnip.w_ui.w_views.CaptureButton;

import java.io.File;

/**
 * The watch's capture screen: keeps the sound loop running, and a tap on the button saves the
 * last seconds into the folder of snips waiting for sync.
 */
public class CapturePageFragment extends Fragment implements SoundLoop.OnCaptureListener {
    private CaptureButton captureButton;
    private Context appContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_capture, container, false);
        // Kept for onCapture, which runs on the loop's thread and needs a context for the folder,
        // the file and the broadcast.
        appContext = getActivity().getApplicationContext();
        captureButton = (CaptureButton) rootView.findViewById(R.id.capture_button);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                captureButton.resetArc();
                // The capture length comes from an integer resource, not from any stored setting.
                SoundLoop.getInstance().capture(
                        getResources().getInteger(R.integer.setting_soundloop_default_capture_seconds),
                        CapturePageFragment.this);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // As on the phone's loop screen, the loop service starts once recording is allowed. Resume
        // runs again when the permission dialog closes, so a grant there starts the loop.
        if (PermissionUtils.hasPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                && !SoundLoop.getInstance().isRunning()) {
            // The source extra passes the analytics source value for the loop screen on to the
            // service.
            Intent intent = new Intent(getActivity(), SoundLoopService.class);
            intent.putExtra(getString(R.string.intent_extra_source), getString(R.string.analytics_dimension_source_soundloop_screen));
            getActivity().startService(intent);
        }
    }

    /**
     * Runs on the loop's thread.
     */
    @Override
    public void onCapture(AudioData data) {
        File pendingDir = SyncStatus.getPendingDir(appContext);
        // SyncStatus never creates the folder, so it is made here on every capture; mkdirs does
        // nothing when the folder exists.
        pendingDir.mkdirs();
        // The base name is the current date and time sanitized with "-", and
        // StorageUtils.uniqueFilePath combines it with the folder and the .wav suffix.
        String file = StorageUtils.uniqueFilePath(pendingDir.getAbsolutePath(),
                FormatUtils.sanitizeFileName(FormatUtils.currentDateTime(), "-"), ".wav");
        AudioWriter.writeWavFile(file, data);
        // Sent only after writeWavFile returns, so the file is in place by the time the broadcast
        // goes out.
        LocalBroadcastManager.getInstance(appContext)
                .sendBroadcast(new Intent(appContext.getString(R.string.intent_writing_audio_finished)));
    }
}
