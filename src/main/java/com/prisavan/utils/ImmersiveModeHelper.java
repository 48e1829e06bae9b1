package com.prisavan.utils;

import android.view.View;

/** Full-screen (immersive) display of a view's window. */
public class ImmersiveModeHelper {
    private static final ImmersiveModeHelper INSTANCE = new ImmersiveModeHelper();

    public static ImmersiveModeHelper getInstance() {
        return INSTANCE;
    }

    /** Hides the status and navigation bars; a swipe shows them for a moment. */
    public void setImmersiveSticky(View view) {
        // The LAYOUT_* flags lay the content out as if the bars were hidden, so it doesn't shift
        // when a swipe brings them back.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }
}
