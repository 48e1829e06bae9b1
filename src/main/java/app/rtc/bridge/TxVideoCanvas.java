/*
 * Renders TRTC video through a TXCloudVideoView built on its own SurfaceView, which
 * attachContainer places inside a FrameLayout. Fill mode, rotation and the known video size feed
 * applyLayoutParams, which runs on the main thread. It sizes the surface either to fill the
 * container or to the largest centered box that keeps the video's aspect ratio. Layout changes of
 * the container and changes of the video size run that sizing again. computeFitSize and
 * setVideoMuted read container, so attachContainer must run before either is reached.
 */
package app.rtc.bridge;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baijiayun.utils.LogUtil;
import com.tencent.rtmp.ui.TXCloudVideoView;

import brtc.api.BaseVideoView;
import brtc.api.FillMode;

/**
 * 腾讯 TRTC 通用视频渲染容器实现
 */
class TxVideoCanvas extends BaseVideoView {

    private int videoWidth;
    private int videoHeight;
    private SurfaceView surfaceView;
    private FrameLayout container;


    TxVideoCanvas(Context context) {
        super(context);
    }

    /**
     * Scales the video by the smaller of the two container-to-video ratios. Example: a 1080x1920
     * container with 640x360 video gives ratios 1.6875 and 5.33, so the result is 1080x607. With
     * an unknown (zero) video size it returns the whole container.
     */
    private Pair<Integer, Integer> computeFitSize() {
        if (videoWidth == 0 || videoHeight == 0) {
            return new Pair<>(container.getWidth(), container.getHeight());
        }
        int containerWidth = container.getWidth();
        int containerHeight = container.getHeight();
        float ratio = Math.min(
                containerWidth * 1.0f / videoWidth,
                containerHeight * 1.0f / videoHeight);
        int width = (int) (videoWidth * ratio);
        int height = (int) (videoHeight * ratio);
        return new Pair<>(width, height);
    }

    /**
     * The work is posted to mainHandler because layout parameters must change on the UI thread.
     */
    private void applyLayoutParams() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                // Layout params stay null until the surface is added to a parent, which happens in
                // attachContainer's posted addView; before that, the calls made from initView only
                // set the SDK render state.
                if (lp == null) {
                    return;
                }
                if (fillMode == FillMode.BRTCVideoFillMode_Fit) {
                    Pair<Integer, Integer> pair = computeFitSize();
                    lp.width = pair.first;
                    lp.height = pair.second;
                    lp.gravity = Gravity.CENTER;
                } else {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                surfaceView.setLayoutParams(lp);
            }
        });
    }

    @Override
    protected void initView() {
        this.surfaceView = new SurfaceView(context);
        this.view = new TXCloudVideoView(surfaceView);
        setMirror(mirrorVertical, mirrorHorizontal);
        setFillMode(fillMode);
        setRotation(rotation);
    }

    @Override
    public void setMirror(boolean mirrorVertical, boolean mirrorHorizontal) {
        TXCloudVideoView txView = (TXCloudVideoView) view;
        LogUtil.i("BRTCTXCanvas", "setMirror: " + mirrorVertical);
        // Only mirrorVertical reaches the TXCloudVideoView.
        txView.setMirror(mirrorVertical);
    }

    @Override
    public void setFillMode(FillMode mode) {
        this.fillMode = mode;
        TXCloudVideoView txView = (TXCloudVideoView) view;
        // Fill maps to render mode 0 and every other mode to 1, the same mapping TrtcEngine uses
        // for views.
        switch (mode) {
            case BRTCVideoFillMode_Fill:
                txView.setRenderMode(0);
                break;
            default:
                txView.setRenderMode(1);
                break;
        }
        applyLayoutParams();
    }

    @Override
    public void setRotation(int degree) {
        this.rotation = degree;
        TXCloudVideoView txView = (TXCloudVideoView) view;
        txView.setRenderRotation(degree);
        applyLayoutParams();
    }

    /**
     * container must be a FrameLayout, or the cast throws ClassCastException. Each call registers
     * another layout listener.
     */
    void attachContainer(View container){
        this.container = (FrameLayout) container;
        mainHandler.post(() -> this.container.addView(surfaceView));
        // 尺寸调整
        this.container.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                applyLayoutParams();
            }
        });
    }

    @Override
    public void setVideoMuted(boolean muted) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The Z-order setting is applied when the surface attaches to a window, so the
                // surface is removed and added back, with its current layout params, to make it
                // take effect; any other children of the container are removed too.
                surfaceView.setZOrderMediaOverlay(muted);
                container.removeAllViews();
                container.addView(surfaceView, surfaceView.getLayoutParams());
            }
        });
    }

    void setVideoSize(int videoWidth, int videoHeight) {
        int oldWidth = this.videoWidth;
        int oldHeight = this.videoHeight;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        // The layout is recomputed only when the size actually changes, so repeated reports of the
        // same size cost nothing.
        if (oldWidth != this.videoWidth || oldHeight != this.videoHeight) {
            applyLayoutParams();
        }
    }
}
