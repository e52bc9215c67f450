/*
 * Holds a task, a 500 ms interval and a self-reposting PeriodicTick, with a Handler bound to the
 * Looper of the thread that constructs it.
 */
package com.mivorio.dev86290.app230919;

import android.os.Handler;

public final class PeriodicRunner {
    Handler handler;
    int intervalMs = 500;
    Runnable task;
    Runnable repeater;

    boolean scheduled;

    public PeriodicRunner(final Runnable task) {
        if (task != null) {
            this.task = task;
            repeater = new PeriodicTick(this);
        }
        handler = new Handler();
    }
}
