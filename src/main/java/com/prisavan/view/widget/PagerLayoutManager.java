/*
 * Combines LinearLayoutManager with a PagerSnapHelper so scrolling settles on one child at a time,
 * and turns RecyclerView events into PagerListener calls. drift records the latest scroll delta
 * from scrollVerticallyBy or scrollHorizontallyBy. onPageChanged, sent when scrolling goes idle,
 * and onPageRelease, sent when a child detaches, both pass drift >= 0 as the direction flag.
 * onPageSelected fires when a child attaches while the manager holds exactly one child.
 */
package com.prisavan.view.widget;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/** Full-screen pages in a RecyclerView: one page per fling, with page events to a listener. */
public class PagerLayoutManager extends LinearLayoutManager {

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private PagerListener listener;
    /**
     * The latest dy or dx; a positive value or zero is reported as forward.
     */
    private int drift;

    public PagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setPagerListener(PagerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // The snap helper is attached when this manager joins a RecyclerView, which makes
        // scrolling snap page by page.
        snapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
                // Fires only when the attaching child is the manager's sole child; children that
                // attach while other pages are present don't fire it.
                if (listener != null && getChildCount() == 1) {
                    listener.onPageSelected(child);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
                if (listener != null) {
                    // Reports the adapter position of the detaching child together with the
                    // direction of the last scroll.
                    listener.onPageRelease(drift >= 0, getPosition(child), child);
                }
            }
        });
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE && listener != null) {
            // findSnapView returns the child the snap helper aligns to, which is the page the
            // scroll settled on.
            View page = snapHelper.findSnapView(this);
            if (page != null) {
                listener.onPageChanged(getPosition(page), drift >= 0, page);
            }
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // drift is stored before super because children detach during that scroll, and
        // onPageRelease should see this scroll's direction.
        drift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        drift = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }
}
