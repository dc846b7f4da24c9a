/*
 * Runs Task objects on lazily created, shared ScheduledThreadPoolExecutors (a CPU pool, an IO
 * pool, and one single-thread pool per priority) and posts their callbacks through one main-thread
 * Handler. Each Task carries an atomic state, NEW then SCHEDULED then one of COMPLETED, FAILED or
 * CANCELLED. execute makes the only NEW-to-SCHEDULED move, and run, cancel and failure race
 * through compareAndSet, so exactly one of onSuccess, onFail and onCancel ends a one-shot task.
 * The Future kept on the task lets cancel and failure stop its pool entry.
 */
package com.belrazo.util;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs a Task's doInBackground on a pool thread and delivers onSuccess, onFail or onCancel on the
 * main thread. A task runs once; a task scheduled at a fixed rate runs on every tick until it is
 * cancelled or fails.
 */
public final class ThreadHelper {

    private static final String TAG = "ThreadHelper";

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private static volatile ScheduledExecutorService sCpuPool;
    private static volatile ScheduledExecutorService sIoPool;
    /**
     * ConcurrentHashMap allows the unlocked get in executeBySingle; the lock there only ensures
     * that two threads cannot both create a pool for the same priority.
     */
    private static final Map<Integer, ScheduledExecutorService> SINGLE_POOLS = new ConcurrentHashMap<>();

    private ThreadHelper() {
    }

    public static <T> void executeByIo(Task<T> task) {
        execute(getIoPool(), task, 0, 0, null);
    }

    public static <T> void executeByCpu(Task<T> task) {
        execute(getCpuPool(), task, 0, 0, null);
    }

    public static <T> void executeByCpuWithDelay(Task<T> task, long delay, TimeUnit unit) {
        execute(getCpuPool(), task, delay, 0, unit);
    }

    public static <T> void executeByCpuAtFixRate(Task<T> task, long period, TimeUnit unit) {
        execute(getCpuPool(), task, 0, period, unit);
    }

    public static <T> void executeByCpuAtFixRate(Task<T> task, long initialDelay, long period, TimeUnit unit) {
        execute(getCpuPool(), task, initialDelay, period, unit);
    }

    /**
     * Runs on a single-thread pool whose thread has the given priority (1 to 10), so tasks of one
     * priority run one after another.
     */
    public static <T> void executeBySingle(Task<T> task, int priority) {
        ScheduledExecutorService pool = SINGLE_POOLS.get(priority);
        if (pool == null) {
            synchronized (SINGLE_POOLS) {
                pool = SINGLE_POOLS.get(priority);
                if (pool == null) {
                    pool = createPool(1, "single", priority);
                    SINGLE_POOLS.put(priority, pool);
                }
            }
        }
        execute(pool, task, 0, 0, null);
    }

    /**
     * Does nothing for null or for a task that already finished.
     */
    public static void cancel(Task<?> task) {
        if (task != null) {
            task.cancel();
        }
    }

    private static <T> void execute(ScheduledExecutorService pool, Task<T> task, long delay, long period, TimeUnit unit) {
        // Only a NEW task passes. A task already executed, or one cancelled before being executed
        // (and so already CANCELLED), is refused with a warning.
        if (!task.mState.compareAndSet(Task.NEW, Task.SCHEDULED)) {
            Log.w(TAG, "execute: task can only be executed once, task={}", task);
            return;
        }
        // Set before the task is submitted, so run sees it on its first tick.
        task.mIsSchedule = period > 0;
        // A period selects a fixed-rate schedule with delay as its initial delay, a delay alone
        // selects a one-shot delayed run, and otherwise the task runs as soon as possible. For
        // example, executeByCpuWithDelay(task, 500, MILLISECONDS) takes the middle branch.
        if (period > 0) {
            task.mFuture = pool.scheduleAtFixedRate(task, delay, period, unit);
        } else if (delay > 0) {
            task.mFuture = pool.schedule(task, delay, unit);
        } else {
            task.mFuture = pool.submit(task);
        }
    }

    private static ScheduledExecutorService getCpuPool() {
        // Double-checked creation on the volatile field builds the pool only once, on first use.
        if (sCpuPool == null) {
            synchronized (ThreadHelper.class) {
                if (sCpuPool == null) {
                    // One more thread than there are cores; with 4 cores this pool has 5 threads.
                    sCpuPool = createPool(CPU_COUNT + 1, "cpu", Thread.NORM_PRIORITY);
                }
            }
        }
        return sCpuPool;
    }

    private static ScheduledExecutorService getIoPool() {
        if (sIoPool == null) {
            synchronized (ThreadHelper.class) {
                if (sIoPool == null) {
                    // Twice the cores plus one; with 4 cores this pool has 9 threads.
                    sIoPool = createPool(2 * CPU_COUNT + 1, "io", Thread.NORM_PRIORITY);
                }
            }
        }
        return sIoPool;
    }

    private static ScheduledExecutorService createPool(int size, final String name, final int priority) {
        final AtomicInteger count = new AtomicInteger(1);
        ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(size, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "thread-helper-" + name + "-" + count.getAndIncrement());
                // Daemon threads do not keep the process alive.
                thread.setDaemon(true);
                thread.setPriority(priority);
                return thread;
            }
        });
        // Cancelled delayed or periodic tasks are removed from the queue at once instead of
        // waiting there until their delay expires.
        pool.setRemoveOnCancelPolicy(true);
        return pool;
    }

    /**
     * Base type for work run by ThreadHelper; subclasses implement the background step and the
     * three main-thread outcomes. An instance can be executed only once.
     */
    public abstract static class Task<T> implements Runnable {

        private static final int NEW = 0;
        private static final int SCHEDULED = 1;
        private static final int COMPLETED = 2;
        private static final int FAILED = 3;
        private static final int CANCELLED = 4;

        private final AtomicInteger mState = new AtomicInteger(NEW);
        private volatile boolean mIsSchedule;
        private volatile Future<?> mFuture;

        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public abstract void onCancel();

        public abstract void onFail(Throwable t);

        @Override
        public void run() {
            // Skips ticks after the task was cancelled or failed, and a cancelled task whose
            // Future had already started running.
            if (mState.get() != SCHEDULED) {
                return;
            }
            final T result;
            try {
                result = doInBackground();
            } catch (final Throwable t) {
                // Only the winner of this compareAndSet reports, so a cancel racing with a failure
                // delivers either onCancel or onFail, never both.
                if (mState.compareAndSet(SCHEDULED, FAILED)) {
                    // run can start before execute has stored mFuture, hence the null check. A
                    // repeating task still stops, because its later ticks find FAILED and return
                    // at once.
                    if (mFuture != null) {
                        // false: this code is running on the pool thread itself, so it is not
                        // interrupted.
                        mFuture.cancel(false);
                    }
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            onFail(t);
                        }
                    });
                }
                return;
            }
            // A repeating task stays scheduled and reports every tick.
            if (mIsSchedule ? mState.get() == SCHEDULED : mState.compareAndSet(SCHEDULED, COMPLETED)) {
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess(result);
                    }
                });
            }
        }

        /**
         * Interrupts a running doInBackground. A task that has finished is not cancelled again; a
         * task cancelled before it was executed never runs.
         */
        public void cancel() {
            // Reads the state, then compareAndSet from exactly that value, so a task that
            // completes or fails in between keeps its outcome and onCancel is not posted.
            int state = mState.get();
            if (state != NEW && state != SCHEDULED) {
                return;
            }
            if (!mState.compareAndSet(state, CANCELLED)) {
                return;
            }
            // A NEW task has no Future yet. Passing true interrupts a doInBackground that is
            // currently running.
            if (mFuture != null) {
                mFuture.cancel(true);
            }
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    onCancel();
                }
            });
        }

        public boolean isDone() {
            // True for COMPLETED, FAILED and CANCELLED. A repeating task never reaches COMPLETED,
            // so it is done only after it is cancelled or fails.
            return mState.get() >= COMPLETED;
        }
    }
}
