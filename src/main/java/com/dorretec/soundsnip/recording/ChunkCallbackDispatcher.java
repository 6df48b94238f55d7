package com.dorretec.soundsnip.recording;

/**
 * Notifies each chunk callback it is applied to.
 */
final class ChunkCallbackDispatcher implements com.a.a.a.a {

    private static final ChunkCallbackDispatcher INSTANCE = new ChunkCallbackDispatcher();

    private ChunkCallbackDispatcher() {}

    public static com.a.a.a.a getInstance() {
        return INSTANCE;
    }

    @Override
    public void a(Object object) {
        // Every element must be a ChunkCallback, otherwise a ClassCastException is thrown.
        SoundLoop.ChunkCallback callback = (SoundLoop.ChunkCallback) object;
        callback.onChunk();
    }
}
