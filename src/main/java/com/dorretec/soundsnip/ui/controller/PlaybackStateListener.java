/*
 * Single callback that receives an integer state and a boolean flag on each change.
 */
package com.dorretec.soundsnip.ui.controller;

public interface PlaybackStateListener {
    void onStateChanged(int state, boolean mayTransitionNow);
}
