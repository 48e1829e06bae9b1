package com.prisavan.activities;

import android.content.Intent;
import android.widget.TextView;

import com.prisavan.Backend;
import com.prisavan.utils.CourseOpener;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24: a free live's page books an upcoming live, opens a running one; a paid lesson stays closed. */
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

    private LiveDetailsActivity details(String liveId) {
        Intent intent = new Intent().putExtra("liveId", liveId).putExtra("attr", "1").putExtra("liveState", "");
        return Robolectric.buildActivity(LiveDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void upcomingLiveIsBooked() throws Exception {
        LiveDetailsActivity page = details("702");
        TextView state = page.findViewById(R.id.id_tv_state);
        Backend.waitFor(() -> "直播未开始".contentEquals(state.getText()));
        page.findViewById(R.id.live_details_subscribe_btn).performClick();
        TextView button = page.findViewById(R.id.live_details_subscribe_tv);
        Backend.waitFor(() -> "已预约".contentEquals(button.getText()));
        assertTrue(Backend.post(server, "/zypublicclass/getlivedclass", "liveId", "702", "sessionid",
                com.prisavan.App.loadAccount(page).getSessionid()).contains("\"isSubscribe\":\"1\""));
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
