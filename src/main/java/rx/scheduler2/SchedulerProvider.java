/*
 * Supplies a main-thread Scheduler: a HandlerScheduler on the main looper with async off.
 * RxAndroidPlugins hooks may replace it once at class initialisation and again on each
 * getMainScheduler call.
 */
package rx.scheduler2;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.android.plugins.RxAndroidPlugins;

import java.util.concurrent.Callable;

public final class SchedulerProvider {

    /**
     * Kept in a nested class so the scheduler is created only when the callable first runs.
     */
    private static final class MainHolder {
        static final Scheduler scheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()), false);
    }

    private static final Scheduler scheduler = RxAndroidPlugins.initMainThreadScheduler(new Callable<Scheduler>() {
        @Override
        public Scheduler call() throws Exception {
            return MainHolder.scheduler;
        }
    });


    public static Scheduler getMainScheduler() {
        return RxAndroidPlugins.onMainThreadScheduler(scheduler);
    }
}
