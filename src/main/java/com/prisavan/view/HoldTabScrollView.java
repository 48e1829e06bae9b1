/*
 * Extends ScrollView to forward every scroll position change to one listener and to drive an extra
 * Scroller frame by frame in computeScroll.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.Scroller;

public class HoldTabScrollView extends ScrollView {

    private Scroller scroller;
    private OnScrollChangeListener scrollListener;


    public interface OnScrollChangeListener {

        public void onScrollChange(int l, int t, int oldl, int oldt);
    }

    public HoldTabScrollView(Context context) {
        this(context, null);
        scroller = new Scroller(context);
    }

    public HoldTabScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        scroller = new Scroller(context);
    }

    /**
     * Every constructor chains to this one, so each instance has a Scroller before any scroll
     * callback.
     */
    public HoldTabScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
    }

    @Override
    public void computeScroll() {
        //先判断scroller滚动是否完成
        if (scroller.computeScrollOffset()) {

            //这里调用View的scrollTo()完成实际的滚动
            scrollTo(scroller.getCurrX(), scroller.getCurrY());

            //必须调用该方法，否则不一定能看到滚动效果
            postInvalidate();
        }
        // Called after the Scroller step so ScrollView's own fling animation keeps running.
        super.computeScroll();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Forwards only after super has applied the change; new and old positions are passed
        // through unchanged.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChange(l, t, oldl, oldt);
        }
    }

    /**
     * Holds a single listener; a later call replaces it and null stops forwarding.
     */
    public void setOnObservableScrollViewScrollChanged(OnScrollChangeListener listener) {
        this.scrollListener = listener;
    }

}
