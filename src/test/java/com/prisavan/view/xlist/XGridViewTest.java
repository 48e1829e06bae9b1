package com.prisavan.view.xlist;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Pull gestures of the pull lists: one callback per gesture until the screen stops it. */
@RunWith(RobolectricTestRunner.class)
public class XGridViewTest {

    private XGridView grid;
    private int refreshes;
    private int loads;

    @Before
    public void setUp() {
        grid = new XGridView(RuntimeEnvironment.getApplication());
        grid.setAdapter(new ArrayAdapter<>(grid.getContext(), android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b", "c")));
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        grid.setXListViewListener(new XGridView.XGridViewListener() {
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

    private void pull(float fromY, float toY) {
        grid.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        grid.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        grid.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullDownRefreshesOnceUntilStopped() {
        pull(100, 140);
        assertEquals("a short pull does nothing", 0, refreshes);
        pull(100, 400);
        pull(100, 400);
        assertEquals(1, refreshes);
        grid.stopRefresh();
        pull(100, 400);
        assertEquals(2, refreshes);
        grid.setPullRefreshEnable(false);
        grid.stopRefresh();
        pull(100, 400);
        assertEquals(2, refreshes);
    }

    @Test
    public void pullUpLoadsMoreOnlyWhenEnabled() {
        pull(600, 100);
        assertEquals("load-more is off by default", 0, loads);
        grid.setPullLoadEnable(true);
        pull(600, 100);
        pull(600, 100);
        assertEquals(1, loads);
        grid.stopLoadMore();
        pull(600, 100);
        assertEquals(2, loads);
    }
}
