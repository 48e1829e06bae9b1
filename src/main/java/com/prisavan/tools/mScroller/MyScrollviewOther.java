package com.prisavan.tools.mScroller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Chat scroll view that knows whether it rests at the bottom, so new messages scroll it down
 * only then, and never while the user holds a finger on it.
 */
public class MyScrollviewOther extends ScrollView {

    private boolean atBottom = true;
    private boolean down;

    public MyScrollviewOther(Context context) {
        super(context);
    }

    public MyScrollviewOther(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The user is pressing (true) or has let go (false). */
    public void setIsDown(boolean down) {
        this.down = down;
    }

    /** Called after scrolling to the end from code. */
    public void markAtBottom() {
        atBottom = true;
    }

    public boolean isAtBottom() {
        // While a finger is down this reports false, so incoming messages never scroll the view
        // from under the user.
        return atBottom && !down;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // At the bottom when the visible bottom edge reaches the child's bottom within 2 px; no
        // child counts as at the bottom.
        atBottom = getChildCount() == 0 || t + getHeight() >= getChildAt(0).getBottom() - 2;
    }
}
