/*
 * Process-wide holder of two executors created at class load: a single daemon thread, so disk
 * tasks run one at a time in the order they were submitted, and a Handler bound to the main Looper
 * for posting work to the UI thread.
 */
package com.belrazo.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shared executors: one background thread for disk work, and the main thread's handler.
 */
public class AppExecutors {

    /**
     * A single thread serialises disk access. Being a daemon, it does not keep the process alive
     * when other threads end.
     */
    private static final Executor DISK_IO = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "app-executors-disk-io");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Built on the main Looper, so it works regardless of which thread first loads this class.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private AppExecutors() {
    }

    public static Executor diskIO() {
        return DISK_IO;
    }

    public static Handler mainHandler() {
        return MAIN_HANDLER;
    }
}
