package com.prisavan.view.xlist;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Refresh / load-more callbacks of the pull list the paged screens use. */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

    private XListView list;
    private int refreshes;
    private int loads;

    @Before
    public void setUp() {
        list = new XListView(RuntimeEnvironment.getApplication());
        list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b")));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
    }

    private void pullDown(float distance) {
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 10; i++) {
            list.onTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, 100, 100 + distance * i / 10, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 100 + distance, 0));
    }

    private View footer() {
        return list.getChildAt(list.getChildCount() - 1);
    }

    @Test
    public void pullPastTheHeaderRefreshesOnceUntilStopped() {
        pullDown(60);
        assertEquals("a short pull only opens the header", 0, refreshes);
        pullDown(400);
        pullDown(400);
        assertEquals(1, refreshes);
        list.stopRefresh();
        pullDown(400);
        assertEquals(2, refreshes);
    }

    @Test
    public void footerLoadsMoreOnlyWhileEnabledAndNotLoading() {
        list.performItemClick(footer(), list.getCount() - 1, 0);
        footer().performClick();
        assertEquals("load-more is off until a screen enables it", 0, loads);
        list.setPullLoadEnable(true);
        footer().performClick();
        footer().performClick();
        assertEquals(1, loads);
        list.stopLoadMore();
        footer().performClick();
        assertEquals(2, loads);
        list.setPullLoadEnable(false);
        list.stopLoadMore();
        footer().performClick();
        assertEquals(2, loads);
    }
}
