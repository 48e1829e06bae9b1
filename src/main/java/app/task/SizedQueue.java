/*
 * Extends SimpleQueue with one method, sizeOf, that takes an int.
 */
package app.task;

public interface SizedQueue<T> extends SimpleQueue<T> {
    int sizeOf(int i);
}
