package com.dorretec.soundsnip.recording;

import com.annimon.stream.function.Consumer;

/**
 * Notifies each chunk callback it is applied to.
 */
final class ChunkCallbackDispatcher implements Consumer {

    private static final ChunkCallbackDispatcher INSTANCE = new ChunkCallbackDispatcher();

    private ChunkCallbackDispatcher() {}

    public static Consumer getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Object object) {
        // Every element must be a ChunkCallback, otherwise a ClassCastException is thrown.
        SoundLoop.ChunkCallback callback = (SoundLoop.ChunkCallback) object;
        callback.onChunk();
    }
}
