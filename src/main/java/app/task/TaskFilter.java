/*
 * A ResultCallable that also tests elements with matches, returning a boolean.
 */
package app.task;

import app.flow.ResultCallable;

public interface TaskFilter<T> extends ResultCallable<T> {
    boolean matches(T t);
}
