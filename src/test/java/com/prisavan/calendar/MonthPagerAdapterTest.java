/*
 * Checks that the month pager adapter adds a page view to the container when a position is
 * instantiated, tracks it by position among its active views, drops it from both on destroy, and
 * hands the same view back for a later position.
 */
package com.prisavan.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MonthPagerAdapterTest {

    @Test
    public void pagesAreAttachedTrackedAndRecycled() {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        MonthPagerAdapter adapter = new MonthPagerAdapter(24);
        adapter.setDisplayConfig(null, new int[]{2024, 11}, true, false, true, false, true, 14,
                0xff0000ff, 0xffff0000, 0xffff8800, 0xff000000, 0xff888888, 0xffffffff);
        assertEquals(24, adapter.getCount());

        Object first = adapter.instantiateItem(container, 0);
        // The object returned is the page view itself, so the cast to MonthView holds and
        // isViewFromObject matches it against itself.
        assertTrue(adapter.isViewFromObject((MonthView) first, first));
        assertEquals(1, container.getChildCount());
        assertSame(first, adapter.getActiveViews().get(0));

        adapter.destroyItem(container, 0, first);
        assertEquals(0, container.getChildCount());
        // Destroying removes position 0 from the active views as well as from the container.
        assertEquals(0, adapter.getActiveViews().size());

        // the destroyed page is reused for the next one
        assertSame(first, adapter.instantiateItem(container, 3));
        // The reused view is now tracked under its new position, 3.
        assertSame(first, adapter.getActiveViews().get(3));
    }
}
