/*
 * Joins SizedQueue with Releasable into one type and adds no members.
 */
package app.task;

import app.release.Releasable;

public interface ReleasableQueue<T> extends SizedQueue<T>, Releasable {
}
