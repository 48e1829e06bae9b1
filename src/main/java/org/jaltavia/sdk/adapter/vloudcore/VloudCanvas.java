/*
 * Wraps a VloudViewRenderer as a video canvas and places it in a host FrameLayout. initView
 * creates the renderer and hooks its window attach and detach events so it is initialized and
 * released with it, and setViewContainer adds it to the container. Mirror, fill mode, rotation and
 * overlay z-order are stored in fields first and then applied through posts to mainHandler, so the
 * renderer is changed only on that handler's thread whichever thread calls in.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baijiayun.Logging;
import com.baijiayun.RendererCommon;
import com.baijiayun.utils.LogUtil;

import brtc.api.BaseVideoView;
import brtc.api.FillMode;
import brtc.api.Rotation;

import org.jaltavia.webrtc.sdk.VloudViewRenderer;

/**
 * Video canvas which actually render video stream
 */
class VloudCanvas extends BaseVideoView {
    private String viewId;
    private FrameLayout container;
    /**
     * Kept so initView can reapply the last requested mirror to a newly created renderer.
     */
    private boolean mirrorHorizontal2;
    private boolean mirrorVertical2;
    /**
     * Holds the last value passed to setVideoMuted, used as the renderer's media-overlay z-order
     * and applied when setViewContainer adds the renderer.
     */
    private boolean zOrderOverlay;
    /**
     * Prevents initializing or releasing the renderer twice when attach or detach events repeat.
     */
    private boolean attached = false;

    VloudCanvas(Context context, String viewId) {
        super(context);
        this.viewId = viewId;
    }

    /**
     * The flag flips at once while the renderer work runs later on the handler, so an attach
     * followed quickly by a detach still posts init before release.
     */
    private void onRendererAttached() {
        if (!attached) {
            mainHandler.post(() -> {
                initRenderer((VloudViewRenderer) view);
            });
            attached = true;
        }
    }

    private void onRendererDetached() {
        if (attached) {
            mainHandler.post(() -> {
                releaseRenderer((VloudViewRenderer) view);
            });
            attached = false;
        }
    }

    private void initRenderer(VloudViewRenderer vloudViewRenderer) {
        if (vloudViewRenderer != null) {
            LogUtil.i("BRTCVloudCanvas", "init VloudViewRenderer(" + viewId + ")");
            // The events only log the first rendered frame and each resolution change, tagged with
            // viewId.
            vloudViewRenderer.initRenderer(new RendererCommon.RendererEvents() {
                @Override
                public void onFirstFrameRendered() {
                    String message = "onFirstFrameRendered(" + viewId + ")";
                    Logging.report(Logging.Severity.LS_INFO, "BRTCVloudCanvas", message);
                    LogUtil.i("BRTCVloudCanvas", message);
                }

                @Override
                public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
                    String message = "onFrameResolutionChanged(" + viewId + ")(" + videoWidth + "x" + videoHeight + "," + rotation + ")";
                    Logging.report(Logging.Severity.LS_INFO, "BRTCVloudCanvas", message);
                    LogUtil.i("BRTCVloudCanvas", message);

                }
            });
        }
    }

    private void releaseRenderer(VloudViewRenderer vloudViewRenderer) {
        if (vloudViewRenderer != null) {
            LogUtil.i("BRTCVloudCanvas", "release VloudViewRenderer(" + viewId + ")");
            vloudViewRenderer.release();
        }
    }

    /**
     * remove all views from container(FrameLayout)
     */
    void clearAllViews() {
        // Removes every child of the container, not only this renderer.
        mainHandler.post(() -> {
            if (container != null) {
                container.removeAllViews();
                LogUtil.i("BRTCVloudCanvas", "clearAllViews(" + viewId + "), remove surface view. FrameLayout: " + container + " surface:" + view);
            }
        });
    }

    public String getViewId() {
        return viewId;
    }

    @Override
    public void setMirror(boolean mirrorHorizontal, boolean mirrorVertical) {
        this.mirrorHorizontal2 = mirrorHorizontal;
        this.mirrorVertical2 = mirrorVertical;
        if (view == null) {
            return;
        }
        VloudViewRenderer vloudViewRenderer = (VloudViewRenderer) view;
        mainHandler.post(() -> {
            vloudViewRenderer.setMirror(mirrorHorizontal);
            vloudViewRenderer.setMirrorVertically(mirrorVertical);
            vloudViewRenderer.requestLayout();
        });
    }

    @Override
    public void setVideoMuted(boolean videoMuted) {
        mainHandler.post(() -> {
            if (container != null && Boolean.compare(videoMuted, zOrderOverlay) != 0) {
                VloudViewRenderer vloudViewRenderer = (VloudViewRenderer) view;
                vloudViewRenderer.setZOrderMediaOverlay(videoMuted);
                container.removeAllViews();
                container.addView(vloudViewRenderer, vloudViewRenderer.getLayoutParams());
                LogUtil.i("BRTCVloudCanvas", "setZOrderMediaOverlay(" + viewId + "), remove and add surface view. FrameLayout: " + container + " surface:" + view);
            }
            zOrderOverlay = videoMuted;
        });
    }

    @Override
    protected void initView() {
        view = new VloudViewRenderer(context);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                LogUtil.i("BRTCVloudCanvas", "onViewAttachedToWindow(" + viewId + ")");
                onRendererAttached();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                LogUtil.i("BRTCVloudCanvas", "onViewDetachedFromWindow(" + viewId + ")");
                onRendererDetached();
            }
        });
        setMirror(mirrorHorizontal2, mirrorVertical2);
        setFillMode(fillMode);
        setRotation(rotation);
    }

    @Override
    public void setFillMode(FillMode fillMode) {
        this.fillMode = fillMode;
        if (container == null) {
            return;
        }
        VloudViewRenderer vloudViewRenderer = (VloudViewRenderer) view;
        mainHandler.post(() -> {
            switch (fillMode) {
                case BRTCVideoFillMode_Fill:
                    vloudViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
                    break;
                case BRTCVideoFillMode_Fit:
                default:
                    vloudViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                    break;

            }
            vloudViewRenderer.requestLayout();
        });
    }

    @Override
    public void setRotation(int rotation) {
        this.rotation = rotation;
        if (container == null) {
            return;
        }
        VloudViewRenderer vloudViewRenderer = (VloudViewRenderer) view;
        Rotation runnableRotation = Rotation.values()[rotation];
        mainHandler.post(() -> {
            switch (runnableRotation) {
                case BRTCVideoRotation_90:
                    vloudViewRenderer.setRotation(90);
                    break;
                case BRTCVideoRotation_180:
                    vloudViewRenderer.setRotation(180);
                    break;
                case BRTCVideoRotation_270:
                    vloudViewRenderer.setRotation(270);
                    break;
                case BRTCVideoRotation_0:
                default:
                    vloudViewRenderer.setRotation(0);
                    break;
            }
            vloudViewRenderer.requestLayout();
        });
    }

    /**
     * set ViewContainer(FrameLayout) to canvas
     */
    void setViewContainer(View view) {
        // Anything other than a FrameLayout is ignored; the renderer fills the container,
        // centered.
        if (view != null && view instanceof FrameLayout) {
            this.container = (FrameLayout) view;
            mainHandler.post(() -> {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                // With the debug flag on, a 10-pixel margin is left on every side of the renderer.
                if (debugViewBackColor) {
                    params.bottomMargin = 10;
                    params.topMargin = 10;
                    params.leftMargin = 10;
                    params.rightMargin = 10;
                }
                ((VloudViewRenderer) this.view).setZOrderMediaOverlay(zOrderOverlay);
                container.addView(this.view, params);
                LogUtil.i("BRTCVloudCanvas", "setViewContainer(" + viewId + "), add surface view. FrameLayout: " + container + " surface:" + this.view);
            });
        }
    }
}
