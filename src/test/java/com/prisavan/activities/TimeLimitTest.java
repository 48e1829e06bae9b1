package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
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
import org.robolectric.annotation.Config;

import server.BackendServer;

import static org.junit.Assert.assertTrue;

/** J07: the home page leads to the course shop tab and to the time-limited offers of the exam. */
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
        App.lastTabIndex = -1;
        server.stop();
    }

    private MainActivity home() throws Exception {
        MainActivity main = Backend.show(MainActivity.class, new Intent()
                .putExtra("homeSelectCourse", new Gson().toJson(App.getInstance().homeCourses)));
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "限免课") != null);
        return main;
    }

    @Test
    public void moreCoursesOpensTheShopTab() throws Exception {
        MainActivity main = home();
        Screens.click(main, "更多课程");
        Backend.waitFor(() -> Screens.texts(main).contains("12人开通\n"));
        assertTrue(Screens.texts(main).contains("专业知识一\n法规\n"));
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FeaturedCourseOneFragment));
    }

    @Test
    public void limitedOffersIconShowsTheExamsCourses() throws Exception {
        MainActivity main = home();
        Screens.click(main, "限免课");
        Activity screen = Backend.next(main);
        assertTrue(screen instanceof TimeLimitActivity);
        ViewPager pager = screen.findViewById(R.id.my_course_vp);
        Backend.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertTrue(Screens.texts(screen).contains("全部课程\n"));
    }
}
