/*
 * Measures the expandable list against an AT_MOST height so large that the list's measured height
 * covers the heights of all its rows.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class SuperExpandableListView extends ExpandableListView {
	
	public SuperExpandableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	public SuperExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SuperExpandableListView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift by 2 keeps the value within the 30 bits a MeasureSpec leaves for the size,
		// since its top two bits hold the mode.
		int heightSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightSpec);
	}
}
