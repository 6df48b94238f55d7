package com.dorretec.soundsnip.recording;

/**
 * Runs each task it is applied to.
 */
final class RunnableDispatcher implements com.a.a.a.a {

    private static final RunnableDispatcher INSTANCE = new RunnableDispatcher();

    private RunnableDispatcher() {}

    public static com.a.a.a.a getInstance() {
        return INSTANCE;
    }

    @Override
    public void a(Object object) {
        // Every element must be a Runnable. Each task runs on the calling thread.
        Runnable task = (Runnable) object;
        task.run();
    }
}
