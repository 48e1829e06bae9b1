// Stand-in for the BaijiaYun playback SDK (not served; needs native code and a remote service): only what this app calls.
package com.baijiayun.playback.util;

import io.reactivex.disposables.Disposable;

public final class LPRxUtils {
    private LPRxUtils() {
    }

    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
