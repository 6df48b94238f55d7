/*
 * Defers a buffer resize by keeping the target chunk count; when run, it passes the count to
 * SoundLoop.resizeBuffer, which drops the oldest chunks if the buffer shrinks.
 */
package com.dorretec.soundsnip.recording;

/**
 * Resizes the buffer of a SoundLoop when run.
 */
final class ResizeBufferTask implements Runnable {

    private final SoundLoop soundLoop;
    private final int chunks;

    private ResizeBufferTask(SoundLoop soundLoop, int chunks) {
        this.soundLoop = soundLoop;
        this.chunks = chunks;
    }

    public static Runnable create(SoundLoop soundLoop, int chunks) {
        return new ResizeBufferTask(soundLoop, chunks);
    }

    @Override
    public void run() {
        soundLoop.resizeBuffer(chunks);
    }
}
