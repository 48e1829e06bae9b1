/*
 * View pager for announcement banners that reports taps on the current page and the start and end
 * of touches, and can block swiping. onTouchEvent records the down position and time, then on up
 * or cancel decides whether the gesture was a tap. Moves go to the pager unless noScroll is set.
 * Both listeners are optional.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 公告轮播图，可禁止滑动并回调点击
 */

public class RootAdsViewPager extends ViewPager {

    public RootAdsViewPager(Context context) {
        this(context, null);
    }

    public RootAdsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean noScroll = false;
    private float downX, downY;
    private long downTime;
    private boolean clicked = false;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Click and touch tracking run whether or not a touch listener is set.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The touch listener hears true on each down and false on each up or cancel.
                if (touchListener != null)
                    touchListener.onTouchStateChanged(true);
                downX = ev.getX();
                downY = ev.getY();
                downTime = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchListener != null)
                    touchListener.onTouchStateChanged(false);
                float xDiff = Math.abs(ev.getX() - downX);
                float yDiff = Math.abs(ev.getY() - downY);
                long timeDiff = System.currentTimeMillis() - downTime;
                // A tap means the finger moved no more than 5 px on either axis and lifted within
                // 1000 ms. Example: a down at (100, 40) and an up at (103, 42) after 300 ms
                // counts, but a 6 px drift does not. A cancel within these limits also counts.
                clicked = yDiff <= 5 && xDiff <= 5 && timeDiff <= 1000;
                if (clicked && itemClickListener != null) {
                    // The tap reports the page showing at lift time.
                    itemClickListener.onItemClick(this.getCurrentItem());
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // With scrolling blocked, a move returns false without reaching the pager, so it
                // does not drag pages.
                if (noScroll)
                    return false;
                else
                    return super.onTouchEvent(ev);

            default:
                break;
        }
        // Down, up and cancel still reach the pager after tracking.
        return super.onTouchEvent(ev);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    //*************点击事件
    private OnItemClickListener itemClickListener = null;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnRootAdsPagerItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    //*************拖动事件
    private OnPagerTouchListener touchListener;

    public interface OnPagerTouchListener {
        void onTouchStateChanged(boolean isTouching);
    }

    public void setOnRootAdsViewPagerTouchListener(OnPagerTouchListener listener) {
        touchListener = listener;
    }
}
