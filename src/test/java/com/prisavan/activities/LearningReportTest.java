package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.activities.module2.LearningReportBKQuetionActivity;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The learning report lists the subjects; a subject's report sorts its knowledge points by mastery. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class LearningReportTest {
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
    public void subjectReportShowsMastery() throws Exception {
        MainActivity main = WrongQuestionsTest.practise();
        Screens.tap(main.findViewById(R.id.learing_report_tv));
        Activity list = Backend.next(main);
        Backend.waitFor(() -> Screens.find(list.getWindow().getDecorView(), "药学专业知识（一）") != null);
        Screens.click(list, "药学专业知识（一）");
        Activity details = Backend.next(list);
        assertTrue(details instanceof DetailsOfTheReportActivity);
        // 药物剂型 answered right: mastered; 药物的定义 wrong and 药物与受体 not done: not mastered.
        Backend.waitFor(() -> Screens.texts(details).contains("已掌握(1)"));
        assertTrue(Screens.texts(details).contains("未掌握(2)"));
        assertTrue(Screens.texts(details).contains("50\n")); // estimated score: 1 of 2 answered right
        Screens.tap(details.findViewById(R.id.weak_ll)); // 薄弱: none, so the word stands in for the list
        assertTrue(Screens.texts(details).contains("暂无内容~") && !details.findViewById(R.id.report_fl).isShown());
        // Turning the phone rebuilds the screen and the list it shows.
        details.recreate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void questionBankReportListsTheExamsSubjects() throws Exception {
        // the report's subject list asks for the exam's courses by their ids
        Activity list = Backend.show(LearningReportBKQuetionActivity.class, new Intent());
        Backend.waitFor(() -> Screens.find(list.getWindow().getDecorView(), "药学专业知识（一）") != null
                && Screens.find(list.getWindow().getDecorView(), "药事管理与法规") != null);
    }
}
