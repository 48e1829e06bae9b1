/*
 * Decides from touch events over its first child whether a vertical drag is a pull.
 * onInterceptTouchEvent takes over the gesture once the drag passes the threshold in a direction
 * where the child can scroll no further, and onTouchEvent then fires one listener on release. The
 * busy flag then blocks further pulls until stopRefresh clears it.
 */
package com.prisavan.tools.pullRefreshRecyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Container of a scrolling list that turns a pull down at its top into a refresh and a pull up
 * at its end into a load-more, once each until stopRefresh.
 */
public class PullRefreshView extends LinearLayout {

    public interface OnPullDownRefreshListener {
        void onRefresh();
    }

    public interface OnPullUpRefreshListener {
        void onRefresh();
    }

    private static final int THRESHOLD_DP = 60;

    private final int threshold;
    private OnPullDownRefreshListener downListener;
    private OnPullUpRefreshListener upListener;
    private boolean refreshEnabled;
    private boolean loadMoreEnabled;
    private boolean busy;
    private float downY;
    private boolean pulling;

    public PullRefreshView(Context context) {
        this(context, null);
    }

    public PullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // For example, a density of 3 gives 180 px; the cast drops any fraction.
        threshold = (int) (THRESHOLD_DP * getResources().getDisplayMetrics().density);
    }

    public void setOnPullDownRefreshListener(OnPullDownRefreshListener l) {
        downListener = l;
    }

    public void setOnPullUpRefreshListener(OnPullUpRefreshListener l) {
        upListener = l;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /** Ends the refresh or load-more in progress, so the next pull counts again. */
    public void stopRefresh() {
        busy = false;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !busy && content() != null) {
            float dy = ev.getY() - downY;
            // dy is positive when the finger moved down; canScrollVertically(-1) being false means
            // the child is at its top, and (1) being false means it is at its end. Once this
            // returns true, the rest of the gesture goes to onTouchEvent.
            pulling = (dy > threshold && refreshEnabled && !content().canScrollVertically(-1))
                    || (-dy > threshold && loadMoreEnabled && !content().canScrollVertically(1));
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP && pulling && !busy) {
            pulling = false;
            // Set before the listener runs, and even when no listener is set, so pulls stay off
            // until stopRefresh is called.
            busy = true;
            // The release point, not the test that matched, picks the direction: a release below
            // the press means refresh.
            if (ev.getY() > downY) {
                if (downListener != null) {
                    downListener.onRefresh();
                }
            } else if (upListener != null) {
                upListener.onRefresh();
            }
        }
        return true;
    }
}
