package com.dorretec.soundsnip.services;

/**
 * Lets a Handler post run showExtraSnipsToast on the given capture service.
 */
final class CaptureFinishRunnable implements Runnable {

    private final SoundCaptureService service;

    private CaptureFinishRunnable(SoundCaptureService service) {
        this.service = service;
    }

    public static Runnable create(SoundCaptureService service) {
        return new CaptureFinishRunnable(service);
    }

    @Override
    public void run() {
        service.showExtraSnipsToast();
    }
}
