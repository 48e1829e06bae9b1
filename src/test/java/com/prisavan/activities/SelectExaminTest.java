/*
 * Drives the app in a Robolectric run against a BackendServer. The set-up starts the server,
 * accepts the agreement and logs in. The test then chooses the 中药 exam, opens the 课堂 tab, taps the
 * title and picks 课程 from its popup. It confirms the subjects screen and checks that MainActivity
 * comes back with the chosen course as its default.
 */
package com.prisavan.activities;

import android.app.Activity;

import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A user picks 中药学 on the exam picker, then its class tab's subjects (title -> 课程 -> 确定), and is back on its main screen. */
@RunWith(RobolectricTestRunner.class)
public class SelectExaminTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Started before every test and stopped in tearDown, so each test runs against its own
        // server.
        server = Backend.start();
        Backend.acceptAgreement();
        Backend.login(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void classSubjectsConfirmedOpenTheMainScreen() throws Exception {
        MainActivity main = Backend.chooseExam("中药");
        // The tabs appear only after loading, so the test polls until a view showing 课堂 exists
        // before clicking it.
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "课堂") != null);
        Screens.click(main, "课堂");
        Backend.waitFor(() -> main.findViewById(R.id.title_tv) != null && main.findViewById(R.id.title_tv).isShown());
        Screens.tap(main.findViewById(R.id.title_tv));
        // The title opens a popup window rather than an activity, so its 课程 entry is looked up in
        // the latest popup Robolectric recorded for the application.
        Screens.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "课程");
        Activity subjects = Backend.next(main);
        Backend.waitFor(() -> Screens.find(subjects.getWindow().getDecorView(), "中药学专业知识（一）") != null);
        Screens.click(subjects, "确定");
        Activity home = Backend.next(subjects);
        assertEquals(MainActivity.class, home.getClass());
        Backend.waitFor(() -> Screens.texts(home).contains("直播\n题库\n课堂\n班级\n我的\n"));
        // defaultCourse is a static on MainActivity, so the subject confirmed on the subjects
        // screen is read there rather than from a view.
        assertEquals("中药学专业知识（一）", MainActivity.defaultCourse.getTitle());
    }
}
