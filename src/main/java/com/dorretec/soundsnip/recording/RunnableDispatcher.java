package com.dorretec.soundsnip.recording;

import com.annimon.stream.function.Consumer;

/**
 * Runs each task it is applied to.
 */
final class RunnableDispatcher implements Consumer {

    private static final RunnableDispatcher INSTANCE = new RunnableDispatcher();

    private RunnableDispatcher() {}

    public static Consumer getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Object object) {
        // Every element must be a Runnable. Each task runs on the calling thread.
        Runnable task = (Runnable) object;
        task.run();
    }
}
