/*
 * Checks SchedulerHooks when no hook is set: each entry point returns the scheduler it is given,
 * and null input or a null result from a Callable raises a NullPointerException with a fixed
 * message. Exceptions thrown inside a Callable or function are wrapped if checked and rethrown as
 * they are if unchecked.
 */
package rx.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import org.junit.Test;

public class SchedulerHooksTest {
    /**
     * A single known instance, so assertSame can prove that the value passes through unchanged.
     */
    private final Scheduler trampoline = Schedulers.trampoline();

    @Test
    public void withoutHooksTheDefaultsComeBack() {
        assertSame(trampoline, SchedulerHooks.applySchedulerHook(trampoline));
        assertSame(trampoline, SchedulerHooks.createScheduler(() -> trampoline));
    }

    @Test
    public void nullSchedulersAreRejected() {
        expectNpe(() -> SchedulerHooks.applySchedulerHook(null), "scheduler == null");
        expectNpe(() -> SchedulerHooks.createScheduler(null), "scheduler == null");
        expectNpe(() -> SchedulerHooks.createScheduler(() -> null), "Scheduler Callable returned null");
        expectNpe(() -> SchedulerHooks.applyCallableHook(callable -> null, () -> trampoline),
                "Scheduler Callable returned null");
    }

    @Test
    public void checkedExceptionsAreWrappedAndUncheckedRethrown() {
        IOException io = new IOException("disk");
        try {
            SchedulerHooks.createScheduler(() -> {
                throw io;
            });
            fail();
        } catch (RuntimeException e) {
            assertSame(io, e.getCause());
        }
        IllegalStateException state = new IllegalStateException();
        try {
            SchedulerHooks.applyFunction(s -> {
                throw state;
            }, trampoline);
            fail();
        } catch (IllegalStateException e) {
            assertSame(state, e);
        }
        assertSame(trampoline, SchedulerHooks.applyCallableHook(callable -> callable.call(), () -> trampoline));
    }

    /**
     * Runs the call and fails unless it throws a NullPointerException whose message is exactly the
     * one given.
     */
    private static void expectNpe(Runnable call, String message) {
        try {
            call.run();
            fail();
        } catch (NullPointerException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
