/*
 * Tracks a one-way cancellation flag that several threads share, guarded by this object's monitor.
 * cancel() sets the flag once, then outside the lock runs the listener and cancels the platform
 * CancellationSignal if one exists. getSignal() creates that signal lazily on API 16 and above,
 * and cancels it at once if cancellation already happened, so callers get a consistent result
 * whether they ask for the signal before or after cancel().
 */
package cancel;

import android.os.Build;
import android.os.CancellationSignal;

public final class CancellationController {
    private boolean cancelled;
    private OnCancelListener listener;
    private Object signal;

    public final void cancel() {
        OnCancelListener listener = null;
        Object signal = null;
        synchronized(this) {
            // A repeat cancel() returns here, so the listener and signal are triggered only by the
            // first call.
            if (this.cancelled) {
                return;
            }

            this.cancelled = true;
            listener = this.listener;
            signal = this.signal;
        }

        // The listener and signal run after the lock is released, so a listener that calls back
        // into this object does not block on the monitor.
        try {
            if (listener != null) {
                listener.onCancel();
            }

            if (signal != null && Build.VERSION.SDK_INT >= 16) {
                ((CancellationSignal) signal).cancel();
            }
        } finally {
            // The notifyAll is in finally, so threads waiting on this monitor wake even when
            // onCancel() throws.
            synchronized(this) {
                this.notifyAll();
            }
        }
    }

    public final Object getSignal() {
        // CancellationSignal exists only from API 16, so older devices always get null.
        if (Build.VERSION.SDK_INT < 16) {
            return null;
        } else {
            synchronized(this) {
                if (this.signal == null) {
                    this.signal = new CancellationSignal();
                    // A signal created after cancel() must still report cancellation, because
                    // cancel() only cancels a signal that already existed.
                    if (this.cancelled) {
                        ((CancellationSignal) this.signal).cancel();
                    }
                }

                return this.signal;
            }
        }
    }

    public final boolean isCancelled() {
        synchronized(this) {
            return this.cancelled;
        }
    }

    public final void throwIfCancelled() {
        if (this.isCancelled()) {
            throw new OperationCanceledException();
        }
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
