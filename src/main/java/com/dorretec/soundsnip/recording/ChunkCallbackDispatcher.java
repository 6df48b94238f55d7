/*
 * Stateless shared Consumer that calls onChunk on every callback passed to it, so a stream over
 * the registered chunk callbacks notifies each one in turn on the calling thread.
 */
package com.dorretec.soundsnip.recording;

import com.annimon.stream.function.Consumer;

/**
 * Notifies each chunk callback it is applied to.
 */
final class ChunkCallbackDispatcher implements Consumer<SoundLoop.ChunkCallback> {

    private static final ChunkCallbackDispatcher INSTANCE = new ChunkCallbackDispatcher();

    private ChunkCallbackDispatcher() {}

    public static Consumer<SoundLoop.ChunkCallback> getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(SoundLoop.ChunkCallback callback) {
        callback.onChunk();
    }
}
