/*
 * Displays adapter items in one horizontally scrolling row, adding item views from the adapter as
 * they come into the visible width and removing those that leave it. Touch events feed a
 * GestureDetector whose drags change currentX and whose flings start a Scroller, and each change
 * requests a layout. onLayout turns the difference between the last laid-out position and currentX
 * into a shift dx, drops children that would leave the view, adds views on either side, and places
 * the row. Removed views go into a queue and are handed back to the adapter as convertView. A data
 * change sets a flag that the next layout acts on, while invalidation resets the list at once.
 */
package com.prisavan.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

public class HorizontalListView extends AdapterView<ListAdapter> {

    //存放列表项的View队列
    private Queue<View> recycler = new LinkedList<View>();
    //当前显示的左右边界，默认是一个都不显示
    private int leftIndex = -1;
    /**
     * Visible items are adapter positions leftIndex+1 through rightIndex-1, so child i is position
     * leftIndex+1+i; fillLeft adds position leftIndex next and fillRight adds position rightIndex.
     */
    private int rightIndex = 0;
    //上次布局时的滚动位置
    protected int displayOffset = 0;
    //第一个显示的item相对于view左边的位置
    private int leftEdge = 0;
    /**
     * Set by the data observer and cleared by the next onLayout, which then rebuilds the children
     * while keeping currentX.
     */
    private boolean dataChanged = false;
    //用来展示item的适配器
    protected ListAdapter adapter;
    //用来处理惯性滑动
    protected Scroller scroller;
    //手势检测
    private GestureDetector gestureDetector;

    //当前滚动位置
    protected int currentX;
    //最大滚动距离
    private int maxX = Integer.MAX_VALUE;
    //用来检测滑动手势方向是否水平方向滑动，据此来判断接下来如何滑动
    float downX, downY;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;
    /*
     * 监听适配器数据的变化
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only flags the change; the rebuild itself runs inside the next onLayout, which the
            // requestLayout below schedules.
            synchronized (HorizontalListView.this) {
                dataChanged = true;
            }
            invalidate();
            requestLayout();
        }
        @Override
        public void onInvalidated() {
            //数据失效时清空原有的视图并重新布局
            resetList();
            invalidate();
            requestLayout();
        }

    };
    /*
     * 用来监听操作的手势
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return HorizontalListView.this.handleDown(e);
        }


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return HorizontalListView.this.handleFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Hit-tests each visible child in order and reports the first one containing the tap
            // to the click and selected listeners, mapping child i to position leftIndex+1+i; e.g.
            // with leftIndex 3 the second child (i=1) is position 5. The tap counts as handled
            // even when no child is hit.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (isViewTouched(e, child)) {     //如果单击的点落在了已展示的View中的某一个之内
                    if (onItemClickListener != null)  {        //并且有item单击事件
                        onItemClickListener.onItemClick(HorizontalListView.this, child,leftIndex + 1 + i,adapter.getItemId(leftIndex + 1 + i));
                    }
                    if (onItemSelectedListener != null) {   //让这个item被选中
                        onItemSelectedListener.onItemSelected(HorizontalListView.this, child, leftIndex + 1 + i, adapter.getItemId(leftIndex + 1 + i));
                    }break;
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Same hit test and position mapping as a single tap, reported only to the long-click
            // listener.
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (isViewTouched(e, child)) {
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onItemLongClick(HorizontalListView.this, child, leftIndex + 1 + i, adapter.getItemId(leftIndex + 1 + i));
                    }break;
                }
            }
        }

        /*
         * distanceX>0向左滚动 distanceX<0向右滚动
         * distanceY>0向上滚动 distanceY<0向下滚动
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // GestureDetector gives the distance since the previous scroll event as old minus new,
            // so a finger moving left gives a positive distanceX and raises currentX, revealing
            // items further right; onLayout clamps the value to 0..maxX.
            synchronized(this){
                currentX += (int) distanceX;//跟随手势产生的偏移量
            }
            requestLayout();//请求重绘
            return true;
        }

        /*
         * 判断item是否被点击
         * @return 点击位置是否落在该item内
         */
        private boolean isViewTouched(MotionEvent e, View child) {
            // Both sides are in screen coordinates, the child's on-screen location and the event's
            // raw position, so the view's own offset doesn't affect the result.
            Rect viewRect = new Rect();
            int[] childPosition = new int[2];
            child.getLocationOnScreen(childPosition);
            int left = childPosition[0];
            int right = left + child.getWidth();
            int top = childPosition[1];
            int bottom = top + child.getHeight();
            viewRect.set(left, top, right, bottom);
            return viewRect.contains((int) e.getRawX(), (int) e.getRawY());
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /*
     * 对触摸事件MotionEvent进行分发处理
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handle = super.dispatchTouchEvent(ev);
        // The detector is called for every event, whatever the children returned; the result is
        // true if either handled it.
        handle = gestureDetector.onTouchEvent(ev) | handle;
        //默认不让父容器拦截事件
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                //得到当前滑动的x，y值
                int currentX = (int) ev.getX();
                int currentY = (int) ev.getY();
                //算出水平垂直方向偏移量
                int distanceX = (int) (currentX - downX);
                // Example: a move of 20 px sideways and 80 px down gives 20+50=70 <= 80, so the
                // parent may take the gesture; 40 px sideways gives 90 and this view keeps it.
                int distanceY = (int) (currentY - downY);
                //如果水平方向上滑动的绝对值+50（留出一点误差）不大于垂直滑动的绝对值，则判定用户是想做垂直滑动
                if (Math.abs(distanceX) + 50 <= Math.abs(distanceY)) {
                    //允许父容器拦截事件
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return handle;
    }

    /*
     * 事件拦截
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = ev.getX();
                float currentY = ev.getY();

                float distanceX = currentX - downX; // 手指滑动的水平距离的差量
                float distanceY = currentY - downY; // 手指滑动的垂直距离的差量
                // Claims the gesture once either axis leads the other by more than 10 px, so
                // children stop receiving it; e.g. 30 px across and 15 down intercepts (20 > 15),
                // while 12 across and 8 down does not.
                if (Math.abs(distanceX) - 10 > Math.abs(distanceY)) { // 横向滑动
                    return true;
                } else if (Math.abs(distanceX) < Math.abs(distanceY) - 10) { // 纵向滑动
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /*
     * 添加item到view中
     */
    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (adapter == null) {
            return;
        }
        //数据更改再次获取
        if (dataChanged) {
            // The rebuild restarts from adapter position 0 with displayOffset 0 but restores
            // currentX, so this pass gets dx = -currentX and fillRight adds items until they reach
            // past the restored scroll position.
            int oldCurrentX = currentX;
            init();
            removeAllViewsInLayout();
            currentX = oldCurrentX;
            dataChanged = false;
        }

        // While a fling runs, the Scroller's current position replaces currentX on each pass.
        if (scroller.computeScrollOffset()) {
            int scrollx = scroller.getCurrX();
            currentX = scrollx;
        }
        //如果手指又向右拉的趋势
        if (currentX <= 0) {
            // Reaching either end also stops a fling. maxX stays Integer.MAX_VALUE until fillRight
            // has added the last item, so before that only the left bound applies.
            currentX = 0;
            scroller.forceFinished(true);
        }
        //如果手指向左拉
        if (currentX >= maxX) {
            currentX = maxX;
            scroller.forceFinished(true);
        }

        //对布局中View的移除
        int dx = displayOffset - currentX;
        // dx is how far existing children move this pass; e.g. laid out at 100 and now at 130
        // gives dx -30, shifting every child 30 px left. Removal runs before filling so the
        // recycled views can be reused right away.
        removeOffscreenViews(dx);
        //添加item到view中
        fillList(dx);
        //对item的排放，距离左边距离
        positionChildren(dx);
        //重新赋值
        displayOffset = currentX;


        // Posting another layout while the fling is unfinished keeps the animation advancing until
        // the Scroller stops.
        if (!scroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });

        }

    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }


    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    /*
     * 重新刷新数据
     */
    private synchronized void resetList() {
        // Resets scroll state and drops every child immediately, unlike a data change, which waits
        // for onLayout.
        init();
        removeAllViewsInLayout();
        requestLayout();
    }

    /*
     * 对布局中View的移除
     * @param dx 本次布局的滚动偏移量
     */
    private void removeOffscreenViews(int dx) {
        // Removes from the left while a child's shifted right edge is at or before 0, adding each
        // width to leftEdge so it still marks the first remaining child's left edge; then removes
        // from the right while the shifted left edge is at or beyond the view width. Removed views
        // from both ends are queued for reuse.
        View child = getChildAt(0);
        while (child != null && child.getRight() + dx <= 0) {
            leftEdge += child.getMeasuredWidth();
            recycler.offer(child);
            removeViewInLayout(child);
            leftIndex++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            recycler.offer(child);
            removeViewInLayout(child);
            rightIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View getSelectedView() {
        return null;
    }
    /*
     * 设置适配器，实现数据联动
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaching from the old adapter stops its changes from triggering layouts here.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(dataSetObserver);
        resetList();
    }

    @Override
    public void setSelection(int position) {
    }

    /*
     * 初始化参数
     */
    private synchronized void init() {
        // Clears the visible range, scroll position and bound, and replaces the Scroller and
        // GestureDetector, which drops any fling in progress.
        leftIndex = -1;
        rightIndex = 0;
        leftEdge = 0;
        displayOffset = 0;
        currentX = 0;
        maxX = Integer.MAX_VALUE;
        scroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    /*
     * 填充右边的item到view中
     * @param occupieWidth 已被占用的宽度（即最后一个item的右边位置）
     * @param dx 本次布局的滚动偏移量
     */
    private void fillRight(int occupieWidth, int dx) {
        // Adds items while the shifted right edge is still inside the view and items remain.
        // occupieWidth is in last-layout coordinates, so displayOffset + occupieWidth is the
        // content width once the last item is added; e.g. displayOffset 0, content 1500, view 1000
        // gives maxX 500. Content narrower than the view clamps maxX to 0.
        while (occupieWidth + dx < getWidth() && rightIndex < adapter.getCount()) {
            View child = adapter.getView(rightIndex, recycler.poll(), this);
            addAndMeasureChild(child, -1);
            occupieWidth += child.getMeasuredWidth();
            if (rightIndex == adapter.getCount() - 1) {
                maxX = displayOffset + occupieWidth - getWidth();
            }
            if (maxX < 0) {
                maxX = 0;
            }
            rightIndex++;
        }
    }

    /*
     * 添加并测量子item
     * @param child
     * @param viewPos
     */
    private void addAndMeasureChild(View child, int viewPos) {
        // Items without params get MATCH_PARENT, but they are measured AT_MOST the view's width
        // and height, so no item is wider than the view. viewPos -1 appends and 0 prepends.
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, viewPos, params, true);
        int itemWidth = getWidth();
        child.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
    }

    /*
     * 对item的排放定位
     * @param dx 本次布局的滚动偏移量
     */
    private void positionChildren(int dx) {
        int childCount = getChildCount();
        if (childCount > 0) {
            // leftEdge is the first child's left edge after this shift. Each child then follows
            // the previous one, spaced by its width.
            leftEdge += dx;
            int left = leftEdge;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                int width = child.getMeasuredWidth();
                child.layout(left, 0, left + width, child.getMeasuredHeight());
                left += width;
            }
        }
    }

    /*
     * 填充item到view中
     * @param dx 本次布局的滚动偏移量
     */
    private void fillList(final int dx) {
        //右侧已填充到的位置
        int right = 0;
        // Right fill starts at the last child's right edge, or 0 with no children; the left fill
        // runs after it.
        View rightChild = getChildAt(getChildCount() - 1);//查看现有的最后一个item
        if (rightChild != null) {
            right = rightChild.getRight();
        }
        fillRight(right, dx);
        //左侧已填充到的位置
        int left = 0;
        View leftChild = getChildAt(0);//查看第一个item
        if (leftChild != null) {
            left = leftChild.getLeft();
        }
        fillLeft(left, dx);
    }

    /*
     * 填充左侧部分未显示的item
     * @param left 当前第一个item的左边位置
     * @param dx 本次布局的滚动偏移量
     */
    private void fillLeft(int left, int dx) {
        // Adds earlier items at the front while a gap would show on the left and a previous
        // position exists; subtracting each width from leftEdge moves the start of the row left,
        // so positionChildren places the new child before the old first one.
        while (left + dx > 0 && leftIndex >= 0) {
            View child = adapter.getView(leftIndex, recycler.poll(), this);
            addAndMeasureChild(child, 0);
            left -= child.getMeasuredWidth();
            leftIndex--;
            leftEdge -= child.getMeasuredWidth();
        }
    }

    /*
     * 惯性滑动，滑动过程中由onLayout根据scroller的位置移动View
     */
    protected boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        synchronized (this) {
            // Velocity is negated because a leftward fling has negative velocityX but must raise
            // currentX; the fling is bounded by 0 and maxX, and onLayout follows it through
            // computeScrollOffset.
            scroller.fling(currentX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
        }
        //请求重绘
        requestLayout();
        return true;
    }

    protected boolean handleDown(MotionEvent event) {
        // A touch stops any running fling; returning true lets the detector receive the rest of
        // the gesture.
        scroller.forceFinished(true);
        return true;
    }

}
