package com.prisavan.fragments.bktk_module;

import android.app.Activity;
import android.content.Intent;

import com.prisavan.App;
import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.activities.ExaminationPointExercisesActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.question.QuestionAct;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.BackendServer;

import static org.junit.Assert.assertTrue;

/** J29: the question-bank tab (template 4, tab 19) opens chapter practice and a chapter's paper. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class QuestionBankTabTest {
    private BackendServer server;
    private String homeCourses;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.login(server);
        // The user studies exam 1500 (nurses), whose template shows the 题库 tab.
        homeCourses = Backend.post(server, "/exam/findCourceByExamId", "examId", "1500");
        new CipherSharedPreferences(RuntimeEnvironment.getApplication(), null, 0).edit().putString("App_category", homeCourses).apply();
        App.getInstance().homeCourses = null; // a cold start restores it from App_category

    }

    @After
    public void tearDown() {
        App.currentCategory = null;
        server.stop();
    }

    @Test
    public void tabOpensChapterPracticeAndPaper() throws Exception {
        MainActivity main = Backend.show(MainActivity.class, new Intent()
                .putExtra("homeSelectCourse", homeCourses).putExtra("showtag", 19));
        Backend.waitFor(() -> Screens.texts(main).contains("专业实务\n") && Screens.texts(main).contains("章节练习\n"));
        assertTrue(Screens.texts(main).contains("做题总数0道"));
        Screens.click(main, "章节练习");
        Activity units = Backend.next(main);
        assertTrue(units instanceof ExaminationPointExercisesActivity);
        Backend.waitFor(() -> Screens.find(units.getWindow().getDecorView(), "第一章 基础护理") != null);
        Screens.clickIn(units.getWindow().getDecorView(), "第一章 基础护理", R.id.id_view_left);
        Activity paper = Backend.next(units);
        assertTrue(paper instanceof QuestionAct);
        Backend.waitFor(() -> Screens.texts(paper).contains("测量口温的时间为"));
    }
}
