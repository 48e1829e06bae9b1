// Stand-in for the BaijiaYun live SDK (not served; needs native code and a remote service): only what this app calls.
package com.baijiayun.livecore.context;

public final class LPConstants {
    /** Size of the slide bitmaps. */
    public static int DEFAULT_BITMAP_WIDTH = 1280;
    public static int DEFAULT_BITMAP_HEIGHT = 720;

    private LPConstants() {
    }

    public enum LPUserType {
        Student(0), Teacher(1);

        private final int type;

        LPUserType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum LPVideoViewType {
        SURFACE_VIEW
    }

    public enum LPAspectRatio {
        Fill
    }
}
