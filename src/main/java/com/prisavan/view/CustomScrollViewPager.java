/*
 * ViewPager whose height follows one registered page: pages are stored by position through
 * putPageView, and onMeasure measures the page at measurePosition with unbounded height, then
 * gives the pager exactly that height. applyMeasurePosition picks that page and writes the last
 * measured height into the pager's LinearLayout params. Touch paging can be switched off with
 * setScrollble.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class CustomScrollViewPager extends ViewPager {

    private HashMap<Integer,View> pageViews;//各位置对应的页面视图
    private boolean scrollable;//是否可滑动
    /**
     * Height from the last successful page measure; kept when no page is found, so the pager keeps
     * its old height.
     */
    private int measuredHeight = 0;//当前页面高度
    private int measurePosition;

    public CustomScrollViewPager(Context context) {
        super(context);
        this.pageViews = new LinkedHashMap<Integer, View>();
        scrollable = true;
    }

    public CustomScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pageViews = new LinkedHashMap<Integer, View>();
        scrollable = true;
    }

    public void putPageView(View view,int position){
        pageViews.put(Integer.valueOf(position),view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A size check, not a key check: with sparse keys get can return null, and that pass skips the page.
        View view = pageViews.size() > measurePosition ? pageViews.get(Integer.valueOf(measurePosition)) : null;
        if (view != null) {
            // UNSPECIFIED height lets the page report its full content height.
            view.measure(widthMeasureSpec,MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
            measuredHeight = view.getMeasuredHeight();
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measuredHeight,MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollable){
            // Consumes touches without paging while disabled.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollable){
            // Returning false leaves touches to the child pages.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setScrollble(boolean isScroll){
        scrollable = isScroll;
    }

    public void applyMeasurePosition(int position) {
        measurePosition = position;
        if (pageViews.size() > position) {
            // The cast requires the parent to give LinearLayout params.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)getLayoutParams();
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, measuredHeight);
            }else {
                // Uses measuredHeight from the previous measure pass; the new page's height
                // applies after the layout pass setLayoutParams requests.
                lp.height = measuredHeight;
            }
            setLayoutParams(lp);
        }
    }
}
