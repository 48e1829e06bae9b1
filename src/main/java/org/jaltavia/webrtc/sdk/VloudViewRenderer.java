/*
 * SurfaceViewRenderer built from a Context. initRenderer sets it up on the client's shared EGL
 * context with a plain EGL config and a GlRectDrawer.
 */
package org.jaltavia.webrtc.sdk;

import android.content.Context;

import com.baijiayun.EglBase;
import com.baijiayun.GlRectDrawer;
import com.baijiayun.RendererCommon;
import com.baijiayun.SurfaceViewRenderer;

public class VloudViewRenderer extends SurfaceViewRenderer {

    public VloudViewRenderer(Context context) {
        super(context);
    }

    public void initRenderer(RendererCommon.RendererEvents rendererEvents){
        this.init(VloudClient.getEglBase().getEglBaseContext() , rendererEvents , EglBase.CONFIG_PLAIN , new GlRectDrawer());
    }
}
