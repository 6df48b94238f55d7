/*
 * Posted by postStartToast to a main-looper Handler, so the recording-started toast is shown on
 * the main thread.
 */
package com.dorretec.soundsnip.services;

final class ToastRunnable implements Runnable {

    private final SoundLoopService service;

    private ToastRunnable(SoundLoopService service) {
        this.service = service;
    }

    public static Runnable create(SoundLoopService service) {
        return new ToastRunnable(service);
    }

    @Override
    public void run() {
        service.showStartedToast();
    }
}
