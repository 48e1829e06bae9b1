/*
 * Calls a listener once each time the scroll reaches the bottom. Each scroll change compares the
 * viewport's bottom edge with the child's height. The counter fires on the first arrival and
 * resets once the view scrolls away.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView滑动监听
 */
public class ScrollBottomScrollView extends ScrollView {
    private int scrollCount;
    private ScrollBottomListener listener;
    public ScrollBottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        View view = getChildAt(0);

        // Bottom means the viewport height plus the scroll offset equals the height of the single
        // child exactly.
        if ((getHeight() + getScrollY()) == view.getHeight()) {
            scrollCount++;
            // Later scroll events that stay at the bottom only raise the count, so the listener
            // fires once per arrival.
            if(scrollCount == 1) {
                if (listener != null) {
                    listener.onBottomReached();
                }
            }
        } else {
            scrollCount = 0;
        }
    }

    public void setScrollBottomListener(ScrollBottomListener listener) {
        this.listener = listener;
    }

    public interface ScrollBottomListener {
        /**
         * 滑动到底部时会执行的方法
         */
        void onBottomReached();

    }
}
