package com.dorretec.soundsnip.soundfile;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.util.Log;

/**
 * Manages the playback of files, portrayed by SoundFile objects.
 *
 * states:
 *  idle (media player created)
 * -> prepared (setting mediaPlayers data source to the audio file specified by
 *              the soundfiles path and preparing the mediaplayer object.
 *              In this function the SoundFilePlayers onpreparedEvent is connected
 *              to the internal onPrepared listener, meaning the onPrepared event
 *              from the mediaplayer will not be forwarded to upper layers.
 *              At the end of the internal onprepared event, the inner onPrepared
 *              is called, which runs the onPrepared listener defined by the
 *              SoundFilePlayer user).
 * -> start (media player streams selected audio file)
 * -> pause (pause at current position to restart playback later)
 * -> seekTo (seek current position of media player)
 * -> close / release (full release of the media player)
 *
 * @see SoundFile
 */
public class SoundFilePlayer implements MediaPlayer.OnPreparedListener {
    /**
     * Null after release(); every method except isPlaying and release expects it to be set.
     */
    private MediaPlayer mediaPlayer;
    private OnPreparedListener preparedListener;

    // The current file, or the last played file if none is currently playing.
    private SoundFile currentFile;

    /**
     * Registers itself as the prepared listener so playback starts as soon as preparation
     * finishes.
     */
    public SoundFilePlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
    }

    // sets dataSource of mediaplayer and prepares async
    public void play(SoundFile sFile) {

        if(sFile == null){
            Log.e("SoundFilePlayer","Was trying to play a NULL soundfileobject.");
        }
        else {
            // reset() returns the player to idle, which setDataSource requires, whatever state the
            // previous file left it in.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setVolume(1.0f, 1.0f);

            try {
                mediaPlayer.setDataSource(sFile.getPath());
                // do not forward OnPrepared event, but at end of preparedAsync method internal playback,
                // will call user defined onPrepared event
                mediaPlayer.prepareAsync();

            } catch (Exception e) {
                // On failure currentFile stays as it was, but reset() above has stopped it.
                if (currentFile != null) {
                    currentFile.setStatus(2);
                }
                e.printStackTrace();
                return;
            }

            // Status changes only after prepareAsync was accepted; playback itself begins later in
            // onPrepared.
            if (currentFile != null) {
                // mark the previously loaded file as stopped
                currentFile.setStatus(2);
            }
            currentFile = sFile;
            // Marked playing (1) before preparation completes.
            currentFile.setStatus(1);
        }
    }

    // starts audio playback. Only possible if pause() was called after player start.
    public void start() {
        // currentFile stays set after stop, so this check only catches a player that never loaded
        // a file.
        if (currentFile == null) {
            Log.e("MyError", "No SoundFile loaded in SoundFilePlayer -> start() not possible");
        } else {
            mediaPlayer.start();
            currentFile.setStatus(1);
        }
    }

    public void pause() {
        if (currentFile == null) {
            Log.e("MyError", "No SoundFile loaded in SoundFilePlayer -> pause() not possible");
        } else {
            mediaPlayer.pause();
            currentFile.setStatus(3);
        }
    }

    // Stops the playback of the soundfilePlayer,
    // which will cause the current playback to completely terminate (removing all
    // position data included)
    public void stop() {
        // After stop the MediaPlayer needs a new prepare before it can start; play() does this
        // through reset.
        if (currentFile != null) {
            mediaPlayer.stop();
            currentFile.setStatus(2);
        }
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mediaPlayer.setOnCompletionListener(listener);
    }

    /**
     * Kept here instead of on the MediaPlayer, so onPrepared below can start playback first and
     * then forward the event.
     */
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void seekTo(int mls) {
        mediaPlayer.seekTo(mls);
    }

    /**
     * @return current player position of the playback in milliseconds
     */
    public int getPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    /**
     *
     * @return duration of the current file in ms
     */
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    /**
     * If a player is not playing, the current SoundFilePlayerFile is still available,
     * persisting until the player is disposed.
     *
     * @return current player file (the file which is either currently playing,
     * or the file that was playing before the player was stopped)
     */
    public SoundFile getCurrentFile() {
        return currentFile;
    }


    public boolean isPlaying() {
        // Only release() sets mediaPlayer to null.
        if (mediaPlayer == null) {
            return false;
        } else {
            return mediaPlayer.isPlaying();
        }
    }

    public void release() {
        // Stops first so the current file is marked stopped (2) before the player is freed.
        if (this.isPlaying()) {
            this.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    // Implements onPrepared from the mediaPlayer Listener, calls user-defined
    // onPrepared handler of the SoundFilePlayer
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts here for every prepared file; the user listener runs after start.
        mediaPlayer.start();
        if (preparedListener != null) {
            preparedListener.onPrepared(mp);
        }
    }

}
