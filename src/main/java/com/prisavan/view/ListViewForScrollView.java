package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that measures to show all its items, for placing inside a ScrollView where it would
 * otherwise show about one row.
 */
public class ListViewForScrollView extends ListView {


    public ListViewForScrollView(Context context)
    {
        super(context);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Measure with the largest AT_MOST height so all items are laid out inside a scrolling parent
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    public ListViewForScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ListViewForScrollView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
}
