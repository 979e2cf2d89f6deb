/*
 * Lazily creates one shared pool; the SynchronousQueue holds nothing, so each task goes to an idle
 * or new thread up to 64, and beyond that CallerRunsPolicy runs it on the calling thread.
 */
package app.config;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private static ThreadPoolExecutor executor;

    private TaskExecutor() {
    }

    /**
     * synchronized keeps concurrent first calls from creating two pools.
     */
    public static synchronized void execute(Runnable runnable) {
        if (executor == null) {
            executor = new ThreadPoolExecutor(
                Runtime.getRuntime().availableProcessors(), 64,
                2, TimeUnit.SECONDS,
                new SynchronousQueue(),
                new ThreadPoolExecutor.CallerRunsPolicy());
        }

        executor.execute(runnable);
    }
}
