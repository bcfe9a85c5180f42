package com.dataeye.cache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the kit's uploads off the caller's thread: in a pool, or one after another (executeSerial).
 */
public class TaskExecutor {
    /**
     * Unbounded: concurrent tasks may each get a thread of their own.
     */
    private static final ExecutorService mPool = Executors.newCachedThreadPool();
    /**
     * One worker thread runs tasks one at a time, in submission order.
     */
    private static final ExecutorService mSerial = Executors.newSingleThreadExecutor();

    public static void execute(Runnable aTask) {
        mPool.execute(aTask);
    }

    public static void executeSerial(Runnable aTask) {
        mSerial.execute(aTask);
    }
}
