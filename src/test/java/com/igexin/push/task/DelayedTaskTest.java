/*
 * Checks that DelayedTask keeps its delay in timeout and that run blocks for at least that many
 * milliseconds before calling runTask exactly once.
 */
package com.igexin.push.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class DelayedTaskTest {
    @Test
    public void runsTheTaskOnceAfterItsDelay() {
        AtomicInteger runs = new AtomicInteger();
        DelayedTask task = new DelayedTask(50, (byte) 0) {
            @Override
            protected void runTask() {
                runs.incrementAndGet();
            }
        };
        assertEquals(50, task.timeout);
        long start = System.nanoTime();
        task.run();
        // Elapsed nanoseconds, divided down to whole milliseconds.
        assertTrue((System.nanoTime() - start) / 1_000_000 >= 50);
        assertEquals(1, runs.get());
    }
}
