/*
 * Checks that the main-thread Scheduler from SchedulerProvider posts work to the Android main
 * looper instead of running it on the calling thread. Nothing scheduled runs until a test drains
 * the looper through Robolectric's shadow with idle or idleFor. Each test therefore schedules
 * work, asserts that nothing has happened, advances the looper and asserts again. resetPlugins
 * clears the RxJavaPlugins error handler after every test, so a handler one test installs cannot
 * reach the next.
 */
package rx.scheduler2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandlerSchedulerTest {
    private final Scheduler main = SchedulerProvider.getMainScheduler();

    @After
    public void resetPlugins() {
        RxJavaPlugins.reset();
    }

    @Test
    public void workFromAnotherThreadRunsOnTheMainLooper() throws Exception {
        AtomicReference<Thread> ranOn = new AtomicReference<>();
        // scheduleDirect is called off the main thread here, so the task can reach the main thread
        // only by being posted to its looper.
        Thread background = new Thread(() -> main.scheduleDirect(() -> ranOn.set(Thread.currentThread())));
        background.start();
        background.join();
        // join proves only that the post was made; the task has not run, because the main looper
        // has not been drained yet.
        assertEquals(null, ranOn.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), ranOn.get());
    }

    @Test
    public void observeOnDeliversOnTheMainLooperAfterTheDelay() {
        List<Integer> seen = new ArrayList<>();
        Observable.just(1, 2).delay(100, TimeUnit.MILLISECONDS, main).subscribe(seen::add);
        // 99 ms is one short of the 100 ms delay, so nothing is delivered; the next millisecond
        // reaches it and both items arrive together.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
        assertTrue(seen.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(2, seen.size());
    }

    @Test
    public void disposingAWorkerDropsItsPendingWork() {
        List<String> ran = new ArrayList<>();
        Scheduler.Worker worker = main.createWorker();
        worker.schedule(() -> ran.add("a"), 10, TimeUnit.MILLISECONDS);
        Disposable direct = main.scheduleDirect(() -> ran.add("direct"), 10, TimeUnit.MILLISECONDS);
        // All three tasks fall due at 10 ms; the worker and single are disposed below, while
        // direct is left alone.
        Disposable single = main.scheduleDirect(() -> ran.add("single"), 10, TimeUnit.MILLISECONDS);
        worker.dispose();
        single.dispose();
        assertTrue(worker.isDisposed());
        assertTrue(single.isDisposed());
        assertFalse(direct.isDisposed());
        // A disposed worker refuses new work by handing back a Disposable that is already
        // disposed.
        assertTrue(worker.schedule(() -> ran.add("late")).isDisposed());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // After 10 ms every task is due, yet only the undisposed direct task has run.
        assertEquals(java.util.Collections.singletonList("direct"), ran);
    }

    @Test
    public void errorsGoToThePluginHandlerNotTheLooper() {
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);
        IllegalStateException boom = new IllegalStateException("boom");
        main.scheduleDirect(() -> {
            throw boom;
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, errors.size());
        // The handler may receive the thrown exception itself or a wrapper whose cause is that
        // exception; either passes.
        assertSame(boom, errors.get(0).getCause() == null ? errors.get(0) : errors.get(0).getCause());
    }
}
