/*
 * Keeps a parent view from taking horizontal swipes away from this pager, while still letting it
 * take mostly vertical drags. On ACTION_DOWN the parent is told not to intercept. On each
 * ACTION_MOVE, the change in raw screen position since the previous move decides again. Every
 * event then continues to the normal ViewPager dispatch.
 */
package com.prisavan.tools.ViewPagerAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 切换布局容器
 */
public class MyViewPager extends ViewPager {

    int lastX = -1;
    int lastY = -1;

    public MyViewPager(Context context) {
        this(context,null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int deltaX = x - lastX;
                int deltaY = y - lastY;
                // Ties count as horizontal: a move of 5 px across and 5 px down keeps the parent
                // out.
                if (Math.abs(deltaX) + 0 >= Math.abs(deltaY) + 0) {
                    getParent()
                            .requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent()
                            .requestDisallowInterceptTouchEvent(false);
                }
                // lastX and lastY change only on moves, so each delta is measured from the
                // previous move event.
                lastX = x;
                lastY = y;
                break;
            }
            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    public MyViewPager(Context context , AttributeSet attributeSet){
        super(context,attributeSet);
    }


}
