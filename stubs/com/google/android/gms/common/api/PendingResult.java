// Stand-in for Play services common (PendingResult): not served by the registry; a result computed by a worker thread.
package com.google.android.gms.common.api;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

/** A result that a worker thread completes; {@link #await()} blocks until it is there. */
public class PendingResult<R extends Result> {

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "pending-result-worker");
            t.setDaemon(true);
            return t;
        }
    });

    private final FutureTask<R> task;

    /** Starts {@code work} on a worker thread; its return value becomes the result. */
    public PendingResult(Callable<R> work) {
        this(work, true);
    }

    private PendingResult(Callable<R> work, boolean onWorker) {
        task = new FutureTask<R>(work);
        if (onWorker) {
            WORKERS.execute(task);
        } else {
            task.run();
        }
    }

    /** Returns an already completed result. */
    public static <R extends Result> PendingResult<R> completed(final R result) {
        return new PendingResult<R>(new Callable<R>() {
            @Override
            public R call() {
                return result;
            }
        }, false);
    }

    /** Blocks until the work is done and returns its result. */
    public R await() {
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return task.get();
                } catch (InterruptedException e) {
                    // The stub keeps waiting and restores the interrupt flag at the end. Play
                    // services' await instead returns a result with an interrupted status, and
                    // refuses to run on the UI thread.
                    interrupted = true;
                } catch (ExecutionException e) {
                    throw new IllegalStateException("pending work failed", e.getCause());
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
