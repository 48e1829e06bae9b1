/*
 * Runs task items strictly one at a time. start() moves the queue from Initial to Running and runs
 * the item at index current. Each item reports through setResult or setError, which notify its own
 * item listener and then the owning queue's onItemDone. After every outcome the queue listener is
 * asked whether to pause. If it says no, an error stops the queue and a result advances current,
 * until the index passes the end and the queue becomes Finished.
 */
package com.baijiayun.blive.utils;

import com.baijiayun.blive.context.BLiveError;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs task items one after another. An item ends with setResult or setError; the queue listener
 * then decides whether to pause (the item stays current and retry() runs it again) or go on.
 */
public class SDKTaskQueue {

    public enum TaskQueueState {
        /**
         * Initial turns into Running only through start(). Running and Paused alternate through
         * the listener and retry(). Finished is set when the index passes the end, and stop() sets
         * Stopped from any state.
         */
        Initial, Running, Paused, Finished, Stopped
    }

    public interface BTaskQueueListener {
        void onTaskQueueShouldStart(SDKTaskQueue taskQueue);

        /**
         * Returning true leaves the item current with the queue Paused, so retry() can rerun it.
         * Returning false lets the queue advance, or stop on an error.
         */
        boolean areYouNeedPauseTheTaskQueue(SDKTaskQueue taskQueue, TaskItem<?> currentTaskItem);

        void onTaskQueueFinished(SDKTaskQueue taskQueue);
    }

    public interface BTaskItemListener {
        void onTaskItemDone(TaskItem<?> item);
    }

    public abstract static class TaskItem<T> {
        private final BTaskItemListener itemListener;
        private SDKTaskQueue queue;
        private T result;
        private BLiveError error;
        /**
         * Set by the first outcome so that a second one is ignored. start() resets it, so a rerun
         * item can report again.
         */
        private boolean done;

        public TaskItem(BTaskItemListener itemListener) {
            this.itemListener = itemListener;
        }

        public abstract void run();

        public abstract String getTaskName();

        /** Called when the queue stops or retries while this item runs. */
        public void onCancel() {
        }

        public SDKTaskQueue getQueue() {
            return queue;
        }

        public T getResult() {
            return result;
        }

        public BLiveError getError() {
            return error;
        }

        /** Only the first outcome of a run counts. */
        public void setResult(T result) {
            if (done) {
                return;
            }
            this.result = result;
            finish();
        }

        public void setError(BLiveError error) {
            if (done) {
                return;
            }
            this.error = error;
            finish();
        }

        /**
         * The item listener is told before the queue, because onItemDone may start the next item
         * at once in the same call.
         */
        private void finish() {
            done = true;
            if (itemListener != null) {
                itemListener.onTaskItemDone(this);
            }
            // The queue is null for an item never added, and for every item after stop(), so their
            // late outcomes go nowhere.
            if (queue != null) {
                queue.onItemDone(this);
            }
        }

        void start() {
            // Clears the previous run's outcome so that a retried item does not carry an old error
            // into the next onItemDone.
            result = null;
            error = null;
            done = false;
            run();
        }
    }

    private final BTaskQueueListener listener;
    private final List<TaskItem<?>> items = new ArrayList<>();
    private int current;
    private TaskQueueState state = TaskQueueState.Initial;

    public SDKTaskQueue(BTaskQueueListener listener) {
        this.listener = listener;
    }

    public void addTaskItem(TaskItem<?> item) {
        item.queue = this;
        items.add(item);
    }

    public TaskQueueState getState() {
        return state;
    }

    public void start() {
        // A queue starts only once; calls in any other state do nothing.
        if (state != TaskQueueState.Initial) {
            return;
        }
        if (listener != null) {
            listener.onTaskQueueShouldStart(this);
        }
        state = TaskQueueState.Running;
        runCurrent();
    }

    /** Runs the current (paused) item again. */
    public void retry() {
        if (state != TaskQueueState.Paused) {
            return;
        }
        // The paused item is cancelled before it is run again.
        items.get(current).onCancel();
        state = TaskQueueState.Running;
        runCurrent();
    }

    /** Cancels the running item and detaches every item, so late outcomes reach no queue. */
    public void stop() {
        if (state == TaskQueueState.Running || state == TaskQueueState.Paused) {
            items.get(current).onCancel();
        }
        state = TaskQueueState.Stopped;
        for (TaskItem<?> item : items) {
            item.queue = null;
        }
    }

    private void runCurrent() {
        // With an empty list, start() goes straight to Finished and calls onTaskQueueFinished.
        if (current >= items.size()) {
            state = TaskQueueState.Finished;
            if (listener != null) {
                listener.onTaskQueueFinished(this);
            }
            return;
        }
        // If run() reports synchronously, onItemDone runs the next item inside this call, so a
        // chain of synchronous items nests calls.
        items.get(current).start();
    }

    private void onItemDone(TaskItem<?> item) {
        // Drops outcomes that arrive while the queue is Paused, Stopped or Finished, and outcomes
        // from any item other than the current one.
        if (state != TaskQueueState.Running || items.get(current) != item) {
            return;
        }
        if (listener != null && listener.areYouNeedPauseTheTaskQueue(this, item)) {
            // The listener may have stopped the queue instead.
            if (state == TaskQueueState.Running) {
                state = TaskQueueState.Paused;
            }
            return;
        }
        // With no pause requested, an error ends the queue. Because the state is still Running,
        // stop() also calls onCancel on this failed item.
        if (item.error != null) {
            stop();
            return;
        }
        current++;
        runCurrent();
    }
}
