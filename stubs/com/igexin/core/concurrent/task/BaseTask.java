// Stand-in for the Getui push SDK's BaseTask: a prioritised task that may wait before it runs.
package com.igexin.core.concurrent.task;

import java.util.concurrent.TimeUnit;

public abstract class BaseTask implements Runnable {
    private final int priority;
    private long delayMillis;

    public BaseTask(int priority) {
        this.priority = priority;
    }

    public void setDelay(long delay, TimeUnit unit) {
        delayMillis = unit.toMillis(delay);
    }

    /** The task body; subclasses extend it. */
    public void execute() throws Exception {
    }

    public void onStart() {
    }

    public void onFinish() {
    }

    /** Waits the delay, then runs the task between onStart and onFinish. */
    @Override
    public void run() {
        onStart();
        try {
            if (delayMillis > 0) {
                Thread.sleep(delayMillis);
            }
            execute();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            onFinish();
        }
    }
}
