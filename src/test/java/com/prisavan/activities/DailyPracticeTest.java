package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.question.QuestionAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J30: daily practice — the home's 每日一练 lists the days, a day's paper opens in QuestionAct. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class DailyPracticeTest {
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

    private static String day(int offset) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    @Test
    public void homeOpensTodaysPaper() throws Exception {
        MainActivity main = Backend.show(MainActivity.class, new Intent()
                .putExtra("homeSelectCourse", new Gson().toJson(App.getInstance().homeCourses)));
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "每日一练") != null);
        Screens.click(main, "每日一练");
        Activity list = Backend.next(main);
        assertTrue(list instanceof DailyPracticeActivity);
        String today = day(0) + "药学专业知识（一）";
        Backend.waitFor(() -> Screens.find(list.getWindow().getDecorView(), today) != null);
        Screens.click(list, today);
        Activity paper = Backend.next(list);
        assertTrue(paper instanceof QuestionAct);
        Backend.waitFor(() -> Screens.texts(paper).contains("下列属于药物的是"));
    }
}
