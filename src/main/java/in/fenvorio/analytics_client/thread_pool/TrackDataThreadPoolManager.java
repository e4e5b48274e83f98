package in.fenvorio.analytics_client.thread_pool;

import android.os.Process;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Owns the single process-wide executor used to store events, with exactly one background-priority
 * thread. Because its core and maximum sizes are both 1, submitted tasks run one at a time in
 * submission order. addCallable returns the task's Future, or logs and returns null when the
 * executor rejects the task.
 */
public class TrackDataThreadPoolManager {


    private final ExecutorService executorService;
    private static final int  KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    private final int TASK_QUEUE_SIZE=100;
    /**
     * One task runs while up to 100 wait here. A 102nd pending submission is rejected, since no
     * extra thread can be added.
     */
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>(TASK_QUEUE_SIZE);

    private TrackDataThreadPoolManager() {
        executorService =
                new ThreadPoolExecutor(
                        1,          // Initial pool size
                        1,     // Max pool size
                        KEEP_ALIVE_TIME,
                        KEEP_ALIVE_TIME_UNIT,
                        taskQueue,
                        new BackgroundThreadFactory());

    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public BlockingQueue<Runnable> getTaskQueue() {
        return taskQueue;
    }

    public Future<Boolean> addCallable(Callable<Boolean> callable) {
        Future<Boolean> future = null;
        try {
            // Rejection also happens once the executor has been shut down through
            // getExecutorService.
            future = executorService.submit(callable);

        } catch (RejectedExecutionException e) {
            Log.e(TAG,"rejected with error "+e.getMessage(),e);
        }
        // Callers must check for null before waiting on the result.
        return future;

    }


    private static final String TAG ="TrackDataThreadPoolManager";

    public static TrackDataThreadPoolManager getInstance() {
        return TrackDataThreadPoolManager.SingletonHelper.INSTANCE;
    }

    private static class BackgroundThreadFactory
            implements ThreadFactory {
        private static int sTag = 1;

        public Thread newThread(final Runnable runnable) {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    // An Android priority is a nice value, set by the thread on itself.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    runnable.run();
                }
            });
            thread.setName("GkAnalytics Thread" + sTag);
            // A exception handler is created to log the exception from threads
            thread.setUncaughtExceptionHandler(
                    new Thread.UncaughtExceptionHandler() {
                        // submit keeps an exception from a callable inside its Future, so such
                        // failures never reach this handler.
                        public void uncaughtException(Thread thread, Throwable ex) {
                            Log.e(TAG, thread.getName() + " encountered an error: " + ex.getMessage());
                        }
                    });
            return thread;
        }
    }

    private static class SingletonHelper {
        private static final TrackDataThreadPoolManager INSTANCE = new TrackDataThreadPoolManager();
    }
}
