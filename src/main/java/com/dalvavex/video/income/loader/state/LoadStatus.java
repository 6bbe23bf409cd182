/*
 * Load-state holder meant to be extended: one of four integer constants kept in an AtomicInteger,
 * so one thread can set it while another reads it. setState accepts any int; each is method
 * compares with one constant, and all are false for other values.
 */
package com.dalvavex.video.income.loader.state;

import java.util.concurrent.atomic.AtomicInteger;

public class LoadStatus {
    public static final int STATE_IDLE = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_LOADED = 3;
    public static final int STATE_FAILED = 4;

    private final AtomicInteger state = new AtomicInteger(STATE_IDLE);

    public LoadStatus() {
        setState(STATE_IDLE);
    }

    public void setState(int state) {
        this.state.set(state);
    }

    public boolean isLoaded() {
        return getState() == STATE_LOADED;
    }

    public boolean isLoading() {
        return getState() == STATE_LOADING;
    }

    public boolean isFailed() {
        return getState() == STATE_FAILED;
    }

    public boolean isIdle() {
        return getState() == STATE_IDLE;
    }

    public int getState() {
        return state.get();
    }
}
