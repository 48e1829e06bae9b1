package com.prisavan.baijiayun.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.prisavan.App;
import com.prisavan.Backend;
import com.prisavan.activities.LiveEvaluationActivity;
import com.prisavan.activities.LiveRooms;
import com.prisavan.view.FullRatingBar;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J28: the BaijiaYun replay enters its playback room; leaving it leads to the evaluation, which the server keeps. */
@RunWith(RobolectricTestRunner.class)
public class BJYReplayRoomTest {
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

    private String evaluated() throws Exception {
        return Backend.post(server, "/video/checkEvaluateAuditionClass", "courseid", "201", "vid", "9005",
                "sessionid", App.loadAccount(org.robolectric.RuntimeEnvironment.getApplication()).getSessionid());
    }

    @Test
    public void replayIsEvaluatedOnLeaving() throws Exception {
        Intent intent = LiveRooms.open("9005");
        assertEquals(BJYReplayChatRoomActivity.class.getName(), intent.getComponent().getClassName());
        BJYReplayChatRoomActivity room = Robolectric.buildActivity(BJYReplayChatRoomActivity.class, intent).setup().get();
        ListView chat = room.findViewById(R.id.listview);
        Backend.waitFor(() -> chat.getAdapter() != null);
        assertTrue(LiveRooms.texts(room.findViewById(R.id.videocontroller)).contains("药学直播第4讲（回放）"));

        room.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.evaluate_evaluate).performClick();
        assertTrue(room.isFinishing());
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(LiveEvaluationActivity.class.getName(), next.getComponent().getClassName());
        LiveEvaluationActivity evaluation = Robolectric.buildActivity(LiveEvaluationActivity.class, next).setup().get();

        evaluation.findViewById(R.id.submit_layout).performClick();
        assertTrue(LiveRooms.dialogShows("请完成打分"));
        assertFalse(evaluation.isFinishing());
        for (int bar : new int[]{R.id.star1, R.id.star2, R.id.star3, R.id.star5}) {
            ((ViewGroup) evaluation.<FullRatingBar>findViewById(bar)).getChildAt(3).performClick();
        }
        evaluation.findViewById(R.id.submit_layout).performClick();
        Backend.waitFor(evaluation::isFinishing);
        assertTrue(evaluated().contains("\"evaluated\":true"));
    }
}
