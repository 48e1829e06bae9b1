/*
 * Delayed task base: execute runs the base step, then the subclass's runTask.
 */
package com.igexin.push.task;

import java.util.concurrent.TimeUnit;

public abstract class DelayedTask extends com.igexin.core.concurrent.task.BaseTask {
    long timeout;

    private DelayedTask(long timeout) {
        super(5);
        this.timeout = timeout;
        // The constructor's timeout becomes the delay, read as milliseconds.
        setDelay(this.timeout, TimeUnit.MILLISECONDS);
    }

    public DelayedTask(long timeout, byte marker) {
        // The marker byte is ignored; only the timeout is used.
        this(timeout);
    }

    protected abstract void runTask();

    @Override
    public final void execute() throws Exception {
        super.execute();
        runTask();
    }

    @Override
    public final void onStart() {

    }

    @Override
    public final void onFinish() {

    }
}
