/*
 * Holds the token-reply callback type and a process-wide tracker of whether any activity of the
 * app is started. After track() hooks the application's lifecycle callbacks, the first activity
 * start calls onForeground on every registered AppStateListener, and the stop of the last one
 * calls onBackground. Listeners are keyed by class, so registering again with the same key
 * replaces the earlier listener. Two static helpers report the display rotation as a code and
 * whether the screen is portrait.
 */
package request;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Surface;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Request callbacks of the RTC adapter, and app foreground/background tracking for engines.
 */
public class Requester {
    /** Receives the "data" object of a room-token reply (null when the server sent none). */
    public interface Callback2<T> {
        int onTokenReceived(T response);
    }

    public interface AppStateListener {
        void onBackground();

        void onForeground();
    }

    private static Requester instance;
    private final Map<Class<?>, AppStateListener> listeners = new HashMap<>();
    private int startedActivities;
    private boolean tracking;

    public static synchronized Requester getInstance() {
        if (instance == null) {
            instance = new Requester();
        }
        return instance;
    }

    public synchronized void register(Class<?> key, AppStateListener listener) {
        listeners.put(key, listener);
    }

    public synchronized void unregister(Class<?> key) {
        listeners.remove(key);
    }

    /** Starts counting started activities of the application; called once with any context. */
    public synchronized void track(Context context) {
        // Does nothing when the application context is not an Application or tracking has already
        // begun, so the callbacks are never registered twice.
        if (tracking || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        tracking = true;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Counts activities that are started and not yet stopped, and a start from 0 means
                // the app came forward. Moving between two activities starts the new one before
                // the old one stops, so the count stays above 0 and no event fires.
                if (startedActivities++ == 0) {
                    dispatch(true);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Reaching 0 means no activity is started any more, so the listeners are told the
                // app went to the background.
                if (--startedActivities == 0) {
                    dispatch(false);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void dispatch(boolean foreground) {
        AppStateListener[] copy;
        // Listeners are copied under the lock and called outside it, so a listener can register or
        // unregister during the call without changing the map being iterated.
        synchronized (this) {
            copy = listeners.values().toArray(new AppStateListener[0]);
        }
        for (AppStateListener listener : copy) {
            if (foreground) {
                listener.onForeground();
            } else {
                listener.onBackground();
            }
        }
    }

    /** The display rotation coded 3, 1, 2, 4 for 0, 90, 180 and 270 degrees; 0 when unknown. */
    public static int getScreenRotation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return 0;
        }
        // For example, a device turned to ROTATION_90 gives 1, and the natural orientation gives
        // 3.
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                return 3;
            case Surface.ROTATION_90:
                return 1;
            case Surface.ROTATION_180:
                return 2;
            case Surface.ROTATION_270:
                return 4;
            default:
                return 0;
        }
    }

    public static boolean isPortrait(Context context) {
        // Any orientation other than landscape, including undefined, counts as portrait.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
