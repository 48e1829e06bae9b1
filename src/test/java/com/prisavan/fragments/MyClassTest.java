package com.prisavan.fragments;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.prisavan.App;
import com.prisavan.Backend;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J19: the class study centre: class page and timetable, daily check-in, live and video learning, study history. */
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
        App.lastTabIndex = -1;
        App.currentTab = -1;
        MainActivity.myClassFragment = null;
        App.selectedCategory = null;
        App.getInstance().buyedCategory = null;
        App.getInstance().currentCourse = null;
        App.getInstance().firstCourse = null;
    }

    /** Buys a goods as the user would, the payment confirmed by the provider. */
    private void buy(String commodityId) throws Exception {
        String order = JsonParser.parseString(Backend.post(server, "/order/buycourse", "sessionid",
                App.loadAccount(App.getInstance()).getSessionid(), "commodityid", commodityId)).getAsJsonObject().get("orderid").getAsString();
        assertTrue(server.markOrderPaid(order));
    }

    /** The main screen opened on the class tab, as after choosing a class course (SelectSubjectActivity). */
    private static MainActivity openClassTab() {
        App.lastTabIndex = 9528;
        return Backend.show(MainActivity.class, new Intent().putExtra("tag", 1).putExtra("showtag", 5)
                .putExtra("homeSelectCourse", new Gson().toJson(App.getInstance().homeCourses)));
    }

    private static int count(ListView l) {
        return l.getAdapter() == null ? -1 : l.getAdapter().getCount();
    }

    private static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        return v == null ? null : v.getText().toString();
    }

    private static Activity click(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        return Backend.next(from);
    }

    @Test
    public void classCentre() throws Exception {
        buy("5001");
        MainActivity main = openClassTab();
        // The class page of the held course: its live timetable shows the two lessons not yet over.
        Backend.waitFor(() -> main.findViewById(R.id.class_listview_live) != null && count(main.findViewById(R.id.class_listview_live)) == 2);
        assertEquals("0道题", text(main, R.id.class_brush_num));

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

        // Video learning: the recorded modules, then the past live term.
        Activity video = click(main, R.id.class_study_video);
        assertEquals(VideoLearningActivity.class, video.getClass());
        RecyclerView videos = video.findViewById(R.id.video_learning_rv);
        Backend.waitFor(() -> videos.getAdapter().getItemCount() == 4);

        assertEquals(LivePreviewAct.class, click(main, R.id.linear_live_preview).getClass());

        // Study history: a chapter paper left unfinished is listed.
        Backend.post(server, "/study/loadnewpaper", "sessionid", App.loadAccount(main).getSessionid(), "unitid", "7001", "type", "31");
        Activity history = click(main, R.id.go_shuatinum);
        assertEquals(StudyHistoryActivity.class, history.getClass());
        Backend.waitFor(() -> history.findViewById(R.id.list) != null && count(history.findViewById(R.id.list)) > 0);
    }

    @Test
    public void courseNotBoughtStaysClosed() throws Exception {
        MainActivity main = openClassTab();
        Backend.waitFor(() -> "你还未购买此课程哦~".equals(text(main, R.id.course_text)));
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.no_buy_course_rl).getVisibility());
        assertEquals(-1, count(main.findViewById(R.id.class_listview_live)));
        Activity shop = click(main, R.id.goto_buycourse);
        assertEquals(VIPCoursesActivity.class, shop.getClass());
        assertEquals("1414", shop.getIntent().getStringExtra("CateID"));
    }

    @Test
    public void unsignedAgreementLeadsToSigning() throws Exception {
        buy("5002");
        MainActivity main = openClassTab();
        Backend.waitFor(() -> "你还未购买此课程哦~".equals(text(main, R.id.course_text)));
        TabLayout tabs = main.findViewById(R.id.home_tablayout);
        assertEquals(2, tabs.getTabCount());
        // The first course's checks (tab selected, course loaded) are both answered before the tap.
        for (int i = 0; i < 10; i++) {
            Backend.waitFor(() -> true);
            Thread.sleep(50);
        }
        tabs.getTabAt(1).select();
        Backend.waitFor(() -> "您还未签署相关协议，请签署后再来学习~".equals(text(main, R.id.course_text)));
        Activity sign = click(main, R.id.goto_buycourse);
        assertEquals(SignAnAgreementActivity.class, sign.getClass());
        assertEquals("202", sign.getIntent().getStringExtra("courseId"));
    }
}
