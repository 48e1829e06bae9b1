package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.fragments.PublicClassFragment;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The open-lesson tab lists its exam's lessons and books an upcoming live; a free live is booked on its page; a paid lesson stays closed. */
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
        server.stop();
    }

    /** Exam 1600's bar starts on the open-lesson tab (type 9): its live previews list the exam's upcoming lesson to book. */
    @Test
    @Config(qualifiers = "h3000dp")
    public void upcomingLiveIsBooked() throws Exception {
        MainActivity main = Backend.chooseExam("中药");
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "CC直播公开课 回放") != null);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content_fl) instanceof PublicClassFragment);
        Screens.tap(main.findViewById(R.id.id_rl_live_preview));
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "中药学直播预告") != null);
        assertTrue(Screens.texts(main).contains("2098-03-01 19:00-21:00"));
        assertFalse(Screens.texts(main).contains("药学直播第1讲")); // another exam's open lesson
        Screens.clickIn(main.getWindow().getDecorView(), "中药学直播预告", R.id.id_to_state_image);
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "已预约") != null);
        // the booking dialog shows the whole (square) QR code
        android.view.View code = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.id_code);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(code.isShown() && code.getWidth() > 0 && code.getWidth() == code.getHeight());
        Screens.clickDialog("知道了");
        org.json.JSONArray lives = new org.json.JSONObject(Backend.post(server, "/live/getOpenLiveList", "type", "1",
                "categoryId", "1600", "sessionid", App.loadAccount(main).getSessionid())).getJSONArray("list");
        for (int i = 0; i < lives.length(); i++) {
            assertEquals("9007".equals(lives.getJSONObject(i).getString("channelNumber")) ? "1" : "0",
                    lives.getJSONObject(i).getString("isBook"));
        }
    }

    /** Exam 1500 (template 4): 上课 tab -> 最近直播 -> the upcoming free live 702 -> its page books it. */
    @Test
    @Config(qualifiers = "h3000dp")
    public void recentLiveIsSubscribedOnItsPage() throws Exception {
        MainActivity main = LiveScreens.tab("护士", "上课");
        Backend.waitFor(() -> main.findViewById(R.id.id_recently) != null);
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "考前冲刺公开课") != null); // the tab shows the first two lives
        Screens.tap(main.findViewById(R.id.id_recently));
        Activity recent = Backend.next(main);
        assertTrue(recent instanceof RecentLiveActivity);
        Backend.waitFor(() -> Screens.find(recent.getWindow().getDecorView(), "备考规划公开课") != null);
        Screens.click(recent, "备考规划公开课");
        Activity page = Backend.next(recent);
        assertTrue(page instanceof LiveDetailsActivity);
        // Not started: the state reads 直播未开始 (hidden behind the countdown) and the button offers booking.
        Backend.waitFor(() -> "直播未开始".contentEquals(((TextView) page.findViewById(R.id.id_tv_state)).getText())
                && Screens.texts(page).contains("立即预约"));
        Screens.tap(page.findViewById(R.id.live_details_subscribe_btn));
        Backend.waitFor(() -> Screens.texts(page).contains("已预约"));
        assertEquals("1", new org.json.JSONObject(Backend.post(server, "/zypublicclass/getlivedclass", "liveId", "702",
                "sessionid", App.loadAccount(page).getSessionid())).getJSONObject("data").getString("isSubscribe"));
    }

    /** The user pulls free live 702's page down to refresh it, twice: the page still shows its description once. */
    @Test
    public void refreshedPageShowsItsDescriptionOnce() throws Exception {
        LiveDetailsActivity page = Backend.show(LiveDetailsActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                LiveDetailsActivity.class).putExtra("liveId", "702"));
        android.view.ViewGroup description = page.findViewById(R.id.live_details_fram);
        Backend.waitFor(() -> Screens.texts(description).contains("备考规划"));
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = page.findViewById(R.id.swipe_live);
        for (int i = 0; i < 2; i++) {
            pullDown(swipe);
            assertTrue(swipe.isRefreshing());
            // the spinner settles in frames the test does not draw, and then asks for the page again
            ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) Backend.field(swipe, "mListener")).onRefresh();
            Backend.waitFor(() -> !swipe.isRefreshing());
        }
        assertEquals(1, description.getChildCount());
    }

    /** A finger drawn down from the top of v, far enough to refresh it, then lifted. */
    private static void pullDown(android.view.View v) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        for (float[] e : new float[][]{{android.view.MotionEvent.ACTION_DOWN, 0, 1}, {android.view.MotionEvent.ACTION_MOVE, 10, 40},
                {android.view.MotionEvent.ACTION_MOVE, 20, 1000}, {android.view.MotionEvent.ACTION_UP, 30, 1000}}) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + (long) e[1], (int) e[0], x, e[2], 0));
        }
    }

    /** Exam 1600's running open lesson of a course the user does not hold: entering it is refused. */
    @Test
    @Config(qualifiers = "h3000dp")
    public void paidLessonStaysClosed() throws Exception {
        MainActivity main = Backend.chooseExam("中药");
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "CC直播公开课 回放") != null);
        Screens.tap(main.findViewById(R.id.id_rl_live_preview));
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "中药学直播精讲") != null);
        Screens.clickIn(main.getWindow().getDecorView(), "中药学直播精讲", R.id.id_to_state_image);
        Backend.waitFor(() -> Screens.dialog().contains("您还未购买此课程"));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
