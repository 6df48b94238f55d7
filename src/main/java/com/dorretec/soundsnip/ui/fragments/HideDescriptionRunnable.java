/*
 * Runnable that calls hideDescription on a SoundLoopFragment; scheduleHideDescription posts it to
 * the fragment's handler with a delay.
 */
package com.dorretec.soundsnip.ui.fragments;

final class HideDescriptionRunnable implements Runnable {
    private final SoundLoopFragment fragment;

    private HideDescriptionRunnable(SoundLoopFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable of(SoundLoopFragment fragment) {
        return new HideDescriptionRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.hideDescription();
    }
}
