/*
 * Tests the my-courses area: the bought list reached from the 我的 tab, switching subject and exam
 * there, refusals of unbought, frozen and expired courses, freezing and thawing, and re-study
 * requests. Purchases, the agreement and passing time are set on the backend (buyPaid, posts,
 * advanceClock) before any screen is driven. After the clock moves, each test logs in again and
 * reads the session again from the stored account. main, myCourses, quizRefuses and
 * submitRestudyForm are shared steps; submitRestudyForm returns the form still open, so each
 * caller checks the server's answer itself.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My courses — the bought list from the My tab, a course's detail, the entitlement check and re-study. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class MyCourseTest {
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

    /** The app's main screen, on the exam the login stored. */
    private MainActivity main() {
        // An empty intent: the exam shown is the one the login stored.
        return Backend.show(MainActivity.class, new Intent());
    }

    /** The main screen's my tab -> 我的课程, once the bought goods are listed. */
    private Activity myCourses() throws Exception {
        MainActivity main = main();
        // Once a bar label is shown, the bar exists and 我的 can be clicked.
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "0元课") != null); // the exam's tab bar
        Screens.click(main, "我的");
        Backend.waitFor(() -> main.findViewById(R.id.my_course_tv) != null);
        Screens.tap(main.findViewById(R.id.my_course_tv));
        Activity mine = Backend.next(main);
        assertTrue(mine instanceof MyCourseActivityNew);
        // The list counts as loaded only when the bought course's title shows; callers rely on
        // that before they tap it.
        Backend.waitFor(() -> Screens.find(mine.getWindow().getDecorView(), "专业知识一 精讲课堂") != null);
        return mine;
    }

    /** My tab -> my courses lists the bought goods and the study logged; its lesson plays, and the screen follows the playback. */
    @Test
    public void myTabListsBoughtCourseAndOpensIt() throws Exception {
        // Goods 5001 must be bought first; without it the course title never shows and the wait in
        // myCourses fails.
        Backend.buyPaid(server, "5001");
        // Ten minutes on a chapter paper of the course today: the paper logs its study time.
        WrongQuestionsTest.chapterOne(Backend.chooseExam("执业药师"));
        // Running the main looper ten minutes ahead lets the open paper log ten minutes of study.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        Activity mine = myCourses();
        Backend.waitFor(() -> "10".contentEquals(((TextView) mine.findViewById(R.id.study_today_minute)).getText()));
        assertEquals("0.2", ((TextView) mine.findViewById(R.id.cumulative_study_hours)).getText().toString());
        assertEquals("1", ((TextView) mine.findViewById(R.id.continuous_learning_day)).getText().toString());
        Screens.click(mine, "专业知识一 精讲课堂");
        Activity lesson = Backend.next(mine);
        assertTrue(lesson instanceof RecommendAGoodLessonActivity);
        assertEquals("去购买", ((TextView) lesson.findViewById(R.id.id_tv_to_next)).getText().toString());
        ExoVideoView video = lesson.findViewById(R.id.exo_video_player);
        // The player must have loaded lesson 8001's media from this server and passed 2 s, so real
        // playback is checked.
        Screens.waitTimed(() -> (server.url() + "/media/lesson-8001.wav").equals(video.getDownloadUrl())
                && video.getCurrentPosition() >= 2000);
        Screens.tap(lesson.findViewById(R.id.collection_cb)); // 收藏
        assertFalse(lesson.findViewById(R.id.id_to_buy).isShown()); // a bought lesson hides its buy bar
        Backend.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The lesson's handout opens on the 讲义 tab.
        Screens.click(lesson, "讲义");
        // Both must hold: the handout view is shown and the empty-handout text is gone.
        Backend.waitFor(() -> lesson.findViewById(R.id.id_pdf).isShown() && !Screens.texts(lesson).contains("暂无讲义~"));
        // The second lesson has none: the first one's is no longer shown.
        Screens.click(lesson, "目录");
        Screens.click(lesson, "第二讲 药物的结构与作用");
        Screens.click(lesson, "讲义");
        // Switching to a lesson without a handout must hide the earlier one rather than keep it on
        // screen.
        Backend.waitFor(() -> !lesson.findViewById(R.id.id_pdf).isShown() && Screens.texts(lesson).contains("暂无讲义~"));
        // The screen heard the lesson play: leaving asks for a rating of it.
        lesson.onBackPressed();
        Backend.waitFor(() -> Screens.dialog().contains("给老师的这节课评个分吧"));
        // The rating dialog stops back from closing the page.
        assertFalse(lesson.isFinishing());
    }

    /** Switching my courses to another subject lists that subject's goods only; to another exam, its subjects. */
    @Test
    public void switchingTheSubjectListsItsGoods() throws Exception {
        Backend.buyPaid(server, "5001");
        Activity mine = myCourses();
        Screens.tap(mine.findViewById(R.id.switch_exam_rl));
        Activity choose = Backend.next(mine);
        assertTrue(choose instanceof ChooseStudySubjectActivity);
        Backend.waitFor(() -> Screens.find(choose.getWindow().getDecorView(), "药事管理与法规") != null);
        Screens.click(choose, "药事管理与法规");
        // Robolectric does not pass results between activities, so the chooser's result intent is
        // handed to mine as an RESULT_OK result.
        shadowOf(mine).receiveResult(choose.getIntent(), Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        // The subject-one goods vanishing proves the list was reloaded for the chosen subject.
        Backend.waitFor(() -> Screens.find(mine.getWindow().getDecorView(), "专业知识一 精讲课堂") == null);
        assertTrue(Screens.texts(mine).contains("法规"));

        // 切换考试 there: the exam picked comes back to this screen (single task) with its subjects.
        Screens.tap(mine.findViewById(R.id.switch_exam_rl));
        Activity choose2 = Backend.next(mine);
        Screens.click(choose2, "切换考试");
        Activity exams = Backend.next(choose2);
        Backend.waitFor(() -> Screens.find(exams.getWindow().getDecorView(), "护士") != null);
        Screens.click(exams, "护士");
        ((MyCourseActivityNew) mine).onNewIntent(shadowOf(exams).getNextStartedActivity());
        // 实务 shows only once the new exam's subjects are loaded.
        Backend.waitFor(() -> Screens.texts(mine).contains("实务"));
    }

    /** The practice screen's subject 药学专业知识（一）, tapped, is refused with why; nothing opens. */
    private static void quizRefuses(String why) throws Exception {
        QuizActivity quiz = Backend.show(QuizActivity.class, new Intent());
        Backend.waitFor(() -> Screens.find(quiz.getWindow().getDecorView(), "药学专业知识（一）") != null);
        Screens.click(quiz, "药学专业知识（一）");
        Backend.waitFor(() -> Screens.dialog().contains(why));
        // No started activity means the refusal blocked navigation.
        assertTrue(shadowOf(quiz).getNextStartedActivity() == null);
    }

    @Test
    public void expiredCourseIsRefusedAndRestudyRequested() throws Exception {
        // Goods 5002 holds the course that is later expired.
        Backend.buyPaid(server, "5002");
        // the agreement is signed on its form (my orders -> 签署协议)
        Activity orders = SignAgreementTest.myOrders();
        Backend.waitFor(() -> Screens.find(orders.getWindow().getDecorView(), "签署协议") != null);
        Screens.click(orders, "签署协议");
        Activity agreement = Backend.next(orders);
        SignAgreementTest.fill(agreement, "王明", "110101199001011234");
        SignAgreementTest.place(agreement);
        SignAgreementTest.sign(server, agreement);
        // 400 × 86,400,000 ms moves the server clock 400 days ahead, past the course's term.
        server.advanceClock(400L * 86400000L);
        // A new login after the jump; later steps use the session it stores.
        Backend.login(server);
        main();
        submitRestudyForm();
        Backend.waitFor(() -> Screens.dialog().contains("重学申请已提交，请等待审核"));
        // On the expired tab the course shows its pending request, and asking again does not reopen the form.
        Activity courses = Backend.show(MyVIPCourseActivity.class, new Intent().putExtra("state", "2"));
        Backend.waitFor(() -> Screens.find(courses.getWindow().getDecorView(), "申请重学") != null);
        Screens.click(courses, "申请重学");
        Activity course = Backend.next(courses);
        assertTrue(course instanceof MyCourseAvailableActivity);
        Backend.waitFor(() -> Screens.texts(course).contains("等待审核"));
        // While the request is pending, starting the course only shows the wait dialog and opens
        // nothing.
        Screens.tap(course.findViewById(R.id.act_course_available_start));
        Backend.waitFor(() -> Screens.dialog().contains("您的申请正在审核，请耐心等待！"));
        assertTrue(shadowOf(course).getNextStartedActivity() == null);
        Screens.tap(course.findViewById(R.id.act_submit_restudy_submitstate_content));
        Activity content = Backend.next(course);
        assertTrue(content instanceof SubmitRestudyContentActivity);
        // The request's page shows its status and the province chosen on the form.
        Backend.waitFor(() -> Screens.texts(content).contains("等待审核") && Screens.texts(content).contains("北京市"));
    }

    /** A re-study request the server refuses (one is still under review) leaves the form open with what was typed. */
    @Test
    public void refusedRestudyKeepsTheForm() throws Exception {
        Backend.buyPaid(server, "5002");
        // The agreement is signed by a direct post, skipping its form.
        String session = App.loadAccount(RuntimeEnvironment.getApplication()).getSessionid();
        Backend.post(server, "/setting/signAgreement", "sessionid", session, "supplementid", "202",
                "linkman", "王明", "idcard", "110101199001011234", "email", "wm@example.cn", "mobile", "13800000001");
        server.advanceClock(400L * 86400000L);
        Backend.login(server);
        // Read again, since the new login replaced the stored session.
        session = App.loadAccount(RuntimeEnvironment.getApplication()).getSessionid();
        // A first request posted straight to the server, so the one from the form comes while that
        // one is under review.
        Backend.post(server, "/myStudyCenter/relearn", "sessionid", session, "courseid", "202", "linkman", "王明",
                "idcard", "110101199001011234", "tel", "13800000001", "lastexamtime", "2027-10-23", "examarea", "北京市",
                "ksac", "wm2026", "ksacpassword", "kq123456", "nextexamtime", "2028-10-21");
        main();
        Activity form = submitRestudyForm();
        Backend.waitFor(() -> Screens.dialog().contains("您的申请正在审核，请耐心等待！"));
        Screens.clickDialog("确定");
        assertFalse(form.isFinishing());
        // The refusal must not clear what was typed into the account field.
        assertEquals("wm2026", ((EditText) form.findViewById(R.id.act_submit_restudy_info_account)).getText().toString());
    }

    /** The expired course (药事管理与法规) tapped in the question bank: 申请重学, its form filled (北京市, the next exam 2028-10-21, the exam account) and submitted. */
    private static Activity submitRestudyForm() throws Exception {
        QuizActivity quiz = Backend.show(QuizActivity.class, new Intent());
        Backend.waitFor(() -> Screens.find(quiz.getWindow().getDecorView(), "药事管理与法规") != null);
        Screens.click(quiz, "药事管理与法规");
        Backend.waitFor(() -> Screens.dialog().contains("课程已过期，申请重学通过后方可继续学习~"));
        Screens.clickDialog("申请重学");
        Activity form = Backend.next(quiz);
        assertTrue(form instanceof SubmitRestudyInfoActivity);
        Backend.waitFor(() -> Screens.texts(form).contains("王明"));
        Screens.tap(form.findViewById(R.id.act_submit_restudy_info_adress));
        Activity province = Backend.next(form);
        Screens.click(province, "北京市");
        // The province choice comes back as a result, handed over as with the subject chooser.
        shadowOf(form).receiveResult(province.getIntent(), Activity.RESULT_OK,
                shadowOf(province).getResultIntent());
        // The period dialog re-sizes its window on every pre-draw: frames run only as app time passes.
        ShadowChoreographer.setPaused(true);
        Screens.tap(form.findViewById(R.id.act_submit_restudy_info_nexttime));
        Screens.waitTimed(() -> Screens.dialog().contains("2028-10-21"));
        assertFalse(Screens.dialog().contains("2027-10-23")); // past by now: not offered
        Screens.clickDialog("2028-10-21");
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the frame still due
        ((EditText) form.findViewById(R.id.act_submit_restudy_info_account)).setText("wm2026");
        ((EditText) form.findViewById(R.id.act_submit_restudy_info_pwd)).setText("kq123456");
        // Submits and returns at once; each caller waits for the server's answer itself.
        Screens.tap(form.findViewById(R.id.act_submit_restudy_info_btn));
        return form;
    }

    /** A course not bought is refused; bought, freezing it moves it to the frozen tab, refused too; thawing brings it back. */
    @Test
    public void freezeThenThawMovesTheCourseBetweenTabs() throws Exception {
        main();
        // Before anything is bought, the subject is refused as not bought.
        quizRefuses("你还未购买此课程哦~");
        Backend.buyPaid(server, "5001");
        Activity courses = Backend.show(MyVIPCourseActivity.class, new Intent());
        Backend.waitFor(() -> Screens.find(courses.getWindow().getDecorView(), "冻结课程") != null);
        Screens.click(courses, "冻结课程");
        // The freeze button lives in the dialog that 冻结课程 opened, so it is looked up there.
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.freeze_btn_course));
        Backend.waitFor(() -> Screens.dialog().contains("ok"));
        Screens.clickDialog("确定"); // the list reloads: the course has left the valid tab
        // The freeze button vanishing means the course left the valid tab.
        Backend.waitFor(() -> Screens.find(courses.getWindow().getDecorView(), "冻结课程") == null);
        // Now the practice screen gives the frozen-course refusal instead.
        quizRefuses("课程已冻结，解除冻结后方可继续学习~");
        // Switches to the frozen tab, where the course offers 解冻课程.
        Screens.tap(courses.findViewById(R.id.lbl_MyCourseFreeze));
        Screens.waitTimed(() -> Screens.find(courses.getWindow().getDecorView(), "解冻课程") != null);
        Screens.click(courses, "解冻课程");
        Screens.clickDialog("确认"); // 确认解冻课程么？
        Backend.waitFor(() -> Screens.dialog().contains("ok"));
        Screens.clickDialog("确定");
        Backend.waitFor(() -> Screens.find(courses.getWindow().getDecorView(), "解冻课程") == null);
        // A fresh screen opens on the valid tab, where the thawed course shows its freeze button
        // again.
        Activity again = Backend.show(MyVIPCourseActivity.class, new Intent()); // back on the valid tab
        Backend.waitFor(() -> Screens.find(again.getWindow().getDecorView(), "冻结课程") != null);
    }

    /** From the expired tab, re-study of a course whose agreement was never signed is refused. */
    @Test
    public void restudyFromExpiredTabNeedsTheAgreement() throws Exception {
        Backend.buyPaid(server, "5002");
        // The same 400-day jump, but here no agreement was signed.
        server.advanceClock(400L * 86400000L);
        Backend.login(server);
        Activity courses = Backend.show(MyVIPCourseActivity.class, new Intent().putExtra("state", "2"));
        Backend.waitFor(() -> Screens.find(courses.getWindow().getDecorView(), "申请重学") != null);
        Screens.click(courses, "申请重学");
        Activity course = Backend.next(courses);
        assertTrue(course instanceof MyCourseAvailableActivity);
        Screens.tap(course.findViewById(R.id.act_course_available_start));
        // This refusal is a toast, not a dialog, and nothing is started.
        assertEquals("未签署协议无法申请重学，\n如有疑问请联系班主任", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(course).getNextStartedActivity() == null);
    }
}
