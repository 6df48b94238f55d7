package com.dorretec.soundsnip.recording;

/**
 * Emits a capture from a SoundLoop when run.
 */
final class EmitCaptureTask implements Runnable {

    private final SoundLoop soundLoop;
    /**
     * Fixed when capture is called. A -1 has already been turned into a count.
     */
    private final int chunks;

    private EmitCaptureTask(SoundLoop soundLoop, int chunks) {
        this.soundLoop = soundLoop;
        this.chunks = chunks;
    }

    public static Runnable create(SoundLoop soundLoop, int chunks) {
        return new EmitCaptureTask(soundLoop, chunks);
    }

    @Override
    public void run() {
        soundLoop.emitCapture(chunks);
    }
}
