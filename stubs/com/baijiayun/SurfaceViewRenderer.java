// Stand-in for the BaijiaYun WebRTC fork class com.baijiayun.SurfaceViewRenderer: a SurfaceView that shows frames. Without GL
// the stand-in only tracks frames: it reports the first frame and size changes to its events
// listener on the main thread.
package com.baijiayun;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RendererCommon.RendererEvents rendererEvents;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private boolean mirror;
    private boolean mirrorVertically;
    private boolean firstFrameRendered;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;
    private String resourceName = "";

    public SurfaceViewRenderer(Context context) {
        super(context);
        resourceName = getResourceEntryNameOrId();
    }

    private String getResourceEntryNameOrId() {
        return String.valueOf(getId());
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        init(sharedContext, rendererEvents, EglBase.CONFIG_PLAIN, new GlRectDrawer());
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents,
                     int[] configAttributes, RendererCommon.GlDrawer drawer) {
        this.rendererEvents = rendererEvents;
        firstFrameRendered = false;
        frameWidth = 0;
        frameHeight = 0;
    }

    public void release() {
        rendererEvents = null;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    /**
     * Mirror and scaling settings are only stored here, since nothing is drawn; WebRTC passes them
     * to its GL renderer.
     */
    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setMirrorVertically(boolean mirrorVertically) {
        this.mirrorVertically = mirrorVertically;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public RendererCommon.ScalingType getScalingType() {
        return scalingType;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        final RendererCommon.RendererEvents events = rendererEvents;
        final int width = frame.getRotatedWidth();
        final int height = frame.getRotatedHeight();
        final int rotation = frame.getRotation();
        final boolean first = !firstFrameRendered;
        final boolean changed = width != frameWidth || height != frameHeight || rotation != frameRotation;
        firstFrameRendered = true;
        frameWidth = width;
        frameHeight = height;
        frameRotation = rotation;
        if (events == null || (!first && !changed)) {
            return;
        }
        // Events are posted to the main thread here; WebRTC calls them on its render thread as
        // frames are drawn.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (first) {
                    events.onFirstFrameRendered();
                }
                if (changed) {
                    events.onFrameResolutionChanged(frame.getBuffer().getWidth(), frame.getBuffer().getHeight(), rotation);
                }
            }
        });
    }
}
