/*
 * Queue contract of clear, isEmpty, offer and a poll that may throw.
 */
package app.task;

public interface SimpleQueue<T> {
    void clear();

    boolean isEmpty();

    boolean offer(T t);

    T poll() throws Exception;
}
