// Stand-in for the WebRTC library (org.webrtc, the old libjingle API): the EGL context renderers share (no GL here).
package org.webrtc;

public class EglBase {
    public static class Context {
    }

    private Context context = new Context();

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void releaseSurface() {
    }

    public void release() {
        context = null;
    }
}
