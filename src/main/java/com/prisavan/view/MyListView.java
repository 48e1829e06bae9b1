/*
 * List view that measures to the full height of its rows while autoHeight holds and uses the
 * parent's height spec once that flag is cleared. It also reports the start and end of each press
 * to an optional DownListener before normal touch handling runs.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class MyListView extends ListView {
	// 为true时按全部内容高度测量，空视图可见后改为正常测量
	private boolean autoHeight = true;

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public View getEmptyView() {
		// An empty view must be set before this is called, because the result of
		// super.getEmptyView() is used without a null check. autoHeight changes only here, as a
		// side effect of reading the empty view, and nothing sets it back to true.
		if (super.getEmptyView().getVisibility() == View.VISIBLE) {
			autoHeight = false;
		}
		return super.getEmptyView();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a size that fits the MeasureSpec size bits lets the list grow to the total
		// height of its rows.
		heightMeasureSpec = autoHeight ? MeasureSpec.makeMeasureSpec(
		        Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST) : heightMeasureSpec;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public interface DownListener {
		void onPressChanged(boolean isDown);
	}

	private DownListener downListener;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (downListener != null) {
			// DOWN reports true; UP and CANCEL both report false, so the press always ends.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downListener.onPressChanged(true);
			} else if (event.getAction() == MotionEvent.ACTION_UP
			        || event.getAction() == MotionEvent.ACTION_CANCEL) {
				downListener.onPressChanged(false);
			}

		}
		// The listener call does not consume the event; super still handles scrolling and item
		// clicks.
		return super.onTouchEvent(event);
	}

	/**
	 * Only one listener is held, so a new one replaces the old, and null stops the callbacks.
	 */
	public void setDownListener(DownListener downListener) {
		this.downListener = downListener;

	}

}
