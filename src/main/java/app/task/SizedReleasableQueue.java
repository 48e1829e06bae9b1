/*
 * Joins SizedQueue with Disposable into one type and adds no members.
 */
package app.task;

import app.dispose.Disposable;

public interface SizedReleasableQueue<T> extends SizedQueue<T>, Disposable {
}
