/*
 * Adds no behaviour of its own: each constructor only passes its arguments to the matching
 * LinearLayout constructor, so it measures, lays out and draws exactly like LinearLayout.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {
    public MyLinearLayout(Context context) {
        super(context);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
