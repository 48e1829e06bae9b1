// Stand-in for the BaijiaYun live SDK (not served; needs native code and a remote service): only what this app calls.
package com.baijiayun.livecore.ppt;

import android.content.Context;
import android.widget.FrameLayout;

import com.baijiayun.livecore.context.LiveRoom;

/** Where a live room's slides show; the stand-in's rooms carry no slides, so it stays empty. */
public class PPTView extends FrameLayout {
    private LiveRoom liveRoom;
    private boolean animPPTEnable;

    public PPTView(Context context) {
        super(context);
    }

    public void attachLiveRoom(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
    }

    public void setAnimPPTEnable(boolean enable) {
        this.animPPTEnable = enable;
    }

    public void destroy() {
        liveRoom = null;
        removeAllViews();
    }
}
