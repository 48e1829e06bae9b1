/*
 * Abstract data channel whose static factory creates a native channel and wraps the returned
 * handle in a VloudDataChannelImp.
 */
package org.jaltavia.webrtc.sdk;

import android.content.Context;

import com.baijiayun.NativeLibrary;

public abstract class VloudDataChannel {

    public interface DataChannelObserver {
    }

    /**
     * Synchronized on the class, so calls create native channels one at a time. It returns null
     * when the native library is not loaded, so callers must check for null.
     */
    public static synchronized VloudDataChannel create(String url, String ID, Context context) {
        if (NativeLibrary.isLoaded()) {
            long nativeClient = nativeCreate(url, ID);
            return new VloudDataChannelImp(nativeClient);
        }
        return null;
    }


    public abstract void connect();

    public abstract void send(String msg);

    public abstract void close();

    private static native long nativeCreate(String url, String id);

    private static native void nativeDestroy(VloudDataChannel dataChannel);

}
