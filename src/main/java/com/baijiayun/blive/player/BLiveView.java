package com.baijiayun.blive.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** The surface a mixed stream is played on. */
public class BLiveView extends SurfaceView {
    /**
     * Both constructors are needed: one to create the view in code, one to inflate it from XML.
     */
    public BLiveView(Context context) {
        super(context);
    }

    public BLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
