/*
 * Runs the app's chapter-practice screens under Robolectric against a BackendServer that setUp
 * starts and logs in to before every test. The helper units opens the home's 章节练习 list for a
 * subject. firstChapterPaper opens the first chapter of 专业知识一 as a paper and waits for its first
 * question, while openChapter only taps a chapter and returns the list. Two tests answer a paper
 * and follow it to ReportActNew. The other two check the dialogs for a chapter not bought and for
 * a bought one whose agreement is unsigned.
 */
package com.prisavan.question;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.prisavan.App;
import com.prisavan.Backend;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.Screens;
import com.prisavan.activities.ExaminationPointExercisesActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A unit's paper is answered in QuestionAct, handed in, and ReportActNew shows the graded score. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class AnsweringTest {
    /**
     * Started and logged in to in setUp, passed to Backend.buyPaid by the test that needs a
     * purchase, and stopped in tearDown.
     */
    private BackendServer server;


    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.login(server);
    }

    @After
    public void tearDown() {
        server.stop();
        // The pause is static shadow state, so without this a test that paused it, even one that
        // failed, would leave later tests with frames that never run.
        ShadowChoreographer.setPaused(false);
    }

    /** The chapter list of the home's 章节练习 for the subject shown (专业知识一 first, 法规 once chosen). */
    private static ExaminationPointExercisesActivity units(String subject) throws Exception {
        MainActivity main = Backend.show(MainActivity.class, new Intent());
        // Waiting for 章节练习 makes sure the home has loaded before anything on it is clicked.
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "章节练习") != null);
        // 专业知识一 is the subject the home starts on. Any other subject is picked on the home first,
        // and the wait holds until App's firstCourse carries that short title, so the list that
        // opens belongs to that subject.
        if (!"专业知识一".equals(subject)) {
            Screens.click(main, subject);
            Backend.waitFor(() -> App.getInstance().firstCourse != null && subject.equals(App.getInstance().firstCourse.getShortTitle()));
        }
        Screens.click(main, "章节练习");
        // The cast fails with a ClassCastException if the tap opened any other screen.
        return (ExaminationPointExercisesActivity) Backend.next(main);
    }

    /** 专业知识一's first chapter opened in mode (0 练习模式, 1 考试模式), its first question shown. */
    private static Activity firstChapterPaper(int mode) throws Exception {
        ExaminationPointExercisesActivity units = units("专业知识一");
        Backend.waitFor(() -> Screens.find(units.getWindow().getDecorView(), "第一章 药物与药学专业知识") != null);
        ((Spinner) units.findViewById(R.id.id_spinner)).setSelection(mode);
        Screens.clickIn(units.getWindow().getDecorView(), "第一章 药物与药学专业知识", R.id.id_view_left);
        Activity paper = Backend.next(units);
        // 白开水 is an option of the first question, so its appearance shows that the paper has
        // loaded.
        Backend.waitFor(() -> Screens.find(paper.getWindow().getDecorView(), "白开水") != null);
        return paper;
    }

    @Test
    public void answerSubmitShowsScore() throws Exception {
        Activity paper = firstChapterPaper(1); // 考试模式
        Screens.tap(paper.findViewById(R.id.id_error_correction)); // 纠错 with the app's own type and range: taken
        Screens.clickDialog("答案错误");
        Screens.clickDialog("参考答案");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.id_subjective_questions_answer)).setText("答案应为A");
        Screens.clickDialog("提交");
        // Both the success toast and the absence of the 请选择纠错类型 prompt are required, so a submit
        // that was refused for lack of a type cannot pass.
        Backend.waitFor(() -> "已成功提交纠错内容".equals(ShadowToast.getTextOfLatestToast()) && !Screens.dialog().contains("请选择纠错类型"));
        Screens.click(paper, "白开水");   // B, wrong
        // 固体剂型 belongs to the second question, so this waits for the paper to move on after the
        // first answer.
        Backend.waitFor(() -> Screens.find(paper.getWindow().getDecorView(), "固体剂型") != null);
        // The last answer opens the answer card, which re-sizes its window on every pre-draw:
        // from here frames run only as app time passes.
        ShadowChoreographer.setPaused(true);
        Screens.click(paper, "固体剂型");   // B, right
        Screens.click(paper, "提交");       // all answered: handed in without asking
        Activity report = Backend.next(paper);
        assertTrue(report instanceof ReportActNew);
        // The stand-in graded the paper it holds: 1 right, 1 wrong.
        Screens.waitTimed(() -> Screens.texts(report).contains("50%")); // the score is shown after a delay
        // With 1 right and 1 wrong out of 2, the rate is 50%. The counts are matched as one
        // newline-joined string, and the assertion message prints every text on failure.
        assertTrue(Screens.texts(report), Screens.texts(report).contains("做对(1)\n做错(1)\n未做(0)"));
    }

    @Test
    public void practiceEndWithUnansweredAsksBeforeHandingIn() throws Exception {
        Activity paper = firstChapterPaper(0); // 练习模式
        ShadowChoreographer.setPaused(true); // the answer card re-sizes its window on every pre-draw
        Screens.tap(paper.findViewById(R.id.id_answer_card)); // question 1 is left unanswered
        // The card lists questions by number, so a dialog that holds 2 shows the card is open.
        Screens.waitTimed(() -> Screens.dialog().contains("2"));
        Screens.clickDialog("2");
        ShadowChoreographer.setPaused(false); // the card is closed
        Screens.waitTimed(() -> Screens.find(paper.getWindow().getDecorView(), "固体剂型") != null);
        Screens.click(paper, "固体剂型");   // right: the last answer moves past the end
        Screens.waitTimed(() -> Screens.dialog().contains("检测到您还有未答的题目"));
        assertNull(shadowOf(paper).getNextStartedActivity()); // no report before the paper is handed in
        // The 提交 tapped here is the one in the prompt's own window, not the paper's, so the paper
        // is handed in with question 1 still blank.
        Screens.tap(Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "提交"));
        assertTrue(Backend.next(paper) instanceof ReportActNew);
    }

    /** Opens a chapter's paper from the unit list and returns the list screen. */
    private static ExaminationPointExercisesActivity openChapter(String subject, String chapter) throws Exception {
        // Unlike firstChapterPaper, it leaves the mode spinner alone and waits for no paper,
        // because these chapters answer with a dialog over the list.
        ExaminationPointExercisesActivity units = units(subject);
        Backend.waitFor(() -> Screens.find(units.getWindow().getDecorView(), chapter) != null);
        Screens.clickIn(units.getWindow().getDecorView(), chapter, R.id.id_view_left);
        return units;
    }

    @Test
    public void paidChapterNotBoughtAsksToUpgrade() throws Exception {
        ExaminationPointExercisesActivity units = openChapter("专业知识一", "第二章 药物的结构与作用");
        Backend.waitFor(() -> Screens.dialog().contains("该章节需升级题库后练习"));
        Screens.clickDialog("升级题库");
        Intent next = shadowOf(units).getNextStartedActivity();
        assertEquals(SelectServicesActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 makes a missing upcoursetag extra fail this check.
        assertEquals(1, next.getIntExtra("upcoursetag", 0));
    }

    @Test
    public void boughtChapterWithUnsignedAgreementAsksToSign() throws Exception {
        // The course of 5002 is bought (the test's own payment) but its agreement is not signed.
        Backend.buyPaid(server, "5002");
        ExaminationPointExercisesActivity units = openChapter("法规", "第一章 执业药师管理");
        Backend.waitFor(() -> Screens.dialog().contains("您还未签署相关协议"));
        Screens.clickDialog("立即签署");
        assertEquals(SignAnAgreementActivity.class.getName(), shadowOf(units).getNextStartedActivity().getComponent().getClassName());
    }
}
