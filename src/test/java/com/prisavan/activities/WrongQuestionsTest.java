package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;

import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.bean.Account;
import com.prisavan.question.QuestionAct;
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

/** J32: wrong questions — the course's wrong count, its chapters, and a review paper of only those questions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class WrongQuestionsTest {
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

    /** Practises chapter 7001 as QuestionAct does: 80001 right, 80002 wrong. */
    static void practise(BackendServer server, Account account) throws Exception {
        String sid = account.getSessionid();
        String paper = new JSONObject(Backend.post(server, "/study/loadnewpaper", "sessionid", sid, "uid", account.getUid(),
                "courseid", "201", "unitid", "7001", "type", "31")).getString("paperid");
        Backend.post(server, "/study/saveanswerinfo", "sessionid", sid, "uid", account.getUid(), "paperid", paper,
                "qid", "80001", "useranswer", "80001_1");
        Backend.post(server, "/study/saveanswerinfo", "sessionid", sid, "uid", account.getUid(), "paperid", paper,
                "qid", "80002", "useranswer", "80002_1");
    }

    @Test
    public void wrongQuestionReviewHoldsOnlyTheWrongOnes() throws Exception {
        practise(server, account);
        WrongTopicsAndCollectionActivity wrong = Backend.show(WrongTopicsAndCollectionActivity.class,
                new Intent().putExtra("isWrong", true));
        Backend.waitFor(() -> Screens.find(wrong.getWindow().getDecorView(), "药学专业知识（一）") != null);
        Screens.clickIn(wrong.getWindow().getDecorView(), "药学专业知识（一）", R.id.item_container);
        Activity units = Backend.next(wrong);
        Backend.waitFor(() -> Screens.texts(units).contains("共1题"));
        Screens.click(units, "第一章 药物与药学专业知识");
        Activity paper = Backend.next(units);
        assertTrue(paper instanceof QuestionAct);
        Backend.waitFor(() -> Screens.texts(paper).contains("片剂属于哪类剂型"));
        assertTrue(!Screens.texts(paper).contains("下列属于药物的是"));
    }
}
