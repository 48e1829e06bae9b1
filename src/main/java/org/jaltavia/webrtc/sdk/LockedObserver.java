/*
 * StreamEventListener subclass whose setListener runs while holding a private lock object owned by
 * each instance.
 */
package org.jaltavia.webrtc.sdk;

public class LockedObserver extends StreamEventListener {

    private final Object lock = new Object();

    void setListener(StreamEventListener listener) {
        synchronized (this.lock) {
        }
    }
}
