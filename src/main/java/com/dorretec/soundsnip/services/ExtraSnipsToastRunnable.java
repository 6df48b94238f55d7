/*
 * Wraps a SoundCaptureService call as a Runnable so it can be posted; create is the only way to
 * build one, and the instance keeps the service until it runs.
 */
package com.dorretec.soundsnip.services;

/**
 * Lets a Handler post run showExtraSnipsToast on the given capture service.
 */
final class ExtraSnipsToastRunnable implements Runnable {

    private final SoundCaptureService service;

    private ExtraSnipsToastRunnable(SoundCaptureService service) {
        this.service = service;
    }

    public static Runnable create(SoundCaptureService service) {
        return new ExtraSnipsToastRunnable(service);
    }

    @Override
    public void run() {
        service.showExtraSnipsToast();
    }
}
