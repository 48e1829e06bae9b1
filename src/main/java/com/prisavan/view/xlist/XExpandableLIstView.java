/*
 * Expandable list that reports pull gestures. Each touch event goes to a shared PullTracker before
 * the normal list handling, and the tracker calls onRefresh or onLoadMore once until the screen
 * calls stopRefresh or stopLoadMore. The setters only change the tracker's fields, so they may be
 * called in any order.
 */
package com.prisavan.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/** ExpandableListView with pull-down refresh and pull-up load-more callbacks. */
public class XExpandableLIstView extends ExpandableListView {

    /** Callbacks of the list. */
    public interface IXExpandableListViewListener extends XListView.XListViewListener {
    }

    private final PullTracker tracker = new PullTracker(this);

    public XExpandableLIstView(Context context) {
        super(context);
    }

    public XExpandableLIstView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
        // The tracker only reads the event, so the list still scrolls and expands as usual, and
        // super's result is returned.
        tracker.onTouch(ev);
        return super.onTouchEvent(ev);
    }
}
