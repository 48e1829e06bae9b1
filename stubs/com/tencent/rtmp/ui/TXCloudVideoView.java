// Stand-in for the Tencent LiteAV SDK's TXCloudVideoView: the view that video is drawn into,
// wrapping the app's SurfaceView. With no video pipeline here it only keeps its render settings.
package com.tencent.rtmp.ui;

import android.view.SurfaceView;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    private final SurfaceView surfaceView;
    private boolean mirror;
    private int renderMode;
    private int renderRotation;

    public TXCloudVideoView(SurfaceView surfaceView) {
        super(surfaceView.getContext());
        this.surfaceView = surfaceView;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    /** 0 fills the view, 1 fits the video into it. */
    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public void setRenderRotation(int rotation) {
        this.renderRotation = rotation;
    }
}
