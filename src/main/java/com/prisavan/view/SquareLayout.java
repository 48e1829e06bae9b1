/*
 * Measures with the width and height the parent offers, then remeasures itself and its children
 * with that width as an exact size in both directions, so the height follows the width.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

	public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));

		// getDefaultSize with a minimum of 0 returns the spec size for AT_MOST and EXACTLY. A 300
		// px wide slot therefore yields 300 x 300.
		int childWidthSize = getMeasuredWidth();
		getMeasuredHeight();

		// 高度和宽度一样
		heightMeasureSpec = widthMeasureSpec = MeasureSpec.makeMeasureSpec(
				childWidthSize, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}
	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SquareLayout(Context context) {
		super(context);
	}

	
}
