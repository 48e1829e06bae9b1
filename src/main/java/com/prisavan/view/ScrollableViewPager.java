/*
 * Lets paging by swipe be turned off with setScanScroll(false). Both touch interception and touch
 * handling then return false, so drags no longer move pages and touches stay with the child views.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 控制 滑动效果
 */
public class ScrollableViewPager extends ViewPager {
    /**
     * Defaults to true, so the pager swipes normally until it is turned off.
     */
    private boolean scanScroll = true;

    public ScrollableViewPager(Context context) {
        super(context);
    }

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setScanScroll(boolean isCanScroll) {
        scanScroll = isCanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scanScroll) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scanScroll) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

}
