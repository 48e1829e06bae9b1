// Stand-in for the BaijiaYun WebRTC fork class com.baijiayun.GlRectDrawer: the default GL drawer.
package com.baijiayun;

public class GlRectDrawer implements RendererCommon.GlDrawer {
    @Override
    public void release() {
    }
}
