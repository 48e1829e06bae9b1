package com.prisavan.activities;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.prisavan.Backend;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/** J07: the time-limited offers screen has an "all courses" tab plus one tab for each course of the exam. */
@RunWith(RobolectricTestRunner.class)
public class TimeLimitTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.login(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheExamsCourses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimeLimitActivity.class).putExtra("categoryId", "1414");
        TimeLimitActivity screen = Backend.show(TimeLimitActivity.class, intent);
        ViewPager pager = screen.findViewById(R.id.my_course_vp);
        Backend.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
    }
}
