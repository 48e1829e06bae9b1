package com.prisavan.view.xlist;

import android.view.MotionEvent;
import android.widget.AbsListView;

/**
 * Pull gesture of the header-less pull lists (XGridView, XExpandableLIstView): a pull down past
 * the threshold at the top refreshes, a pull up past it at the end loads more, each once until
 * the screen stops it.
 */
class PullTracker {

    private static final int THRESHOLD_DP = 60;

    private final AbsListView list;
    private final int threshold;
    XListView.XListViewListener listener;
    boolean enablePullRefresh = true;
    boolean enablePullLoad;
    boolean refreshing;
    boolean loading;
    private float downY = -1;

    PullTracker(AbsListView list) {
        this.list = list;
        // Threshold in pixels. Example: 60 dp at density 3 is 180 px.
        threshold = (int) (THRESHOLD_DP * list.getResources().getDisplayMetrics().density);
    }

    private boolean atTop() {
        return list.getChildCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    private boolean atEnd() {
        return list.getAdapter() != null && list.getLastVisiblePosition() >= list.getAdapter().getCount() - 1;
    }

    void onTouch(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Without an ACTION_DOWN since the last release there is no start point, so
                // nothing fires.
                if (downY == -1) {
                    return;
                }
                // Raw screen Y, so list scrolling during the gesture does not shift it. A positive
                // value means the finger moved down.
                float delta = ev.getRawY() - downY;
                downY = -1;
                // Fires once; refreshing stays true until the screen calls stopRefresh.
                if (delta > threshold && atTop() && enablePullRefresh && !refreshing) {
                    refreshing = true;
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else if (-delta > threshold && atEnd()) {
                    // Goes through loadMore so the enable and once-only checks apply.
                    loadMore();
                }
                break;
            default:
                break;
        }
    }

    /** Asks the screen for the next page, once until it stops loading, while it allows more. */
    void loadMore() {
        if (enablePullLoad && !loading) {
            loading = true;
            if (listener != null) {
                listener.onLoadMore();
            }
        }
    }
}
