/*
 * ScrollView that stops intercepting a gesture once its summed horizontal movement exceeds its
 * summed vertical movement, leaving horizontal swipes to its children. The sums and the last touch
 * position reset on each ACTION_DOWN and grow on each move this view sees while intercepting. Each
 * scroll change is also forwarded to up to two optional listeners.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

	/**
	 * Sums of absolute movement since the last ACTION_DOWN, so back-and-forth motion adds up
	 * rather than cancelling out.
	 */
	private float totalDy, totalDx;

	private float lastX;
	private float lastY;

	public MyScrollView(Context context) {
		super(context);
	}

	public ScrollYListener getOnScrollChangeListener() {
		return scrollChangeListener;
	}

	/**
	 * 这里是滚动监听器
	 * 
	 */
	private ScrollYListener scrollChangeListener;

	// 对应方法
	public void setOnScrollChangeListener(ScrollYListener v) {
		this.scrollChangeListener = v;
	}

	/**
	 * 横向滑动距离大于竖向时不拦截事件
	 * 
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			totalDy = totalDx = 0;
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float curX = event.getX();
			float curY = event.getY();

			totalDx += Math.abs(curX - lastX);
			totalDy += Math.abs(curY - lastY);

			lastX = curX;
			lastY = curY;

			// Example: moves of (10, 3) then (4, 8) give totalDx 14 and totalDy 11, so the child
			// keeps the gesture; the test repeats on every move, so a later vertical majority lets
			// super decide again.
			if (totalDx > totalDy) {
				return false;
			}
		}

		// DOWN and vertically dominated moves go to ScrollView, which decides whether to start
		// scrolling.
		return super.onInterceptTouchEvent(event);
	}

	/**
	 * 把纵向滚动位置和滚动变化回调给监听器
	 */
	@Override
	protected void onScrollChanged(int l, int y, int oldl, int oldt) {
		super.onScrollChanged(l, y, oldl, oldt);

		// ScrollYListener gets only the new vertical offset, while ScrollViewListener gets the
		// view with old and new offsets; either may be null, and both are called when both are
		// set.
		if (scrollChangeListener != null) {
			scrollChangeListener.onVerticalScroll(y);
		}

		if (scrollViewListener != null) {
			scrollViewListener.onScrolled(this, l, y, oldl, oldt);
		}
	}

	private ScrollViewListener scrollViewListener = null;

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	/**
	 * 纵向滚动位置监听
	 * 
	 */
	public interface ScrollYListener {
		public void onVerticalScroll(int scrollY);

	}

	public interface ScrollViewListener {
		void onScrolled(MyScrollView scrollView, int x, int y, int oldx,
		        int oldy);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
