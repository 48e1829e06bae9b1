/*
 * ViewPager that reports a tap on the current page to an optional ItemClickListener and keeps
 * normal paging. A gesture counts as a tap when its end lies within 5 pixels of its ACTION_DOWN
 * point on both axes and it lasts at most 1000 ms.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 点击时回调当前页的ViewPager
 * 
 */

public class PopUpsViewPager extends ViewPager {

	public PopUpsViewPager(Context context) {
		super(context);
	}

	public PopUpsViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean clicked = false;

	public interface ItemClickListener {
		void onItemClick(int currentItem);
	}

	private ItemClickListener itemClickListener = null;

	public void setOnPopUpsPagerItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	private float downX;
	private float downY;
	private long downTime;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float moveX = ev.getX() - downX;
			float moveY = ev.getY() - downY;
			float currentTime = System.currentTimeMillis() - downTime;
			// Example: down at (100, 200) and up at (103, 198) after 300 ms is a tap; a 6-pixel
			// drift or 1001 ms is not. CANCEL is tested the same way as UP.
			clicked = (Math.abs(moveY) <= 5 && Math.abs(moveX) <= 5 && currentTime <= 1000);
			if (clicked && itemClickListener != null) {
				itemClickListener.onItemClick(getCurrentItem());
			}
			break;
		default:
			break;
		}
		// Every event is passed on, so a tap still reaches ViewPager and paging keeps working.
		return super.onTouchEvent(ev);
	}

}
