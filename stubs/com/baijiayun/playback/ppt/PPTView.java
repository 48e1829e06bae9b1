// Stand-in for the BaijiaYun playback SDK (not served; needs native code and a remote service): only what this app calls.
package com.baijiayun.playback.ppt;

import android.content.Context;
import android.widget.FrameLayout;

import com.baijiayun.playback.PBRoom;

/** Where a playback's slides show; the stand-in's video service records no slides, so it stays empty. */
public class PPTView extends FrameLayout {
    private PBRoom room;

    public PPTView(Context context) {
        super(context);
    }

    public void attachRoom(PBRoom room) {
        this.room = room;
    }

    public void destroy() {
        room = null;
        removeAllViews();
    }
}
