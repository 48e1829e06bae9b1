// Stand-in for the WebRTC library (org.webrtc, the old libjingle API): a SurfaceView that renders video tracks.
package org.webrtc;

import android.content.Context;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoRenderer.Callbacks {
    private EglBase.Context eglContext;
    private RendererCommon.RendererEvents events;
    private boolean mirror;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        if (eglContext != null) {
            throw new IllegalStateException("Already initialized");
        }
        eglContext = sharedContext;
        events = rendererEvents;
    }

    public void release() {
        eglContext = null;
        events = null;
    }

    /**
     * Only stored; no frames are drawn here, unlike WebRTC's renderer.
     */
    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }
}
