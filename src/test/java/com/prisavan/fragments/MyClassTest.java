package com.prisavan.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.App;
import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.activities.LiveOrVideoCountActivity;
import com.prisavan.activities.PerformanceReportAct;
import com.prisavan.activities.LiveHomeActivity;
import com.prisavan.activities.LiveLearningActivity;
import com.prisavan.activities.LivePreviewAct;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.activities.SignInActivity;
import com.prisavan.activities.StudyHistoryActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.activities.VideoLearningActivity;
import com.prisavan_health.R;
import com.google.android.material.tabs.TabLayout;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The class study centre: class page and timetable, daily check-in, live and video learning, study history. */
@RunWith(RobolectricTestRunner.class)
public class MyClassTest {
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

    /** A user of exam 中药, whose bar has the class tab (班级), chooses it and taps the tab. */
    private MainActivity openClassTab() throws Exception {
        return openClassTab(new FragmentManager.FragmentLifecycleCallbacks() {
        });
    }

    private MainActivity openClassTab(FragmentManager.FragmentLifecycleCallbacks watch) throws Exception {
        MainActivity main = Backend.chooseExam("中药");
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "班级") != null);
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(watch, false);
        Screens.click(main, "班级");
        return main;
    }

    private static int count(ListView l) {
        return l.getAdapter() == null ? -1 : l.getAdapter().getCount();
    }

    private static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        return v == null ? null : v.getText().toString();
    }

    private static Activity click(Activity from, int id) throws Exception {
        Screens.tap(from.findViewById(id));
        return Backend.next(from);
    }

    /** A finger on the middle of the view's place (what stands there on the screen takes the tap): the screen it opens, or null. */
    private static String touch(Activity a, int id) {
        View v = a.findViewById(id);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(a).getNextStartedActivity();
        return opened == null ? null : opened.getComponent().getClassName();
    }

    @Test
    public void classCentre() throws Exception {
        Backend.buyPaid(server, "5003"); // a free 法规 goods first: the class page still checks 专业知识一's held course
        Backend.buyPaid(server, "5001");
        MainActivity main = openClassTab();
        // The class page of the held course: its live timetable shows the two lessons not yet over.
        Backend.waitFor(() -> main.findViewById(R.id.class_listview_live) != null && count(main.findViewById(R.id.class_listview_live)) == 2);
        assertEquals("0道题", text(main, R.id.class_brush_num));
        assertFalse(main.findViewById(R.id.goto_buycourse).isShown()); // the not-bought notice is hidden
        View liveCount = main.findViewById(R.id.live_count_tv); // the page scrolls to 直播统计, and a touch there opens it
        liveCount.requestRectangleOnScreen(new Rect(0, 0, liveCount.getWidth(), liveCount.getHeight()), true);
        assertEquals(LiveOrVideoCountActivity.class.getName(), touch(main, R.id.live_count_tv));
        // A return visit makes a new class page that asks for no purchase list: 去选课 and 刷新 stay hidden on it.
        Screens.click(main, "我的");
        Screens.click(main, "班级");
        Backend.waitFor(() -> main.findViewById(R.id.class_listview_live) != null && count(main.findViewById(R.id.class_listview_live)) == 2);
        assertFalse(main.findViewById(R.id.goto_buyclass).isShown());
        assertFalse(main.findViewById(R.id.no_network_refresh).isShown());

        // Check-in: the first visit of the day checks in, a second one counts the same day once.
        for (int visit = 0; visit < 2; visit++) {
            Activity signIn = click(main, R.id.sign_in_text);
            assertEquals(SignInActivity.class, signIn.getClass());
            Backend.waitFor(() -> "1天".equals(text(signIn, R.id.clock_day)));
        }

        // Live learning: the whole timetable of the course and the live module of this term.
        Activity live = click(main, R.id.class_study_live);
        assertEquals(LiveLearningActivity.class, live.getClass());
        Backend.waitFor(() -> count(live.findViewById(R.id.listview_time)) == 4 && count(live.findViewById(R.id.listview_module)) == 1);
        // The term's live module (tab 直播班) lists its lessons with their teacher.
        Screens.tap(((TabLayout) live.findViewById(R.id.act_livelist_tablayout)).getTabAt(1).view);
        Screens.click(live, "本期精讲班");
        Activity module = Backend.next(live);
        assertEquals(LiveHomeActivity.class, module.getClass());
        Backend.waitFor(() -> "王老师".equals(text(module, R.id.act_live_home_teacher_name)));
        assertFalse(module.findViewById(R.id.act_live_home_teacher_name).isShown()); // the lesson tab hides the teacher panel
        // Its lessons under way read 正在直播, and beside it the state as sent (no raw "live").
        assertEquals("药学直播第1讲\n正在直播\n正在直播\n2020-01-01 09:00:00\n药学直播第3讲\n正在直播\n正在直播\n2020-01-04 09:00:00\n",
                Screens.texts(module.findViewById(R.id.act_live_home_live_lesson_listview_fromfindfragment)));
        Screens.tap(((TabLayout) module.findViewById(R.id.act_live_home_tablayout)).getTabAt(1).view); // 老师简介
        assertTrue(module.findViewById(R.id.act_live_home_teacher_name).isShown()); // the teacher tab shows it

        // Video learning: the recorded modules, then the past live term.
        Activity video = click(main, R.id.class_study_video);
        assertEquals(VideoLearningActivity.class, video.getClass());
        RecyclerView videos = video.findViewById(R.id.video_learning_rv);
        Backend.waitFor(() -> videos.getAdapter().getItemCount() == 4);
        // The past live term's module lists its replays: each reads 回看中, beside it no raw "vod".
        videos.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        Screens.tap(videos.findViewHolderForAdapterPosition(3).itemView.findViewById(com.baijiayun.R.id.image)); // 上期 药学直播精讲班
        Activity pastTerm = Backend.next(video);
        // both lists first: the timetable's reply shows its own panel whichever tab is chosen
        Backend.waitFor(() -> count(pastTerm.findViewById(R.id.listview_time)) > 0 && count(pastTerm.findViewById(R.id.listview_module)) == 1);
        Screens.tap(((TabLayout) pastTerm.findViewById(R.id.act_livelist_tablayout)).getTabAt(1).view);
        Screens.click(pastTerm, "上期精讲班");
        Activity replays = Backend.next(pastTerm);
        Backend.waitFor(() -> count(replays.findViewById(R.id.act_live_home_live_lesson_listview_fromfindfragment)) == 2);
        assertEquals("药学直播第2讲（回放）\n回看中\n回看中\n2020-01-02 09:00:00\n药学直播第4讲（回放）\n回看中\n回看中\n2020-01-05 09:00:00\n",
                Screens.texts(replays.findViewById(R.id.act_live_home_live_lesson_listview_fromfindfragment)));

        assertEquals(LivePreviewAct.class, click(main, R.id.linear_live_preview).getClass());

        // Study counts and analysis: of the course's 1 min of recorded lessons none was watched.
        Activity vodCount = click(main, R.id.vod_count_tv);
        assertEquals(LiveOrVideoCountActivity.class, vodCount.getClass());
        Backend.waitFor(() -> "1分0秒".equals(text(vodCount, R.id.all_count_time)) && "0".equals(text(vodCount, R.id.count_num_tv)));
        Activity analysis = click(main, R.id.class_student_analysis);
        assertEquals(PerformanceReportAct.class, analysis.getClass());
        Backend.waitFor(() -> ((ViewPager) analysis.findViewById(R.id.performance_viewpager)).getAdapter() != null
                && ((ViewPager) analysis.findViewById(R.id.performance_viewpager)).getAdapter().getCount() == 4);
        assertEquals(View.GONE, analysis.findViewById(R.id.rl_network).getVisibility());

        // Study history: a chapter paper opened from 练习做题 -> 章节练习 and left unfinished is listed.
        Activity bank = click(main, R.id.class_study_do_exercise);
        com.prisavan.activities.WrongQuestionsTest.chapterOne(bank);
        Activity history = click(main, R.id.go_shuatinum);
        assertEquals(StudyHistoryActivity.class, history.getClass());
        Backend.waitFor(() -> history.findViewById(R.id.list) != null && count(history.findViewById(R.id.list)) > 0);
    }

    @Test
    public void studyCountOfTheSecondCourseSwitchesToTheFirst() throws Exception {
        Backend.buyPaid(server, "5003"); // 药事管理与法规
        Backend.buyPaid(server, "5001"); // 药学专业知识（一）
        MainActivity main = openClassTab();
        Backend.waitFor(() -> main.findViewById(R.id.class_listview_live) != null && count(main.findViewById(R.id.class_listview_live)) == 2);
        Screens.tap(((TabLayout) main.findViewById(R.id.home_tablayout)).getTabAt(1).view); // 法规
        Backend.waitFor(() -> main.findViewById(R.id.vod_count_tv).isShown());
        // 视频统计 of the second course: none of its recorded lessons
        Activity vodCount = click(main, R.id.vod_count_tv);
        Backend.waitFor(() -> "药事管理与法规".equals(text(vodCount, R.id.tetle_tv)) && "0秒".equals(text(vodCount, R.id.all_count_time)));
        // the course list offers the first course, and choosing it shows its 1 min of recorded lessons
        Screens.tap(vodCount.findViewById(R.id.tetle_tv));
        Screens.click(vodCount, "药学专业知识（一）");
        Backend.waitFor(() -> "药学专业知识（一）".equals(text(vodCount, R.id.tetle_tv)) && "1分0秒".equals(text(vodCount, R.id.all_count_time)));
    }

    @Test
    public void offlineRefreshNoticeLeavesOnceOnline() throws Exception {
        Backend.buyPaid(server, "5003");
        Backend.buyPaid(server, "5001");
        MainActivity main = openClassTab();
        Backend.waitFor(() -> main.findViewById(R.id.class_listview_live) != null && count(main.findViewById(R.id.class_listview_live)) == 2);
        String online = App.baseUrl;
        App.baseUrl = "http://127.0.0.1:1"; // the device goes offline: the second course's check fails
        Screens.tap(((TabLayout) main.findViewById(R.id.home_tablayout)).getTabAt(1).view);
        Backend.waitFor(() -> main.findViewById(R.id.no_network_refresh).isShown());
        assertTrue(main.findViewById(R.id.no_network_refresh).isShown());
        // back online, 刷新 loads the class page again and the notice leaves it
        App.baseUrl = online;
        Screens.tap(main.findViewById(R.id.no_network_refresh));
        Backend.waitFor(() -> !main.findViewById(R.id.no_network_refresh).isShown());
        assertFalse(main.findViewById(R.id.no_network_refresh).isShown());
        assertTrue(main.findViewById(R.id.vod_count_tv).isShown());
    }

    @Test
    public void courseNotBoughtStaysClosed() throws Exception {
        MainActivity main = openClassTab();
        Backend.waitFor(() -> "你还未购买此课程哦~".equals(text(main, R.id.course_text)));
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.no_buy_course_rl).getVisibility());
        assertEquals(-1, count(main.findViewById(R.id.class_listview_live)));
        // 直播统计 lies under the notice: a finger at its place lands on the notice's 去选课
        assertEquals(VIPCoursesActivity.class.getName(), touch(main, R.id.live_count_tv));
        Activity shop = click(main, R.id.goto_buycourse);
        assertEquals(VIPCoursesActivity.class, shop.getClass());
        assertEquals("1414", shop.getIntent().getStringExtra("CateID"));
    }

    @Test
    public void unsignedAgreementLeadsToSigning() throws Exception {
        Backend.buyPaid(server, "5002");
        // The class page checks the first course (its tab is selected) and the held one (202): the
        // tap on the second tab waits until both answers have been shown.
        Set<String> shown = new HashSet<>();
        MainActivity main = openClassTab(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f instanceof MyClassFragment) {
                    ((TextView) v.findViewById(R.id.course_text)).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            shown.add(s.toString());
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                }
            }
        });
        Backend.waitFor(() -> shown.contains("你还未购买此课程哦~") && shown.contains("您还未签署相关协议，请签署后再来学习~"));
        TabLayout tabs = main.findViewById(R.id.home_tablayout);
        assertEquals(2, tabs.getTabCount());
        Screens.tap(tabs.getTabAt(1).view);
        Backend.waitFor(() -> "立即签署".equals(text(main, R.id.goto_buycourse)));
        // 直播统计 lies under the notice: a finger at its place lands on the notice's 立即签署
        assertEquals(SignAnAgreementActivity.class.getName(), touch(main, R.id.live_count_tv));
        Activity sign = click(main, R.id.goto_buycourse);
        assertEquals(SignAnAgreementActivity.class, sign.getClass());
        assertEquals("202", sign.getIntent().getStringExtra("courseId"));
    }
}
