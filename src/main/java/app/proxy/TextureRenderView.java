/*
 * A BaseVideoView whose own view is an empty, centred FrameLayout that fills its parent. It stores
 * mirror, fill mode, rotation and video-mute settings in fields and forwards each one to a
 * delegate view when one is set. setDelegate replays all four, so settings made before a delegate
 * is attached still reach it.
 */
package app.proxy;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import brtc.api.BaseVideoView;
import brtc.api.FillMode;

public class TextureRenderView extends BaseVideoView {

    /**
     * Null until setDelegate is called; every setter checks it before forwarding.
     */
    private BaseVideoView delegate = null;

    private boolean pendingMute = false;
    public TextureRenderView(Context context) {
        super(context);
    }

    @Override
    public void setMirror(boolean horizontalMirror, boolean verticalMirror) {
        this.mirrorHorizontal = horizontalMirror;
        this.mirrorVertical = verticalMirror;
        if (delegate != null) {
            delegate.setMirror(horizontalMirror, verticalMirror);
        }
    }

    @Override
    public void setVideoMuted(boolean muted) {
        // The latest mute request is kept, as the other settings are, and replayed in setDelegate.
        pendingMute = muted;
        if (delegate != null) {
            delegate.setVideoMuted(muted);
        }
    }

    @Override
    protected void initView() {
        view = new FrameLayout(context);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    @Override
    protected void onDebugViewBackColorChanged() {
        // Turning the flag off does not reset the background colour.
        if (this.debugViewBackColor) {
            view.setBackgroundColor(0xff4facfe);
        }
    }

    /**
     * Passing null detaches the delegate; later setters then only update the stored fields.
     */
    public void setDelegate(BaseVideoView proxy) {
        this.delegate = proxy;
        if (proxy == null) {
            return;
        }
        delegate.setMirror(mirrorHorizontal, mirrorVertical);
        delegate.setFillMode(fillMode);
        delegate.setRotation(rotation);
        delegate.setVideoMuted(pendingMute);
    }

    public BaseVideoView getDelegate() {
        return delegate;
    }

    public Context getAppContext() {
        return context;
    }

    @Override
    public void setFillMode(FillMode fillMode) {
        this.fillMode = fillMode;
        if (delegate != null) {
            delegate.setFillMode(fillMode);
        }
    }

    @Override
    public void setRotation(int rotation) {
        this.rotation = rotation;
        if (delegate != null) {
            delegate.setRotation(rotation);
        }
    }
}
