/*
 * Data channel implementation in which connect, send and close each call one native method on this
 * instance.
 */
package org.jaltavia.webrtc.sdk;

import com.baijiayun.CalledByNative;

public class VloudDataChannelImp extends VloudDataChannel {

    /**
     * Invoked from native code as well as from the factory; the handle argument is not stored in a
     * field.
     */
    @CalledByNative
    VloudDataChannelImp(long inst) {

    }


    @Override
    public void connect() {
        nativeConnect();
    }

    @Override
    public void send(String msg) {
        nativeSend(msg);
    }

    @Override
    public void close() {
        nativeClose();
    }

    private native void nativeConnect();

    private native void nativeSend(String msg);

    private native void nativeClose();

    private native void nativeSetObserver(DataChannelObserver observer);
}
