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
 * Holds the single process-wide executor that runs the upload callables built by SyncData. Its
 * threads run at background priority. Tasks beyond the core threads wait in a bounded queue. When
 * the queue and the extra threads are both used up, addCallable returns null, and SyncData takes
 * that as the signal to put the event back and stop.
 */
public class SyncDataTreadPoolManager {


    private final ExecutorService executorService;
    /**
     * Read once when the class loads; it sets both the core and the maximum thread counts.
     */
    private static int NUMBER_OF_CORES =
            Runtime.getRuntime().availableProcessors();
    private static final int  KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    private final int TASK_QUEUE_SIZE=150;
    /**
     * Bounds how many uploads can wait. With 4 cores, 4 tasks run and 150 wait, then up to 4 more
     * threads start, so the 159th pending submission is rejected.
     */
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>(TASK_QUEUE_SIZE);

    private SyncDataTreadPoolManager() {
        // Threads beyond the core count stop after one idle second.
        executorService =
                new ThreadPoolExecutor(
                        NUMBER_OF_CORES,          // Initial pool size
                        NUMBER_OF_CORES * 2,     // Max pool size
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
            // The executor's default abort policy throws here when both the queue and the pool are
            // full, or after shutdown.
            future = executorService.submit(callable);

        } catch (RejectedExecutionException e) {
            Log.e(TAG,"rejected with error "+e.getMessage(),e);
        }
        // Null means the upload was not accepted, and the caller is responsible for keeping the
        // event.
        return future;

    }


    private static final String TAG ="SyncDataTreadPoolManager";

    public static SyncDataTreadPoolManager getInstance() {
        return SyncDataTreadPoolManager.SingletonHelper.INSTANCE;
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
            thread.setName("GkAnalytics Tread" + sTag);
            // A exception handler is created to log the exception from threads
            thread.setUncaughtExceptionHandler(
                    new Thread.UncaughtExceptionHandler() {
                        // submit keeps an exception thrown by a callable inside its Future, so
                        // only errors raised outside that wrapping reach this handler.
                        public void uncaughtException(Thread thread, Throwable ex) {
                            Log.e(TAG, thread.getName() + " encountered an error: " + ex.getMessage());
                        }
                    });
            return thread;
        }
    }

    private static class SingletonHelper {
        private static final SyncDataTreadPoolManager INSTANCE = new SyncDataTreadPoolManager();
    }
}
