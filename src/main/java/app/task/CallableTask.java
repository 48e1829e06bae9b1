/*
 * Narrows Callable so that call() declares no checked exception for callers.
 */
package app.task;

import java.util.concurrent.Callable;

public interface CallableTask<T> extends Callable<T> {
    @Override // java.util.concurrent.Callable
    T call();
}
