/*
 * Runs background work through one shared instance, which is created at the end of the static
 * initializer. One-off commands go to a single-thread executor that execute rebuilds whenever it
 * finds it shut down. Delayed work lives in a single-thread scheduled executor, and weak
 * references to its futures are kept so stop can cancel them. stop cancels those futures and shuts
 * down both executors, and within this class only the plain executor is ever recreated afterward.
 * shutdownExecutor is a separate static helper for stopping any executor with two short bounded
 * waits.
 */
package cn.jiguang.thread;

import cn.jiguang.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 线程统一创建和管理出口
 *
 */
public final class TaskExecutor {
    /**
     * Slot 0 is the log tag for every Logger call here, and the other slots are the messages
     * logged by shutdownExecutor, stop and execute.
     */
    private static final String[] STRINGS;
    /**
     * Assigned only after STRINGS is published, so getInstance returns it once class
     * initialization has finished.
     */
    private static TaskExecutor instance;
    /**
     * Weak references keep this list from holding finished or discarded futures alive; stop
     * cancels only the ones still reachable.
     */
    private ArrayList<WeakReference<ScheduledFuture<?>>> futures;
    private ExecutorService executor;
    private ScheduledExecutorService scheduledExecutor;
    /**
     * Counted in seconds, and applied separately to each executor in stop.
     */
    private long terminationTimeout;

    // 解码类中使用的字符串,并创建单例
    static {
        // Uses the same decoding scheme as the crypto helper, but with masks 8, 100, 86, 122 and
        // 125 and eight slots. The last step publishes the array and then creates the singleton.
        String[] decoded = new String[8];
        int index = 0;
        String encoded = "";
        int step = -1;
        outer: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int ready;
            if (length <= 1) {
                ready = 0;
            } else {
                ready = 1;
            }
            while (true) {
                if (ready == 0) {
                    int keyPos = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int mask;
                        switch (keyPos % 5) {
                            case 0:
                                mask = 8;
                                break;
                            case 1:
                                mask = 100;
                                break;
                            case 2:
                                mask = 86;
                                break;
                            case 3:
                                mask = 122;
                                break;
                            default:
                                mask = 125;
                                break;
                        }
                        buffer[pos] = (char) (mask ^ ch);
                        pos = keyPos + 1;
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyPos = pos;
                        pos = length;
                    }
                    ready = 1;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (step) {
                        case 0:
                            decoded[index] = value;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue outer;
                        case 1:
                            decoded[index] = value;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue outer;
                        case 2:
                            decoded[index] = value;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue outer;
                        case 3:
                            decoded[index] = value;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue outer;
                        case 4:
                            decoded[index] = value;
                            index = 6;
                            encoded = "";
                            step = 5;
                            continue outer;
                        case 5:
                            decoded[index] = value;
                            index = 7;
                            encoded = "";
                            step = 6;
                            continue outer;
                        case 6:
                            decoded[index] = value;
                            STRINGS = decoded;
                            instance = new TaskExecutor();
                            break outer;
                        default:
                            decoded[index] = value;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                    }
                }
                ready = 0;
            }
        }
    }

    private TaskExecutor() {
        terminationTimeout = 5l;
        futures = new ArrayList<WeakReference<ScheduledFuture<?>>>();
        executor = Executors.newSingleThreadExecutor();
        scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
    }

    public static TaskExecutor getInstance() {
        return instance;
    }

    /**
     * Requests an orderly shutdown and waits 100 ms. If tasks remain, it forces shutdownNow and
     * waits another 100 ms, so the call blocks about 200 ms at most. A null argument is logged as
     * an error and ignored.
     */
    public static void shutdownExecutor(ExecutorService executorService) {
        Logger.debug(STRINGS[0], STRINGS[4]);

        if (executorService == null) {
            Logger.error(STRINGS[0], STRINGS[1]);
            return;
        }

        try {
            executorService.shutdown();
            if (!executorService.awaitTermination(100L, TimeUnit.MILLISECONDS)) {
                executorService.shutdownNow();
                if (!executorService.awaitTermination(100L, TimeUnit.MILLISECONDS)) {
                    Logger.debug(STRINGS[0], STRINGS[5]);
                }
            }
        } catch (InterruptedException e) {
            // If interrupted while waiting, the executor is still forced down, and the interrupt
            // flag is restored so the caller can see it.
            executorService.shutdownNow();
            Logger.debug(STRINGS[0], STRINGS[3]);
            Thread.currentThread().interrupt();
        }

        Logger.debug(STRINGS[0], STRINGS[2]);
    }

    /**
     * Synchronized so that concurrent callers cannot each replace a shut-down executor. Commands
     * submitted after stop therefore run on a fresh thread, and a rejected command is logged
     * instead of thrown.
     */
    public final synchronized void execute(Runnable command) {
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }

        try {
            executor.execute(command);
        } catch (RejectedExecutionException e) {
            Logger.severe(STRINGS[0], STRINGS[7] + e);
        }
    }

    /**
     * Cancels tracked futures without interrupting running ones, clears the list and shuts down
     * both executors. It then waits up to terminationTimeout seconds for each, which adds up to 10
     * seconds by default.
     */
    public final void stop() {
        // stop scheduled task first
        try {
            Iterator<WeakReference<ScheduledFuture<?>>> iterator = futures.iterator();
            while (iterator.hasNext()) {
                ScheduledFuture<?> future = iterator.next().get();
                if (future != null) {
                    future.cancel(false);
                }
            }
            futures.clear();

            // Takes the same lock as execute, so shutting down cannot interleave with execute
            // replacing the executor.
            synchronized (this) {
                if (!executor.isShutdown())
                    executor.shutdown();
            }

            if (!scheduledExecutor.isShutdown())
                scheduledExecutor.shutdown();

            executor.awaitTermination(terminationTimeout, TimeUnit.SECONDS);
            scheduledExecutor.awaitTermination(terminationTimeout, TimeUnit.SECONDS);

        } catch (Exception e) {
            // Failures are logged rather than thrown, and an interruption is re-asserted on the
            // current thread.
            Logger.warn(STRINGS[0], STRINGS[6] + e.getMessage());
            if (e instanceof InterruptedException)
                Thread.currentThread().interrupt();
        }
    }
}
