/*
 * Keeps a process-wide connected flag current from connectivity broadcasts, with the receiver
 * registered only while the start/stop count is above zero. getInstance creates the single
 * instance on its first call and keeps that context, so contexts passed later are ignored.
 * isConnected returns the value from the last broadcast and starts true until a broadcast says
 * otherwise.
 */
package monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches connectivity while at least one engine runs; start/stop calls are counted.
 */
public class NetworkStateMonitor {
    private static NetworkStateMonitor instance;
    private final Context context;
    private int users;
    private volatile boolean connected = true;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A missing connectivity service or no active network counts as disconnected.
            connected = info != null && info.isConnected();
        }
    };

    private NetworkStateMonitor(Context context) {
        // Holding the application context keeps the singleton and its receiver from tying up an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized NetworkStateMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkStateMonitor(context);
        }
        return instance;
    }

    public synchronized void start() {
        // Only the first start registers; for example, start, start, stop leaves users at 1 with
        // the receiver still in place.
        if (users++ == 0) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void stop() {
        // A stop at zero is ignored, so the count never goes negative and unregister is not called
        // a second time.
        if (users > 0 && --users == 0) {
            context.unregisterReceiver(receiver);
        }
    }

    public boolean isConnected() {
        return connected;
    }
}
