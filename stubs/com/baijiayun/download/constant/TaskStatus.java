// Stand-in for the BaijiaYun download SDK (not served; needs native code and a remote service): only what this app calls.
package com.baijiayun.download.constant;

public enum TaskStatus {
    New(0), Downloading(1), Error(2), Pause(3), Finish(4);

    private final int type;

    TaskStatus(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
