/*
 * Calls onTick over and over on one background thread, first 30 seconds after start and then 30
 * seconds after each run ends. start does nothing while a run is scheduled; cancel interrupts it
 * and shuts the executor down, and a later start makes a new executor. onTick runs off the main
 * thread.
 */
package com.prisavan.utils;

import com.prisavan.activities.BaseActivity;

import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class PeriodicTask {
    protected BaseActivity activity;

    private ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1);
    /**
     * Used both as the initial delay and as the gap between the end of one tick and the start of
     * the next.
     */
    long periodMillis = 30 * 1000;
    private ScheduledFuture timer;

    public PeriodicTask(BaseActivity activity){
        this.activity=activity;
    }

    protected abstract void onTick();

    public void cancel() {
        if (this.timer != null) {
            this.timer.cancel(true);
            this.timer = null;
        }
        executor.shutdownNow();
    }

    public void start() {
        if (this.timer != null) {
            return;
        }
        // After cancel the old executor rejects new work, so a fresh single-thread one is made.
        if (executor.isShutdown()) {
            executor = new ScheduledThreadPoolExecutor(1);
        }
        timer = executor.scheduleWithFixedDelay(new TickTask(), periodMillis, periodMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Extends TimerTask but is only run as a Runnable by the executor.
     */
    private class TickTask extends TimerTask {

        @Override
        public void run() {
            onTick();
        }
    }
}
