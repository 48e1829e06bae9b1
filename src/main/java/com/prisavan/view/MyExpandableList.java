/*
 * Expandable list that ignores the height limit from its parent and measures with AT_MOST and a
 * very large size, so it reports the full height of every visible group and child row rather than
 * scrolling within a smaller box.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class MyExpandableList extends ExpandableListView {
    public MyExpandableList(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting Integer.MAX_VALUE right by two keeps the size within the bits a MeasureSpec
        // reserves for size, because the top two bits hold the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public MyExpandableList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyExpandableList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
