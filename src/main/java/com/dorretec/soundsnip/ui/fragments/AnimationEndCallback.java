/*
 * Connects the end of the capture-button animation to a capture click listener. It stores the
 * listener and a number of seconds when created. When the animation finishes, it passes both
 * values and the finished animator to onCaptureAnimationEnd.
 */
package com.dorretec.soundsnip.ui.fragments;

import android.animation.Animator;

import com.dorretec.soundsnip.animation.AnimationFactory;

final class AnimationEndCallback implements AnimationFactory.OnAnimationFinishedListener {
    private final SoundLoopFragment.CaptureClickListener captureListener;
    private final int seconds;

    private AnimationEndCallback(SoundLoopFragment.CaptureClickListener captureListener, int seconds) {
        this.captureListener = captureListener;
        this.seconds = seconds;
    }

    /**
     * Instances can only be made through this static factory because the constructor is private.
     */
    public static AnimationFactory.OnAnimationFinishedListener of(SoundLoopFragment.CaptureClickListener captureListener, int seconds) {
        return new AnimationEndCallback(captureListener, seconds);
    }

    @Override
    public void onAnimationFinished(Animator animator) {
        captureListener.onCaptureAnimationEnd(seconds, animator);
    }
}
