package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.fragments.PublicClassFragment;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.CourseOpener;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24: the open-lesson tab books an upcoming live; a free live's page opens a running one; a paid lesson stays closed. */
@RunWith(RobolectricTestRunner.class)
public class LiveListingsTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.login(server);
    }

    @After
    public void tearDown() {
        App.currentCategory = null;
        App.currentTab = -1;
        MainActivity.homeSelectCourse = null;
        App.subscribeChanged = false;
        server.stop();
    }

    private LiveDetailsActivity details(String liveId) {
        Intent intent = new Intent().putExtra("liveId", liveId).putExtra("attr", "1").putExtra("liveState", "");
        return Robolectric.buildActivity(LiveDetailsActivity.class, intent).setup().get();
    }

    /** Exam 1600's bar starts on the open-lesson tab (type 9): its live previews list an upcoming lesson to book. */
    @Test
    @Config(qualifiers = "h3000dp")
    public void upcomingLiveIsBooked() throws Exception {
        MainActivity main = Backend.show(MainActivity.class, new Intent()
                .putExtra("homeSelectCourse", Backend.post(server, "/exam/findCourceByExamId", "examId", "1600")));
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "药学直播第2讲（回放）") != null);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content_fl) instanceof PublicClassFragment);
        main.findViewById(R.id.id_rl_live_preview).performClick();
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "中药学直播预告") != null);
        assertTrue(Screens.texts(main).contains("2098-03-01 19:00-21:00"));
        Screens.clickIn(main.getWindow().getDecorView(), "中药学直播预告", R.id.id_to_state_image);
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "已预约") != null);
        org.json.JSONArray lives = new org.json.JSONObject(Backend.post(server, "/live/getOpenLiveList", "type", "1",
                "sessionid", App.loadAccount(main).getSessionid())).getJSONArray("list");
        for (int i = 0; i < lives.length(); i++) {
            assertEquals("9007".equals(lives.getJSONObject(i).getString("channelNumber")) ? "1" : "0",
                    lives.getJSONObject(i).getString("isBook"));
        }
    }

    /** Exam 1500 (template 4): 上课 tab -> 最近直播 -> the upcoming free live 702 -> its page books it. */
    @Test
    @Config(qualifiers = "h3000dp")
    public void recentLiveIsSubscribedOnItsPage() throws Exception {
        String nurses = Backend.post(server, "/exam/findCourceByExamId", "examId", "1500");
        new CipherSharedPreferences(RuntimeEnvironment.getApplication(), null, 0).edit().putString("App_category", nurses).apply();
        App.getInstance().homeCourses = null; // a cold start restores it from App_category
        MainActivity main = Backend.show(MainActivity.class, new Intent().putExtra("showtag", 20).putExtra("homeSelectCourse", nurses));
        Backend.waitFor(() -> main.findViewById(R.id.id_recently) != null);
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "考前冲刺公开课") != null); // the tab shows the first two lives
        main.findViewById(R.id.id_recently).performClick();
        Activity recent = Backend.next(main);
        assertTrue(recent instanceof RecentLiveActivity);
        Backend.waitFor(() -> Screens.find(recent.getWindow().getDecorView(), "备考规划公开课") != null);
        Screens.click(recent, "备考规划公开课");
        Activity page = Backend.next(recent);
        assertTrue(page instanceof LiveDetailsActivity);
        // Not started: the state reads 直播未开始 (hidden behind the countdown) and the button offers booking.
        Backend.waitFor(() -> "直播未开始".contentEquals(((TextView) page.findViewById(R.id.id_tv_state)).getText())
                && Screens.texts(page).contains("立即预约"));
        page.findViewById(R.id.live_details_subscribe_btn).performClick();
        Backend.waitFor(() -> Screens.texts(page).contains("已预约"));
        assertEquals("1", new org.json.JSONObject(Backend.post(server, "/zypublicclass/getlivedclass", "liveId", "702",
                "sessionid", App.loadAccount(page).getSessionid())).getJSONObject("data").getString("isSubscribe"));
    }

    @Test
    public void runningLiveOpensItsRoom() throws Exception {
        LiveDetailsActivity page = details("701");
        Backend.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent room = shadowOf(page).getNextStartedActivity();
        assertEquals("com.prisavan.activities.AppointmentLiveActivity", room.getComponent().getClassName());
        assertEquals("701", room.getStringExtra("roomid"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void paidLessonStaysClosed() throws Exception {
        LiveDetailsActivity page = details("702");
        new CourseOpener(page, "9003", "5", "202", "专业知识二").open();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogText().contains("您还未购买此课程"));
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    private static String dialogText() {
        android.view.View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(android.view.View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
