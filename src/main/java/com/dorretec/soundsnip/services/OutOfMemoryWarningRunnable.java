/*
 * Wraps showOutOfMemoryWarning as a Runnable for posting; create is the only way to build one, and
 * the instance keeps the service until it runs.
 */
package com.dorretec.soundsnip.services;

/**
 * Lets a Handler post run showOutOfMemoryWarning on the given capture service.
 */
final class OutOfMemoryWarningRunnable implements Runnable {

    private final SoundCaptureService service;

    private OutOfMemoryWarningRunnable(SoundCaptureService service) {
        this.service = service;
    }

    public static Runnable create(SoundCaptureService service) {
        return new OutOfMemoryWarningRunnable(service);
    }

    @Override
    public void run() {
        service.showOutOfMemoryWarning();
    }
}
