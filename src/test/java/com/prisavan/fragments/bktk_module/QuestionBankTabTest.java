package com.prisavan.fragments.bktk_module;

import android.app.Activity;
import android.content.Intent;

import com.prisavan.App;
import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.activities.ExaminationPointExercisesActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.TopicOfThePastYearsActivity;
import com.prisavan.activities.module2.CombinationTestHistory;
import com.prisavan.question.QuestionAct;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The question-bank tabs (tab 19 of template 4, tab 12 of a server bar) open their practice modules and papers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class QuestionBankTabTest {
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
    public void tabOpensChapterPracticeAndPaper() throws Exception {
        MainActivity main = Backend.chooseExam("护士");
        Screens.click(main, "题库");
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
        // the user leaves the paper by its back arrow (practice asks nothing) and the chapters by the back key
        Screens.tap(paper.findViewById(R.id.title_bar_back));
        assertTrue(paper.isFinishing());
        units.onBackPressed();
        assertTrue(units.isFinishing());
        Screens.click(main, "做题记录");
        Activity history = Backend.next(main);
        Screens.click(history, "继续"); // the paper left unfinished, with its accuracy
        Backend.waitFor(() -> Screens.texts(history).contains("第一章 基础护理") && Screens.texts(history).contains("0/1\n") && Screens.texts(history).contains("\n0%\n"));
        Screens.click(history, "0/1"); // an unfinished paper offers to go on with it, and goes on with it
        assertTrue(Screens.dialog().contains("是否导入最近一次的学习记录？"));
        Screens.clickDialog("确定");
        Activity resumed = Backend.next(history);
        Backend.waitFor(() -> Screens.texts(resumed).contains("测量口温的时间为"));
        history.onBackPressed();
        assertTrue(history.isFinishing());
        Screens.click(main, "历年真题");
        Activity papers = Backend.next(main);
        Backend.waitFor(() -> Screens.texts(papers).contains("2023年护士资格专业实务真题"));
    }

    @Test
    public void courseTabListsModulesAndPastPapers() throws Exception {
        MainActivity main = Backend.chooseExam("中药");
        Screens.click(main, "题库");
        Backend.waitFor(() -> Screens.texts(main).contains("历年真题\n") && Screens.texts(main).contains("我的笔记\n"));
        Screens.clickIn(main.getWindow().getDecorView(), "历年真题", R.id.mycourse_icon_rl);
        Activity papers = Backend.next(main);
        assertTrue(papers instanceof TopicOfThePastYearsActivity);
        Backend.waitFor(() -> Screens.texts(papers).contains("2023年中药学专业知识（一）真题"));
        assertFalse(Screens.texts(papers).contains("第一章 解表药"));
    }

    @Test
    public void smartPaperHistoryKeepsOneRowEachOnReturn() throws Exception {
        String session = App.loadAccount(RuntimeEnvironment.getApplication()).getSessionid();
        for (int i = 0; i <= 20; i++) { // 21 smart papers: two full pages and one more
            Backend.post(server, "/study/loadIntelnewpaper", "sessionid", session, "courseId", "301", "unitid", "7201",
                    "questionNum", "1", "title", "组卷" + i, "type", "31");
        }
        ActivityController<CombinationTestHistory> open = Robolectric.buildActivity(CombinationTestHistory.class,
                new Intent().putExtra("courseId", "301")).setup();
        CombinationTestHistory history = open.get();
        Backend.waitFor(() -> Screens.texts(history).contains("组卷11\n"));
        history.onLoadMore(); // the user pulls up for the second page, a full one: more may be loaded after it
        Backend.waitFor(() -> ((List<?>) Backend.field(history, "testPapers")).size() == 20);
        assertTrue((Boolean) Backend.field(history.findViewById(R.id.test_history), "enablePullLoad"));
        open.pause().stop().restart().start().resume(); // the user leaves the list and comes back
        // the list is asked for afresh from its first page, not the second page appended again
        Backend.waitFor(() -> ((List<?>) Backend.field(history, "testPapers")).size() != 20);
        assertEquals(10, ((List<?>) Backend.field(history, "testPapers")).size());
    }
}
