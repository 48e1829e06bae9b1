/*
 * Sizes a view from the system status_bar_height dimension, read from the android package, in one
 * of two ways chosen by the mode attribute. In mode 0 the measured height is exactly the status
 * bar height and children are not measured. In mode 1 that height becomes top padding and normal
 * LinearLayout measuring applies. Below KitKat the height is 0.
 */
package com.prisavan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.prisavan.Styleables;
import com.prisavan_health.R;

public class StatusBarHeightView extends LinearLayout {

	public StatusBarHeightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
	}

	public StatusBarHeightView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyAttributes(attrs);
	}

	public StatusBarHeightView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr);
		applyAttributes(attrs);
	}

	private int statusBarHeight;
	private int mode = 0;// 0 <==> view height is the status bar height,1 <==> padding top using status bar height

	private void applyAttributes(AttributeSet attrs) {
		// getIdentifier returns 0 when the dimension is absent; statusBarHeight then keeps its
		// default of 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (resourceId > 0) {
				statusBarHeight = getResources().getDimensionPixelSize(resourceId);
			}
		} else {
			statusBarHeight = 0;
		}

		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, Styleables.StatusBarHeightView);
			// The mode defaults to 0 when unset.
			mode = a.getInt(R.styleable.StatusBarHeightView_sbh_a_mode, 0);
			a.recycle();
		}
		// Any mode other than 1 leaves the padding as it is.
		if (mode == 1) {
			setPadding(0, statusBarHeight, 0, 0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Mode 0 ignores the height spec and fixes the height. Any other mode, including 1, falls
		// through to LinearLayout measuring.
		if (mode == 0) {
			setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), statusBarHeight);

		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
