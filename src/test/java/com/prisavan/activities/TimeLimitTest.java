/*
 * Checks the home page's course entries against the test server. 更多课程 switches MainActivity to the
 * course shop tab that hosts FeaturedCourseOneFragment. 限免课 opens TimeLimitActivity with three
 * pages, and 免费领课 opens FreeCollarActivity, whose pages load their free goods when shown. Each
 * test logs in on a fresh BackendServer. tearDown also resets App.lastTabIndex.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.prisavan.App;
import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.fragments.module.FeaturedCourseOneFragment;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page leads to the course shop tab, the time-limited offers and the free courses of the exam. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class TimeLimitTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.login(server);
    }

    @After
    public void tearDown() {
        // App.lastTabIndex is static, so it is set back to -1 here rather than left for the next
        // test's MainActivity.
        App.lastTabIndex = -1;
        server.stop();
    }

    /**
     * Shows MainActivity and waits for 免费领课, which marks that the home page's entries have arrived
     * before any test clicks them.
     */
    private MainActivity home() throws Exception {
        MainActivity main = Backend.show(MainActivity.class, new Intent());
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "免费领课") != null);
        return main;
    }

    /** The shop tab shows each goods' title as sent (视频+题库) at the price it is sold for. */
    @Test
    public void moreCoursesOpensTheShopTab() throws Exception {
        MainActivity main = home();
        Screens.click(main, "更多课程");
        // The texts join each goods' lines: the title arrives with its 视频+题库 suffix, then 12人开通,
        // then the price as ￥299.00.
        Backend.waitFor(() -> Screens.texts(main).contains("药学专业知识（一）精讲班 视频+题库\n12人开通\n￥299.00\n"));
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FeaturedCourseOneFragment));
    }

    /** Back on 练习, 更多课程 shows the shop's goods again. */
    @Test
    public void shopTabShowsGoodsAgain() throws Exception {
        MainActivity main = home();
        Screens.click(main, "更多课程");
        Backend.waitFor(() -> Screens.texts(main).contains("药学专业知识（一）精讲班 视频+题库\n"));
        // Leaving for 练习 and coming back checks that the shop tab shows its goods again when it is
        // re-entered, not only on its first visit.
        Screens.click(main, "练习");
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "更多课程") != null);
        Screens.click(main, "更多课程");
        Backend.waitFor(() -> Screens.texts(main).contains("药学专业知识（一）精讲班 视频+题库\n"));
    }

    @Test
    public void limitedOffersListTheExamsActivityGoods() throws Exception {
        MainActivity main = home();
        Screens.click(main, "限免课");
        Activity screen = Backend.next(main);
        assertTrue(screen instanceof TimeLimitActivity);
        ViewPager pager = screen.findViewById(R.id.my_course_vp);
        // Three pages are expected. The 法规 goods line with its 0.00 price shows that the data
        // arrived, not just that the adapter was set.
        Backend.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3
                && Screens.texts(screen).contains("药事管理与法规 限免体验课\n0.00\n"));
        assertFalse(Screens.texts(screen).contains("刷新")); // the goods came: no page offers a refresh
        // clickIn clicks the limit_pannel view of the item titled 药学专业知识（一）限免体验课, and the details
        // screen must receive that goods' id, 5004.
        Screens.clickIn(screen.getWindow().getDecorView(), "药学专业知识（一）限免体验课", R.id.limit_pannel);
        Activity details = Backend.next(screen);
        assertTrue(details instanceof CommodityDetailsActivity);
        assertEquals("5004", details.getIntent().getStringExtra("id"));
    }

    /** 免费领课: a page a subject, each loading that subject's free-course goods when shown. */
    @Test
    public void freeCoursesOfEachSubject() throws Exception {
        MainActivity main = home();
        Screens.click(main, "免费领课");
        Activity screen = Backend.next(main);
        assertTrue(screen instanceof FreeCollarActivity);
        // The first page's goods show once loaded; its 领取 button is then tapped.
        Backend.waitFor(() -> Screens.texts(screen).contains("药学专业知识（一）限免体验课\n"));
        Screens.clickIn(screen.getWindow().getDecorView(), "药学专业知识（一）限免体验课", R.id.is_receive_iv); // 领取: the QR popup shows
        Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        ((ViewPager) screen.findViewById(R.id.free_collar_pager)).setCurrentItem(1); // a swipe to 法规
        // The second page's goods are expected only after it becomes current, which is how loading
        // on show is checked.
        Backend.waitFor(() -> Screens.texts(screen).contains("药事管理与法规 限免体验课\n"));
    }
}
