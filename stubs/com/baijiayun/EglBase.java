// Stand-in for the BaijiaYun WebRTC fork class com.baijiayun.EglBase: an EGL context holder. No GL runs here, so the
// stand-in context is a plain token that renderers and texture helpers share.
package com.baijiayun;

public class EglBase {
    public static final int[] CONFIG_PLAIN = {0x3024, 8, 0x3023, 8, 0x3022, 8, 0x3038};

    public interface Context {
    }

    private final Context context = new Context() {
    };
    private boolean released;

    public static EglBase create() {
        return new EglBase();
    }

    public static EglBase createEgl14(int[] configAttributes) {
        return new EglBase();
    }

    public static EglBase createEgl10(int[] configAttributes) {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        if (released) {
            throw new IllegalStateException("EglBase has been released");
        }
        return context;
    }

    public void releaseSurface() {
    }

    public void release() {
        released = true;
    }
}
