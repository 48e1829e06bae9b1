/*
 * Holds the state shared by video render views: a context, an Android view, a main-thread Handler,
 * mirror flags, fill mode and rotation. Subclasses supply view creation, rotation, fill mode,
 * mirroring and muting. The constructor sets the defaults and then calls initView, so a subclass's
 * initView runs before that subclass's own field initializers and should rely only on fields set
 * here.
 */
package brtc.api;

import android.content.Context;
import android.os.Handler;
import android.view.View;

abstract public class BaseVideoView {
    protected Context context;
    protected View view;
    protected Handler mainHandler;
    protected boolean mirrorHorizontal;
    protected boolean mirrorVertical;
    protected boolean debugViewBackColor;
    protected FillMode fillMode;
    protected int rotation;

    public BaseVideoView(Context ctx) {
        this.context = ctx;
        // Bound to the context's main looper, so work posted through it runs on the UI thread.
        this.mainHandler = new Handler(ctx.getMainLooper());
        this.mirrorHorizontal = false;
        this.mirrorVertical = false;
        this.fillMode = FillMode.BRTCVideoFillMode_Fit;
        // Rotation is kept as an int ordinal, so the default is 0; setRotation takes the same int
        // form.
        this.rotation = Rotation.BRTCVideoRotation_0.ordinal();
        this.initView();
    }


    /**
     * Stores the flag, then lets subclasses react through onDebugViewBackColorChanged.
     */
    public void setDebugViewBackColor(boolean enable) {
        this.debugViewBackColor = enable;
        this.onDebugViewBackColorChanged();
    }

    public View getView() {
        return this.view;
    }

    /**
     * Empty hook that subclasses override to react after setDebugViewBackColor has stored the new
     * flag.
     */
    protected void onDebugViewBackColorChanged() {
    }

    abstract public void setRotation(int rotation);

    public String toString() {
        return "BRTCVideoView(" + this.hashCode() + ") { mirror(horiz:" + this.mirrorHorizontal + ",vert:" + this.mirrorVertical + "), mode:" + this.fillMode + ", rotation:" + this.rotation + "}";
    }

    protected abstract void initView();

    abstract public void setFillMode(FillMode mode);

    abstract public void setMirror(boolean horizontal, boolean vertical);

    public FillMode getFillMode() {
        return this.fillMode;
    }

    abstract public void setVideoMuted(boolean mute);

}
