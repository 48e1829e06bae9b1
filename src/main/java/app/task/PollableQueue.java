/*
 * Narrows SimpleQueue so that poll() declares no checked exception for callers.
 */
package app.task;

public interface PollableQueue<T> extends SimpleQueue<T> {
    @Override // app.task.SimpleQueue
    T poll();
}
