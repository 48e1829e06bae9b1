/*
 * Pull-to-refresh layout that steps aside for sideways swipes, such as those of a ViewPager inside
 * it, and reports the vertical direction of a gesture through a FlagCallback. Each gesture is
 * measured from its ACTION_DOWN point. Once a move is mostly horizontal and beyond the touch slop,
 * the rest of that gesture is never intercepted. Vertical moves of more than 25 px report (false,
 * true) when downward or (false, false) when upward, and lifting or cancelling reports (true,
 * false).
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.FlagCallback;

public class VpSwipeRefreshLayout extends SwipeRefreshLayout {
    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // System touch slop in pixels, scaled for the screen density.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean canChildScrollUp() {
        return super.canChildScrollUp();
    }

    private float downY, downX;

    private final int touchSlop;
    private boolean isDragging;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downX = event.getX();
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture is marked horizontal, every later move goes to the child until
                // the next down.
                if (isDragging) {
                    return false;
                }
                float moveY = event.getY();
                float offsetX = Math.abs(event.getX() - downX);
                float offsetY = Math.abs(moveY - downY);
                //横向滑动时不拦截,交给子控件处理
                if (offsetX > touchSlop && offsetX > offsetY) {
                    isDragging = true;
                    return false;
                }
                // Example: down at (100, 200), then a move to (105, 240), is 40 px downward, so
                // the callback gets (false, true) and the parent still decides whether to refresh.
                if ((moveY - downY) > 0 && offsetY > 25) {
                    if (refreshListener != null)
                        refreshListener.onFlagsChanged(false, true);
                    return super.onInterceptTouchEvent(event);
                } else if ((moveY - downY) < 0 && offsetY > 25) {
                    if (refreshListener != null)
                        refreshListener.onFlagsChanged(false, false);
                    return super.onInterceptTouchEvent(event);
                }
                return super.onInterceptTouchEvent(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                if (refreshListener != null)
                    refreshListener.onFlagsChanged(true, false);
                break;
        }
        // ACTION_DOWN also reaches the parent here, so it records its own starting point for the
        // gesture.
        return super.onInterceptTouchEvent(event);
    }

    private FlagCallback refreshListener;

    public void setOntocherListener(FlagCallback onRefreshListener) {
        this.refreshListener = onRefreshListener;
    }

}
