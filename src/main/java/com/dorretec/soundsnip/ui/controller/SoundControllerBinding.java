/*
 * Adapts a SoundFilePlayer to the SoundControllerView's SoundPlayerControl interface by forwarding
 * each call to the player. The calls that change playback (start, stop and pause) also call
 * invalidateViews on the list view, so its visible rows are redrawn with the new state. Seeking
 * and the duration, position and playing queries leave the list alone.
 */
package com.dorretec.soundsnip.ui.controller;

import android.widget.ListView;

import com.dorretec.soundsnip.soundfile.SoundFilePlayer;
import com.dorretec.soundsnip.ui.views.SoundControllerView;

public class SoundControllerBinding implements SoundControllerView.SoundPlayerControl {
    /**
     * Both are set once in the constructor and are used without null checks.
     */
    private SoundFilePlayer player;
    private ListView listView;

    public SoundControllerBinding(SoundFilePlayer player, ListView listView) {
        this.player = player;
        this.listView = listView;
    }

    @Override
    public void start() {
        player.start();
        listView.invalidateViews();
    }

    @Override
    public void seekTo(int pos) {
        player.seekTo(pos);
    }

    @Override
    public void stop() {
        // stop is forwarded while playing or paused (status 3), and the list is redrawn either way.
        if (player.isPlaying() || player.getCurrentFile().getStatus() == 3) {
            player.stop();
        }
        listView.invalidateViews();
    }

    @Override
    public void pause() {
        player.pause();
        listView.invalidateViews();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return player.getPosition();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }
}
