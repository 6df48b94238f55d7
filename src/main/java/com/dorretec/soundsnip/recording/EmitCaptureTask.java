/*
 * Defers a capture by holding the loop, chunk count and listener from creation. When run, it calls
 * SoundLoop.emitCapture, which builds audio from that many of the latest chunks and hands it to
 * the listener on the running thread.
 */
package com.dorretec.soundsnip.recording;

/**
 * Emits a capture from a SoundLoop when run.
 */
final class EmitCaptureTask implements Runnable {

    private final SoundLoop soundLoop;
    private final int chunks;
    private final SoundLoop.OnCaptureListener listener;

    private EmitCaptureTask(SoundLoop soundLoop, int chunks, SoundLoop.OnCaptureListener listener) {
        this.soundLoop = soundLoop;
        this.chunks = chunks;
        this.listener = listener;
    }

    public static Runnable create(SoundLoop soundLoop, int chunks, SoundLoop.OnCaptureListener listener) {
        return new EmitCaptureTask(soundLoop, chunks, listener);
    }

    @Override
    public void run() {
        soundLoop.emitCapture(chunks, listener);
    }
}
