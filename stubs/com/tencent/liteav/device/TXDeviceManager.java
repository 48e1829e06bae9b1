// Stand-in for the Tencent LiteAV SDK's TXDeviceManager: which camera is in use.
package com.tencent.liteav.device;

public class TXDeviceManager {
    private boolean frontCamera = true;

    /** Returns 0 (done). */
    public int switchCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
        return 0;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }
}
