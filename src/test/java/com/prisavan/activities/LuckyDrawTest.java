package com.prisavan.activities;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.prisavan.Backend;
import com.prisavan.bean.Account;
import com.prisavan.bean.DrawDetailBean;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13: a live room's lucky draw spins once to the server's prize; with no draws left it shows DrawNoTimesActivity. */
@RunWith(RobolectricTestRunner.class)
public class LuckyDrawTest {
    private BackendServer server;
    private Account account;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        account = Backend.login(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private DrawActivity open() throws Exception {
        DrawDetailBean detail = new Gson().fromJson(Backend.post(server, "/coupon/getLuckDrawDetail", "uid", account.getUid(),
                "sessionid", account.getSessionid(), "luckId", "8001"), DrawDetailBean.class);
        return Robolectric.buildActivity(DrawActivity.class, new Intent().putExtra("drawdetailbean", detail)
                .putExtra("liveId", "1")).setup().get();
    }

    @Test
    public void oneDrawThenNoMore() throws Exception {
        DrawActivity draw = open();
        draw.findViewById(R.id.go_draw_iv).performClick();
        Backend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(draw).peekNextStartedActivity() != null;
        });
        assertEquals(DrawToastActivity.class.getName(), shadowOf(draw).getNextStartedActivity().getComponent().getClassName());

        DrawActivity again = open();
        again.findViewById(R.id.go_draw_iv).performClick();
        assertEquals(DrawNoTimesActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Backend.post(server, "/coupon/addLuckDrawRecord", "uid", account.getUid(), "sessionid", account.getSessionid(),
                "luckId", "8001", "prizeIds", "8100,8102,8104,8106").contains("40009"));
    }
}
