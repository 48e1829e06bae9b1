/*
 * Drives the daily-practice screens under Robolectric against a local BackendServer. Before each
 * test the server is started, the agreement is accepted and the user is logged in; the server is
 * stopped afterwards. One test goes from MainActivity's 每日一练 to DailyPracticeActivity, finds
 * today's paper by a title built from the date, and waits for its first question in QuestionAct.
 * The other has 5001 bought and paid, then follows the 班级 tab of exam 中药 through DailyPracticeAct
 * to a handout saved on disk. Every tap waits first for the text it needs, because each screen
 * fills in from the server after it opens.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.question.QuestionAct;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Daily practice: the home's 每日一练 lists the days and a day's paper opens in QuestionAct; the class tab's shows its handout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class DailyPracticeTest {
    /**
     * A fresh server for each test: setUp starts it and tearDown stops it.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.acceptAgreement();
        Backend.login(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Adds offset whole days to the current time and formats the result as yyyyMMdd in the default
     * time zone. offset * 86400000L is computed as a long, so even large offsets cannot overflow
     * an int. day(0) gives today's date, which begins the paper's title as the list shows it.
     */
    private static String day(int offset) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    @Test
    public void homeOpensTodaysPaper() throws Exception {
        // homeSelectCourse carries the app's homeCourses as JSON, so the home opens with those
        // courses already chosen.
        MainActivity main = Backend.show(MainActivity.class, new Intent()
                .putExtra("homeSelectCourse", new Gson().toJson(App.getInstance().homeCourses)));
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "每日一练") != null);
        Screens.click(main, "每日一练");
        Activity list = Backend.next(main);
        assertTrue(list instanceof DailyPracticeActivity);
        // The list names each paper by its date followed directly by the subject, so today's paper
        // is looked up by that joined string.
        String today = day(0) + "药学专业知识（一）";
        Backend.waitFor(() -> Screens.find(list.getWindow().getDecorView(), today) != null);
        Screens.click(list, today);
        Activity paper = Backend.next(list);
        assertTrue(paper instanceof QuestionAct);
        Backend.waitFor(() -> Screens.texts(paper).contains("下列属于药物的是"));
    }

    /** The class tab's 每日一练 shows the day's paper with its PDF handout, which opens as a PDF. */
    @Test
    public void classDailyPracticeOpensTheDaysHandout() throws Exception {
        // 5001 is bought and marked paid on the server before the exam is chosen, so the class tab
        // loads with it owned.
        Backend.buyPaid(server, "5001");
        MainActivity main = Backend.chooseExam("中药");
        Screens.click(main, "班级");
        // 0道题 appears once the class page has loaded its counts; the 每日一练 entry is tapped only
        // after that.
        Backend.waitFor(() -> Screens.texts(main).contains("0道题"));
        Screens.tap(main.findViewById(R.id.linear_a_daily_practice)); // 每日一练
        Activity day = Backend.next(main);
        assertTrue(day instanceof DailyPracticeAct);
        // The count line and the visible PDF layout are awaited together, because the handout's
        // link lives inside that layout.
        Backend.waitFor(() -> Screens.texts(day).contains("今日习题：共2道/已完成0道")
                && day.findViewById(R.id.pdfView_layout).getVisibility() == View.VISIBLE);
        Screens.tap(day.findViewById(R.id.textview_today_pdf));
        Activity handout = Backend.next(day);
        assertTrue(handout instanceof DailyPracticePDFActivity);
        // The handout is expected under ytks/pdf in the app's external files directory.
        File dir = new File(handout.getExternalFilesDir(""), "ytks/pdf");
        // Waits until exactly one file is there and it holds more than 4 bytes, so the 4-byte
        // header read below is complete.
        Screens.waitTimed(() -> dir.listFiles() != null && dir.listFiles().length == 1 && dir.listFiles()[0].length() > 4);
        // ISO-8859-1 maps each byte to one char, so the file's first bytes compare unchanged with
        // %PDF, the signature that begins every PDF file.
        assertTrue(new String(Files.readAllBytes(dir.listFiles()[0].toPath()), "ISO-8859-1").startsWith("%PDF"));
        assertEquals(View.VISIBLE, handout.findViewById(R.id.id_pdf).getVisibility());
    }
}
