/*
 * Practises chapter 1 of the 执业药师 exam with one wrong and one right answer. It then checks that
 * 错题收藏 counts one wrong question and opens a review paper holding only that one. A second test
 * writes a note from a report's analysis screen and finds it under its unit in 我的笔记. The static
 * helpers are shared: chapterOne reaches a chapter's paper from any screen listing 章节练习, and
 * practise uses it and returns to 我的. Each test gets its own logged-in BackendServer.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;

import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.question.QuestionAct;
import com.prisavan.question.ReportActNew;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import server.BackendServer;

import static org.junit.Assert.assertTrue;

/** Wrong questions (the course's wrong count, its chapters, a review paper of only those questions) and notes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class WrongQuestionsTest {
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

    /** Opens chapter 1 of the 章节练习 shown on main (exam 执业药师's home or a class's 练习做题); returns its paper, once shown. */
    public static Activity chapterOne(Activity main) throws Exception {
        // main is typed as Activity, not MainActivity, so any screen that shows 章节练习 will do.
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "章节练习") != null);
        Screens.click(main, "章节练习");
        Activity chapters = Backend.next(main);
        Backend.waitFor(() -> Screens.find(chapters.getWindow().getDecorView(), "第一章 药物与药学专业知识") != null);
        // The chapter row is opened through its id_view_left child, found beside the chapter
        // title.
        Screens.clickIn(chapters.getWindow().getDecorView(), "第一章 药物与药学专业知识", R.id.id_view_left);
        Activity answers = Backend.next(chapters);
        // 白开水, one of question 1's options, shows that the paper has loaded.
        Backend.waitFor(() -> Screens.find(answers.getWindow().getDecorView(), "白开水") != null);
        return answers;
    }

    /**
     * Practises chapter 1 of exam 执业药师's 章节练习: question 1 wrong (白开水), the answer card to question 2,
     * right (固体剂型), which hands the paper in; returns the main screen, on 我的.
     */
    static MainActivity practise() throws Exception {
        MainActivity main = Backend.chooseExam("执业药师");
        Activity answers = chapterOne(main);
        // 白开水 is the wrong answer to question 1, the one 错题收藏 counts later.
        Screens.click(answers, "白开水");
        // The answer card re-sizes its window on every pre-draw: from here frames run only as app time passes.
        ShadowChoreographer.setPaused(true);
        Screens.click(answers, "答题卡");
        // While frames are paused, the waits use Screens.waitTimed. The card lists the question
        // numbers, and 2 jumps to question 2.
        Screens.waitTimed(() -> Screens.dialog().contains("2"));
        Screens.clickDialog("2");
        // 固体剂型 answers question 2 correctly. As the last answer, it hands the paper in, and
        // ReportActNew opens.
        Screens.click(answers, "固体剂型");
        assertTrue(Backend.next(answers) instanceof ReportActNew);
        // Frames run freely again once the report is open; the wait for 我的's collection row stays
        // timed.
        ShadowChoreographer.setPaused(false);
        Screens.click(main, "我的");
        Screens.waitTimed(() -> main.findViewById(R.id.mistitled_collection_tv) != null);
        return main;
    }

    /** 我的 -> 错题收藏: the course's wrong count, its chapter, a review paper of only the wrong question. */
    @Test
    public void wrongQuestionReviewHoldsOnlyTheWrongOnes() throws Exception {
        MainActivity main = practise();
        Screens.tap(main.findViewById(R.id.mistitled_collection_tv));
        Activity wrong = Backend.next(main);
        Backend.waitFor(() -> Screens.find(wrong.getWindow().getDecorView(), "药学专业知识（一）") != null);
        Screens.clickIn(wrong.getWindow().getDecorView(), "药学专业知识（一）", R.id.item_container);
        Activity units = Backend.next(wrong);
        // 共1题 is the wrong count: only question 1 of chapter 1 was answered wrong.
        Backend.waitFor(() -> Screens.texts(units).contains("共1题"));
        Screens.click(units, "第一章 药物与药学专业知识");
        Activity paper = Backend.next(units);
        assertTrue(paper instanceof QuestionAct);
        Backend.waitFor(() -> Screens.texts(paper).contains("下列属于药物的是"));
        // Question 1's text is present and question 2's, answered right, is absent, so the paper
        // holds only the wrong question.
        assertTrue(!Screens.texts(paper).contains("片剂属于哪类剂型"));
    }

    /** A note written while practising is listed under its unit in 我的笔记 (the 题库 tab of exam 1600) and reviewed there. */
    @Test
    public void noteIsListedByUnitAndReviewed() throws Exception {
        MainActivity main = Backend.chooseExam("中药");
        Screens.click(main, "题库");
        Backend.waitFor(() -> Screens.texts(main).contains("第一章 解表药"));
        Screens.click(main, "第一章 解表药");
        Activity paper = Backend.next(main);
        Backend.waitFor(() -> Screens.find(paper.getWindow().getDecorView(), "发汗解表") != null);
        // The last answer in practice mode hands the paper in and opens its report; the report's
        // answer grid opens the question's analysis, where notes are written.
        Screens.click(paper, "发汗解表");
        Activity report = Backend.next(paper);
        GridView cells = report.findViewById(R.id.id_grid_choose);
        // A single cell is expected, matching the one answer given, and cell 1 opens that
        // question's analysis.
        Backend.waitFor(() -> cells != null && cells.getAdapter() != null && cells.getAdapter().getCount() == 1);
        Screens.click(cells, "1");
        Activity analysis = Backend.next(report);
        Backend.waitFor(() -> analysis.findViewById(R.id.btn_edit_note) != null && analysis.findViewById(R.id.btn_edit_note).isShown());
        Screens.tap(analysis.findViewById(R.id.btn_edit_note));
        Activity note = Backend.next(analysis);
        ((EditText) note.findViewById(R.id.edit_text)).setText("麻黄辛温，发汗解表");
        Screens.tap(note.findViewById(R.id.id_commit));
        // Saving reports 保存成功 in a dialog, and its 确定 finishes the note screen.
        Backend.waitFor(() -> Screens.dialog().contains("保存成功"));
        Screens.clickDialog("确定");
        assertTrue(note.isFinishing());

        // clickIn finds the mycourse_icon_rl view beside the 我的笔记 text on main, which is still on
        // its 题库 tab.
        Screens.clickIn(main.getWindow().getDecorView(), "我的笔记", R.id.mycourse_icon_rl);
        Activity notes = Backend.next(main);
        assertTrue(notes instanceof MyNotesActivity);
        Backend.waitFor(() -> Screens.texts(notes).contains("第一章 解表药"));
        Screens.click(notes, "第一章 解表药");
        Activity review = Backend.next(notes);
        // The class name is the assertion message, so a failure names the screen that opened
        // instead.
        assertTrue(review.getClass().getName(), review instanceof QuestionAct);
        // The review paper shows the 我的笔记 section together with the note's question, 麻黄的功效是.
        Backend.waitFor(() -> Screens.texts(review).contains("我的笔记\n") && Screens.texts(review).contains("麻黄的功效是"));
    }
}
