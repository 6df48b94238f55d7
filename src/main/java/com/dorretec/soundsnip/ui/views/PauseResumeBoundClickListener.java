/*
 * Click listener that sends a tap to SoundControllerView.onPauseResumeClicked, which toggles
 * playback and posts a progress update. The three-argument SoundControllerView constructor
 * installs it.
 */
package com.dorretec.soundsnip.ui.views;

import android.view.View;

final class PauseResumeBoundClickListener implements View.OnClickListener {
    private final SoundControllerView controller;

    private PauseResumeBoundClickListener(SoundControllerView controller) {
        this.controller = controller;
    }

    public static View.OnClickListener create(SoundControllerView controller) {
        return new PauseResumeBoundClickListener(controller);
    }

    @Override
    public void onClick(View view) {
        controller.onPauseResumeClicked(view);
    }
}
