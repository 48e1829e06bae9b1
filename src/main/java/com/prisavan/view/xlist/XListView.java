/*
 * List with a pull-open header and a load-more footer built in code. onTouchEvent turns finger
 * movement into header height at the top or a footer pull count at the end, and on release starts
 * a refresh or load that the screen ends with stopRefresh or stopLoadMore. The header springs back
 * through a Scroller read each frame in computeScroll, and the list stays its own scroll listener,
 * forwarding to the screen's.
 */
package com.prisavan.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * ListView with pull-down refresh (header) and pull-up / tap load-more (footer). The screen gets
 * onRefresh / onLoadMore once per gesture and ends them with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** Callbacks of the list. */
    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** Other name of {@link XListViewListener} used by some screens. */
    public interface IXListViewListener extends XListViewListener {
    }

    /**
     * Finger travel is divided by this, so a 90 px move opens the header by 50 px.
     */
    private static final float OFFSET_RATIO = 1.8f;
    private static final int SCROLL_DURATION = 400;
    /** dp the header must be pulled open before release starts a refresh. */
    private static final int REFRESH_HEIGHT_DP = 60;
    /** dp the list must be pulled up past its end before release loads more. */
    private static final int LOAD_MORE_DELTA_DP = 50;

    private final Scroller scroller;
    private final XListViewHeader header;
    private final LinearLayout footer;
    private final TextView footerHint;
    private final ProgressBar footerProgress;
    private final int refreshHeight;
    private final int loadMoreDelta;

    private XListViewListener listener;
    private OnScrollListener userScrollListener;
    private float lastY = -1;
    private int headerHeight;
    /**
     * Upward pull past the end in px, after OFFSET_RATIO; reset at each DOWN and each release.
     */
    private int footerPull;
    /**
     * True while the Scroller drives the header height, so computeScroll only writes the height
     * during header animations.
     */
    private boolean scrollingHeader;
    private boolean enablePullRefresh = true;
    private boolean pullRefreshing;
    private boolean enablePullLoad;
    private boolean pullLoading;
    private boolean footerAdded;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        refreshHeight = (int) (REFRESH_HEIGHT_DP * density);
        loadMoreDelta = (int) (LOAD_MORE_DELTA_DP * density);
        scroller = new Scroller(context);
        // Calls the superclass directly because the override below only stores the screen's
        // listener; this keeps the list receiving the scroll events it forwards.
        super.setOnScrollListener(this);

        header = new XListViewHeader(context);
        addHeaderView(header, null, false);

        footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        int pad = (int) (10 * density);
        footer.setPadding(0, pad, 0, pad);
        footerProgress = new ProgressBar(context);
        footerProgress.setVisibility(View.GONE);
        footer.addView(footerProgress, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
        footerHint = new TextView(context);
        footer.addView(footerHint);
        footer.setOnClickListener(v -> startLoadMore());
        setFooterLoading(false);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added once, before the adapter, so it stays the last row.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footer, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(XListViewListener l) {
        listener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        header.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (!enable) {
            // Clearing the flag lets a later re-enable load again even if stopLoadMore never came.
            pullLoading = false;
        }
        footer.setVisibility(enable ? View.VISIBLE : View.GONE);
        footer.setPadding(0, enable ? footer.getPaddingTop() : 0, 0, enable ? footer.getPaddingTop() : 0);
        footerHint.setVisibility(enable ? View.VISIBLE : View.GONE);
        setFooterLoading(false);
    }

    public void stopRefresh() {
        if (pullRefreshing) {
            // The flag is cleared before resetHeaderHeight so the header animates to 0 instead of
            // holding the refresh height.
            pullRefreshing = false;
            header.setState(0);
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            setFooterLoading(false);
        }
    }

    /** Time text of the last refresh, as the screen formats it. */
    public void setRefreshTime(String time) {
        header.setContentDescription(time);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        userScrollListener = l;
    }

    private void setFooterLoading(boolean loading) {
        footerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        footerHint.setText(loading ? "正在加载..." : "查看更多");
    }

    private void startLoadMore() {
        if (!enablePullLoad || pullLoading) {
            return;
        }
        pullLoading = true;
        setFooterLoading(true);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void updateHeaderHeight(float delta) {
        // Clamped at 0 so pushing up past closed never gives a negative height.
        headerHeight = Math.max(0, headerHeight + (int) delta);
        header.setVisiableHeight(headerHeight);
        if (enablePullRefresh && !pullRefreshing) {
            // While idle the header shows state 1 once pulled past refreshHeight and 0 below it;
            // during a refresh the state is left alone.
            header.setState(headerHeight > refreshHeight ? 1 : 0);
        }
        // Keeps the list scrolled to the top while the header grows.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        // Nothing to animate when closed, or when a refresh runs with the header at or under the
        // refresh height, which then stays.
        if (headerHeight == 0 || (pullRefreshing && headerHeight <= refreshHeight)) {
            return;
        }
        // E.g. released at 300 px with refreshHeight 120 while refreshing, the Scroller runs from
        // 300 to 120; when not refreshing, to 0.
        int finalHeight = pullRefreshing ? refreshHeight : 0;
        scrollingHeader = true;
        scroller.startScroll(0, headerHeight, 0, finalHeight - headerHeight, SCROLL_DURATION);
        invalidate();
    }

    private boolean atEnd() {
        // The list's adapter wraps the screen's with header and footer, so this is true once the
        // footer row shows.
        return getAdapter() != null && getLastVisiblePosition() >= getAdapter().getCount() - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds lastY when a gesture's DOWN didn't reach this method, so the first MOVE gives a
        // delta of 0.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                footerPull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header takes the drag while the first row shows and it is already open or
                // the finger moves down.
                if (enablePullRefresh && getFirstVisiblePosition() == 0 && (headerHeight > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RATIO);
                } else if (atEnd() && (footerPull > 0 || deltaY < 0)) {
                    // Moving up makes deltaY negative, so footerPull grows; e.g. 180 px up adds
                    // 100, and moving back down shrinks it, never below 0.
                    footerPull = Math.max(0, footerPull - (int) (deltaY / OFFSET_RATIO));
                }
                break;
            default:
                lastY = -1;
                // A visible open header comes first: release starts a refresh only when pulled
                // past refreshHeight with none running, then springs back.
                if (getFirstVisiblePosition() == 0 && headerHeight > 0) {
                    if (enablePullRefresh && !pullRefreshing && headerHeight > refreshHeight) {
                        pullRefreshing = true;
                        header.setState(2);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                } else if (footerPull > loadMoreDelta && atEnd()) {
                    startLoadMore();
                }
                footerPull = 0;
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset is true while the animation runs; postInvalidate asks for another
        // frame so this runs again until it ends.
        if (scroller.computeScrollOffset()) {
            if (scrollingHeader) {
                headerHeight = scroller.getCurrY();
                header.setVisiableHeight(headerHeight);
            }
            postInvalidate();
        } else {
            scrollingHeader = false;
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
