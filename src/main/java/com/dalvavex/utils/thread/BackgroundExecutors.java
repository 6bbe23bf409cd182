package com.dalvavex.utils.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared pool for background work (parsing, I/O); results are handed to a main-thread
 * executor by the caller.
 */
public class BackgroundExecutors {

    private static final ExecutorService INSTANCE =
            Executors.newCachedThreadPool(new PriorityThreadFactory("background"));

    public static ExecutorService getInstance() {
        return INSTANCE;
    }
}
