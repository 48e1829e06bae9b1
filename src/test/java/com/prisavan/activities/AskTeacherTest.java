package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.bean.Account;
import com.prisavan_health.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.BackendServer;

import static org.junit.Assert.assertTrue;

/** J34: ask a teacher — a bought subject's question list, a new question, and it listed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class AskTeacherTest {
    private BackendServer server;
    private Account account;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        account = Backend.login(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void askInBoughtSubjectAndSeeItListed() throws Exception {
        String order = new JSONObject(Backend.post(server, "/order/buycourse", "sessionid", account.getSessionid(),
                "commodityid", "5001")).getString("orderid");
        assertTrue(server.markOrderPaid(order));
        // The main screen is up (it picks the home course), then the class centre opens QuizActivity.
        Backend.show(MainActivity.class, new Intent().putExtra("homeSelectCourse", new Gson().toJson(App.getInstance().homeCourses)));
        QuizActivity quiz = Backend.show(QuizActivity.class, new Intent());
        Backend.waitFor(() -> Screens.find(quiz.getWindow().getDecorView(), "药学专业知识（一）") != null);
        Screens.click(quiz, "药学专业知识（一）");
        Activity list = Backend.next(quiz);
        assertTrue(list instanceof MyQuestionListActivity);
        list.findViewById(R.id.ask_question_tv).performClick();
        Activity ask = Backend.next(list);
        assertTrue(ask instanceof SubmitQuestionsActivity);
        ((EditText) ask.findViewById(R.id.describe_et)).setText("片剂为什么属于固体剂型？");
        ask.findViewById(R.id.submit_btn).performClick();
        Screens.waitTimed(ask::isFinishing); // the success note closes the screen
        Activity again = Backend.show(MyQuestionListActivity.class, list.getIntent());
        Backend.waitFor(() -> Screens.texts(again).contains("片剂为什么属于固体剂型？"));
    }
}
