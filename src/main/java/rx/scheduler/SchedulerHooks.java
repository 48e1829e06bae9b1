/*
 * Lets process-wide hooks replace or build schedulers. applySchedulerHook passes a Scheduler
 * through schedulerHook, and createScheduler either calls the Callable or hands it to
 * callableHook. Each hook is a volatile static read once into a local, so a concurrent change
 * affects only later calls. Null inputs and null results raise NullPointerException.
 */
package rx.scheduler;

import java.util.concurrent.Callable;

import io.reactivex.Scheduler;

import errors.ErrorUtils;

import io.reactivex.functions.Function;

/**
 * Holds optional hooks that are applied to schedulers.
 */
public final class SchedulerHooks {
    private static volatile Function<Callable<Scheduler>, Scheduler> callableHook;
    private static volatile Function<Scheduler, Scheduler> schedulerHook;

    public static Scheduler applySchedulerHook(Scheduler defaultValue) {
        if (defaultValue != null) {
            Function<Scheduler, Scheduler> f = schedulerHook;
            if (f == null) {
                return defaultValue;
            }
            return applyFunction(f, defaultValue);
        }
        throw new NullPointerException("scheduler == null");
    }

    public static Scheduler createScheduler(Callable<Scheduler> defaultValue) {
        if (defaultValue != null) {
            Function<Callable<Scheduler>, Scheduler> f = callableHook;
            if (f == null) {
                return callScheduler(defaultValue);
            }
            return applyCallableHook(f, defaultValue);
        }
        throw new NullPointerException("scheduler == null");
    }

    /**
     * The NullPointerException thrown inside the try is caught below and goes through
     * ErrorUtils.rethrow like any other failure.
     */
    static Scheduler callScheduler(Callable<Scheduler> defaultValue) {
        try {
            Scheduler s = defaultValue.call();
            if (s != null) {
                return s;
            }
            throw new NullPointerException("Scheduler Callable returned null");
        } catch (Throwable e) {
            ErrorUtils.rethrow(e);
            // throw null ends this path for the definite-return rule, and runs only if rethrow
            // returns.
            throw null;
        }
    }

    static Scheduler applyCallableHook(Function<Callable<Scheduler>, Scheduler> f, Callable<Scheduler> defaultValue) {
        Scheduler s = applyFunction(f, defaultValue);
        if (s != null) {
            return s;
        }
        throw new NullPointerException("Scheduler Callable returned null");
    }

    /**
     * Every Throwable from the hook, checked or not, is handed to ErrorUtils.rethrow.
     */
    static <T, R> R applyFunction(Function<T, R> f, T t) {
        try {
            return f.apply(t);
        } catch (Throwable ex) {
            ErrorUtils.rethrow(ex);
            throw null;
        }
    }
}
