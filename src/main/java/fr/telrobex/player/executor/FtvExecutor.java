/*
 * Sets up four shared thread pools for the player, built once when the class is first loaded and
 * used from anywhere through its public static fields. The core and UI background pools are sized
 * from the CPU count and have bounded queues. The two tracking pools each run a single
 * low-priority thread over an unbounded queue. Every pool gets its threads from FtvThreadFactory,
 * which gives them a fixed name and priority.
 */
package fr.telrobex.player.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class FtvExecutor {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Kept between 2 and 4: with 8 CPUs min(7, 4) gives 4, and with 2 CPUs min(1, 4) gives 1,
     * which max raises to 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    /**
     * With 8 CPUs this allows 17 threads, but ThreadPoolExecutor only adds threads beyond the core
     * size once the 128-slot queue is full.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * Idle time after which threads above the core size end; core threads stay alive because
     * allowCoreThreadTimeOut is never set.
     */
    private static final int NORMAL_PRIORITY_THREAD_LIVING_TIME_MS = 15000;
    private static final int QUEUE_CAPACITY = 128;

    public static final ThreadPoolExecutor PLAYER_CORE_EXECUTOR =
            new ThreadPoolExecutor(
                    CORE_POOL_SIZE,
                    MAXIMUM_POOL_SIZE,
                    NORMAL_PRIORITY_THREAD_LIVING_TIME_MS,
                    TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<>(QUEUE_CAPACITY),
                    new FtvThreadFactory(Thread.NORM_PRIORITY, "FtvPlayerCoreThread"));

    public static final ThreadPoolExecutor PLAYER_UI_BACKGROUND_EXECUTOR =
            new ThreadPoolExecutor(
                    CORE_POOL_SIZE,
                    MAXIMUM_POOL_SIZE,
                    NORMAL_PRIORITY_THREAD_LIVING_TIME_MS,
                    TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<>(QUEUE_CAPACITY),
                    new FtvThreadFactory(Thread.NORM_PRIORITY, "FtvPlayerUiBackgroundThread"));

    private static final int LOW_PRIORITY_THREAD_LIVING_TIME_MS = 5000;

    /**
     * One core thread, one maximum thread and an unbounded queue, so tracking tasks run one at a
     * time in submission order and are never rejected for lack of room.
     */
    public static final ThreadPoolExecutor AD_TRACKING_EXECUTOR =
            new ThreadPoolExecutor(
                    1,
                    1,
                    LOW_PRIORITY_THREAD_LIVING_TIME_MS,
                    TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<>(),
                    new FtvThreadFactory(Thread.MIN_PRIORITY, "FtvAdTrackingThread"));

    public static final ThreadPoolExecutor LOCAL_TRACKING_EXECUTOR =
            new ThreadPoolExecutor(
                    1,
                    1,
                    LOW_PRIORITY_THREAD_LIVING_TIME_MS,
                    TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<>(),
                    new FtvThreadFactory(Thread.MIN_PRIORITY, "FtvLocalTrackingThread"));

    /**
     * Every thread a factory makes has the same name, so threads of one pool can't be told apart
     * by name.
     */
    private static class FtvThreadFactory implements ThreadFactory {

        private final int mPriority;
        private final String mThreadName;

        FtvThreadFactory(int priority, String threadName) {
            mPriority = priority;
            mThreadName = threadName;
        }

        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, mThreadName);
            thread.setPriority(mPriority);
            return thread;
        }
    }
}
