package com.dorretec.soundsnip.recording;

import com.annimon.stream.function.Consumer;

/**
 * Runs each task it is applied to.
 */
final class RunnableDispatcher implements Consumer<Runnable> {

    private static final RunnableDispatcher INSTANCE = new RunnableDispatcher();

    private RunnableDispatcher() {}

    public static Consumer<Runnable> getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Runnable task) {
        // Each task runs on the calling thread.
        task.run();
    }
}
