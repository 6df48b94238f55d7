package com.dorretec.soundsnip.services;

/**
 * Lets a Handler post run showOutOfMemoryWarning on the given capture service.
 */
final class CaptureStopRunnable implements Runnable {

    private final SoundCaptureService service;

    private CaptureStopRunnable(SoundCaptureService service) {
        this.service = service;
    }

    public static Runnable create(SoundCaptureService service) {
        return new CaptureStopRunnable(service);
    }

    @Override
    public void run() {
        service.showOutOfMemoryWarning();
    }
}
