/*
 * Covers asking teachers in a bought course against a local BackendServer. subjectsToAskIn buys
 * the course, picks the exam and opens QuizActivity, and both tests start from there.
 * askAndRateAnswers asks a new question with a camera photo and checks that the subject and
 * question lists count it and show it unanswered. It then confirms and rates an earlier answered
 * question. The paging test posts ten more questions straight to the server and checks that a list
 * restarted after loading its second page lists the last question once. The h3000dp qualifier
 * gives a 3000dp-tall screen, so more rows are laid out and findable.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.bean.Account;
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
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ask a teacher from the class tab: a new question in a bought subject is listed; an answered one shows its answer and takes a rating. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class AskTeacherTest {
    /**
     * Started in setUp for each test and stopped in tearDown.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.acceptAgreement();
        // The agreement is accepted before logging in, as in the other tests of this package.
        Backend.login(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void askAndRateAnswers() throws Exception {
        Activity quiz = subjectsToAskIn();
        Screens.click(quiz, "药学专业知识（一）");
        Activity list = Backend.next(quiz);
        assertTrue(list instanceof MyQuestionListActivity);
        Screens.tap(list.findViewById(R.id.ask_question_tv));
        Activity ask = Backend.next(list);
        assertTrue(ask instanceof SubmitQuestionsActivity);
        GridView photos = ask.findViewById(R.id.pic_view_mgv); // add a photo: the camera notice with its 《隐私政策》 link, then the picker
        // The first tap only brings up the camera notice; the picker opens on the second tap,
        // after 同意 and the granted camera.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        Screens.clickDialog("同意");
        Screens.camera(); // the system grants the camera the notice asked for (the device has one)
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        Activity picker = Backend.next(ask);
        Backend.waitFor(() -> Screens.texts(picker).contains("拍照"));
        Screens.click(picker, "拍照"); // the photo taken goes with the question
        Screens.photoInto(picker);
        // Robolectric does not hand a result from one started activity to another, so the picker's
        // result Intent is delivered to ask by hand, paired with the request ask started.
        shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ((EditText) ask.findViewById(R.id.describe_et)).setText("片剂为什么属于固体剂型？");
        Screens.tap(ask.findViewById(R.id.submit_btn));
        Screens.waitTimed(ask::isFinishing); // the success note closes the screen
        // A new QuizActivity from the same Intent loads the subjects again, so the counts include
        // the new question.
        Activity subjects = Backend.show(QuizActivity.class, quiz.getIntent()); // back on the subjects
        Backend.waitFor(() -> Screens.texts(subjects).contains("共2条提问")); // the new question and the earlier one
        // The count label's parent is the subject row that holds the unread count view.
        View subject = (View) Screens.find(subjects.getWindow().getDecorView(), "共2条提问").getParent();
        assertEquals("1", ((TextView) subject.findViewById(R.id.quiz_Isreadnum)).getText().toString()); // the earlier one's answer, unread
        Activity again = Backend.show(MyQuestionListActivity.class, list.getIntent());
        Backend.waitFor(() -> Screens.texts(again).contains("片剂为什么属于固体剂型？"));
        View asked = (View) Screens.find(again.getWindow().getDecorView(), "片剂为什么属于固体剂型？").getParent();
        assertFalse(asked.findViewById(R.id.replayFl).isShown()); // not answered yet: no reply row
        Screens.click(again, "片剂为什么属于固体剂型？");
        Activity mine = Backend.next(again);
        // Waits for the question's screen to show its one picture.
        Backend.waitFor(() -> Screens.texts(mine).contains("共1张"));
        View row = Screens.find(mine.getWindow().getDecorView(), "共1张");
        // Climbs from the count label up through its parents until it reaches the row that holds
        // the picture view.
        while (row.findViewById(R.id.right_pic_iv) == null) {
            row = (View) row.getParent();
        }
        ImageView photo = row.findViewById(R.id.right_pic_iv); // shows the photo taken (40 x 30), as stored
        // The width matches only once the stored photo has loaded into the view.
        Screens.waitTimed(() -> Screens.shownWidth(photo) == 40);

        // The teacher's answer to an earlier question; the user confirms it solved and rates it.
        Screens.click(again, "阿司匹林为什么属于药物？");
        Activity details = Backend.next(again);
        assertTrue(details instanceof MyQuestionsDetailsActivity);
        Backend.waitFor(() -> Screens.texts(details).contains("它用于预防、治疗疾病，符合药物的定义。"));
        // Two levels up from the answer's text is the row that holds both the asker's and the
        // teacher's views.
        View answer = (View) Screens.find(details.getWindow().getDecorView(), "它用于预防、治疗疾病，符合药物的定义。").getParent().getParent();
        assertFalse(answer.findViewById(R.id.right_name_tv).isShown()); // the teacher's row hides the asker's side
        assertFalse(answer.findViewById(R.id.left_pic_iv).isShown()); // a text-only row shows no picture block
        Screens.click(details, "确认完成");
        // 确认完成 first asks for confirmation in a dialog; the rating comes only after 确定.
        Backend.waitFor(() -> Screens.dialog().contains("确认完成后，将结束此提问"));
        Screens.clickDialog("确定");
        // The rating is a PopupWindow, not a dialog, so it is read from the application's shadow,
        // and only once it is showing.
        Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow rating = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Screens.tap(((ViewGroup) rating.getContentView().findViewById(R.id.question_details_star)).getChildAt(4)); // five stars
        Screens.click(rating.getContentView(), "讲解清晰");
        Screens.click(rating.getContentView(), "提交评价");
        Backend.waitFor(() -> "您已成功评价！".equals(ShadowToast.getTextOfLatestToast()));

        // Opened again, the question shows as rated: no more actions, its tags listed.
        Activity rated = Backend.show(MyQuestionsDetailsActivity.class, details.getIntent());
        Backend.waitFor(() -> Screens.texts(rated).contains("讲解清晰"));
        // A rated question hides the relayout that holds the question's actions.
        assertEquals(View.GONE, rated.findViewById(R.id.question_details_relayout).getVisibility());
    }

    /** Eleven questions fill two pages; after 查看更多 and a return to the list no question is listed twice. */
    @Test
    public void questionsOfALaterPageStayOnceAfterReturning() throws Exception {
        Activity quiz = subjectsToAskIn();
        Screens.click(quiz, "药学专业知识（一）");
        // Only the list's Intent is kept; the list is rebuilt below under a controller so its
        // lifecycle can be driven.
        Intent open = Backend.next(quiz).getIntent();
        // The stored account gives the uid and session id the direct posts need.
        Account account = App.loadAccount(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 10; i++) { // with the earlier question, page 2 holds only 第10问
            Backend.post(server, "/study/addQuestion", "uid", account.getUid(), "sessionid", account.getSessionid(),
                    "courseid", open.getStringExtra("courseId"), "categoryid", open.getStringExtra("CategoryId"), "content", "第" + i + "问");
        }
        ActivityController<MyQuestionListActivity> list = Robolectric.buildActivity(MyQuestionListActivity.class, open).setup();
        // The first fragment holds the full list; its view is kept and read again after the
        // restart.
        View all = list.get().getSupportFragmentManager().getFragments().get(0).getView();
        Backend.waitFor(() -> Screens.texts(all).contains("第9问"));
        // 查看更多 loads the second page; with eleven questions it holds only the last one posted.
        Screens.click(all, "查看更多");
        Backend.waitFor(() -> Screens.texts(all).contains("第10问"));
        String before = Screens.texts(all);
        list.pause().stop().restart().start().resume(); // the user leaves the list and comes back
        // A change in the shown text is the sign that the reload after the restart has come.
        Backend.waitFor(() -> !Screens.texts(all).equals(before)); // the list is loaded again
        String shown = Screens.texts(all);
        // Equal first and last indexes mean 第10问 appears once; on failure the message shows the
        // whole list text.
        assertEquals(shown, shown.indexOf("第10问"), shown.lastIndexOf("第10问"));
    }

    /** With the course bought, 班级 -> 答疑 lists the subjects to ask in. */
    private Activity subjectsToAskIn() throws Exception {
        // The course must be bought before the 班级 tab shows its answering entry.
        Backend.buyPaid(server, "5001");
        MainActivity main = Backend.chooseExam("中药");
        Screens.click(main, "班级");
        // The 0道题 text marks the 班级 tab as loaded before its container is tapped.
        Backend.waitFor(() -> Screens.texts(main).contains("0道题"));
        Screens.tap(main.findViewById(R.id.Q_A_container_ejzj)); // 答疑
        Activity quiz = Backend.next(main);
        assertTrue(quiz instanceof QuizActivity);
        // The subject name appearing means the subject list has loaded and can be clicked.
        Backend.waitFor(() -> Screens.find(quiz.getWindow().getDecorView(), "药学专业知识（一）") != null);
        return quiz;
    }
}
