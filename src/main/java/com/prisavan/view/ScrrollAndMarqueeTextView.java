/*
 * Shows a vertical ticker made of two text views that trade places. Every 20 s a handler runnable
 * loads the next pair of banner items into them and animates one up and out while the other slides
 * in from below over 1 s. setList must come before start, and it appends a copy of the first item
 * so the wrap-around looks seamless. Attaching and detaching the view cancel and repost the
 * pending runnable.
 */
package com.prisavan.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.prisavan.bean.ViewPagerBanner;
import com.prisavan_health.R;

import java.util.List;

/**
 * 滚动多条TextView
 */
public class ScrrollAndMarqueeTextView extends LinearLayout {

    private MarqueeTextView firstView;
    private MarqueeTextView secondView;
    private List<ViewPagerBanner> list;
    private Handler handler;//用来添加排队要做的事
    private Runnable scrollRunnable;//滚动要做的事
    /**
     * Flips on each tick and decides which view moves out and which moves in.
     */
    private boolean showingSecond = false;//是否展示第二条
    /**
     * Resets to 0 when it reaches the last index, which holds the appended copy of item 0.
     */
    private int position = 0;//取到第几个数据
    /**
     * Translation in pixels that moves a view fully above or below its resting place.
     */
    private int scrollDistance = 100;//滚动的距离
    private boolean started = false;
    private int firstStartY;
    private int firstEndY;
    private int secondStartY;
    private int secondEndY;

    public ScrrollAndMarqueeTextView(Context context) {
        this(context, null);
    }

    public ScrrollAndMarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrrollAndMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View rootView = LayoutInflater.from(context).inflate(R.layout.widget_scroll_marquee_text_layout, this);
        firstView = rootView.findViewById(R.id.tv_banner1);
        secondView = rootView.findViewById(R.id.tv_banner2);
        // Bound to the looper of the thread that builds the view, so the runnable and its
        // animations run there.
        handler = new Handler();
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                showingSecond = !showingSecond;
                // Example: list A, B, C plus a copy of A (size 4). The ticks show A to B, B to C,
                // and C to the copy of A. On the next tick position is 3, so it resets to 0 and
                // the views show A to B. Because the copy and A have identical text, the loop back
                // looks continuous.
                if (position == list.size() - 1) {//回滚到第0个
                    position = 0;
                }
                if (showingSecond) {
                    firstView.setText(list.get(position++).getScrollContent());
                    secondView.setText(list.get(position).getScrollContent());
                } else {
                    secondView.setText(list.get(position++).getScrollContent());
                    firstView.setText(list.get(position).getScrollContent());
                }

                // When showingSecond is true, the first view moves from 0 to -100 and the second
                // from 100 to 0. When it is false, the two views swap roles.
                firstStartY = showingSecond ? 0 : scrollDistance;
                firstEndY = showingSecond ? -scrollDistance : 0;
                //滑动内容
                ObjectAnimator.ofFloat(firstView, "translationY", firstStartY, firstEndY).setDuration(1000).start();

                secondStartY = showingSecond ? scrollDistance : 0;
                secondEndY = showingSecond ? 0 : -scrollDistance;


                ObjectAnimator.ofFloat(secondView, "translationY", secondStartY, secondEndY).setDuration(1000).start();

                // The runnable reposts itself every 20 s until the view is detached.
                handler.postDelayed(scrollRunnable, 20000);
            }
        };
    }

    public void start() {

        // Needs a non-empty list set beforehand. A single item is shown once and never scrolls.
        firstView.setText(list.get(0).getScrollContent());
        if (list.size() > 1) {
            // The flag stops repeated calls from posting more than one runnable chain.
            if (!started) {
                started = true;
                handler.postDelayed(scrollRunnable, 20000);
            }
        }else {
            started =false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (started) {
            // Removing the pending runnable first keeps just one chain running after reattachment.
            handler.removeCallbacks(scrollRunnable);
            handler.postDelayed(scrollRunnable, 20000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollRunnable);
        super.onDetachedFromWindow();
    }

    public List<ViewPagerBanner> getList() {
        return list;
    }

    public int getPosition() {
        return position;
    }

    public void setList(List<ViewPagerBanner> list) {
        this.list = list;
        // Appends to the caller's own list, so that list must accept add. Calling this again with
        // the same list appends another copy.
        if(list.size()> 1){//大于1条 就在最后一条拷贝一跳
            list.add(list.get(0));//如果添加多条 放在最后的也应该是第一条
        }
    }
}
