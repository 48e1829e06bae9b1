/*
 * Grid that reports pull gestures through a PullTracker fed from onTouchEvent, and can also load
 * more from scrolling. Both paths end in tracker.loadMore, so a load starts once until
 * stopLoadMore clears the flag, and only while setPullLoadEnable(true) is in effect.
 */
package com.prisavan.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

/** GridView with pull-down refresh and pull-up load-more callbacks. */
public class XGridView extends GridView {

    /** Callbacks of the grid. */
    public interface XGridViewListener extends XListView.XListViewListener {
    }

    private final PullTracker tracker = new PullTracker(this);

    public XGridView(Context context) {
        super(context);
    }

    public XGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** With autoLoad the grid also loads the next page once its last row scrolls into view. */
    public void setAdapter(ListAdapter adapter, boolean autoLoad) {
        setAdapter(adapter);
        // Replaces any scroll listener set before; with autoLoad false the grid is left with none.
        setOnScrollListener(!autoLoad ? null : new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // The total check keeps an empty grid from loading. E.g. first 12, visible 8,
                // total 20 gives 20 >= 20, so it loads; later scroll calls at the end are ignored
                // by loadMore until stopLoadMore.
                if (total > 0 && first + visible >= total) {
                    tracker.loadMore();
                }
            }
        });
    }

    public void setXListViewListener(XListView.XListViewListener l) {
        tracker.listener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        tracker.enablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        tracker.enablePullLoad = enable;
    }

    public void stopRefresh() {
        tracker.refreshing = false;
    }

    public void stopLoadMore() {
        tracker.loading = false;
    }

    public void setRefreshTime(String time) {
        setContentDescription(time);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        tracker.onTouch(ev);
        return super.onTouchEvent(ev);
    }
}
