/*
 * List of sound files that owns a SoundFilePlayer and drives the SoundControllerView found near it
 * in the layout. setSoundListAdapter sets the adapter and builds the player, wiring completion and
 * prepared callbacks and binding the controller. For that reason it must run before
 * handleSoundEvent, refreshPlayback or hideControls. handleSoundEvent picks play or resume from
 * the file's status, and each playback change redraws the rows.
 */
package com.dorretec.soundsnip.ui.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.dorretec.soundsnip.R;
import com.dorretec.soundsnip.soundfile.SoundFile;
import com.dorretec.soundsnip.soundfile.SoundFilePlayer;
import com.dorretec.soundsnip.ui.adapters.SoundListAdapter;
import com.dorretec.soundsnip.ui.controller.SoundControllerBinding;

public class SoundListView extends ListView {

    private SoundFilePlayer soundPlayer;
    private SoundControllerView controllerView;
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Setting status 2 makes the next action on this file go through play() rather than
            // start().
            soundPlayer.getCurrentFile().setStatus(2);
            // Redraws the rows so the finished file's new status shows, then hides the controls,
            // which also stops the player.
            invalidateViews();
            controllerView.hide();
        }
    };
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // Controls appear only once the player reports it is prepared, which is how a play()
            // call from handleSoundEvent reveals them.
            controllerView.show();
        }
    };

    public SoundListView(Context context) {
        super(context);
    }

    public SoundListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoundListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Initialize the SoundFile player.
     */
    private void setupPlayer() {
        soundPlayer = new SoundFilePlayer();
        soundPlayer.setOnCompletionListener(completionListener);
        soundPlayer.setOnPreparedListener(preparedListener);
        // Requires this list to sit two levels below a view containing soundControllerView, and to
        // already have a parent when the adapter is set.
        controllerView = ((SoundControllerView) ((View) getParent().getParent()).findViewById(R.id.soundControllerView));
        controllerView.setVisibility(View.GONE);
        controllerView.setSoundPlayerControl(new SoundControllerBinding(soundPlayer, this));
    }

    /**
     * Pauses the player and refreshes the list views.
     */
    public void refreshPlayback() {
        soundPlayer.pause();
        invalidateViews();
    }

    /**
     * Handles the playback action for the given sound file based on its status.
     *
     * @param soundFile The soundfile the user performed an action on.
     */
    public void handleSoundEvent(SoundFile soundFile) {
        switch (soundFile.getStatus()) {
            // Status 2 starts the file through play(), and the controls show on prepare. Status 3
            // resumes and shows the controls directly. Other statuses only redraw.
            case 2:
                soundPlayer.play(soundFile);
                break;
            case 3:
                soundPlayer.start();
                controllerView.show();
                break;
        }
        invalidateViews();
    }

    /**
     * Hides the playback controls.
     */
    public void hideControls() {
        controllerView.hide();
    }

    /**
     * Releases the SoundFile player.
     */
    public void releasePlayer() {
        if (soundPlayer != null) {
            soundPlayer.release();
            // Nulled so a second call does nothing; setSoundListAdapter creates a new player.
            soundPlayer = null;
        }
    }

    public void setSoundListAdapter(SoundListAdapter adapter) {
        super.setAdapter(adapter);
        // Player setup is tied to setting the adapter, so each call builds a new player and
        // re-binds the controller.
        setupPlayer();
    }
}
