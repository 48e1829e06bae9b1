package com.prisavan.baijiayun.activity;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.ViewGroup;

import com.baijiayun.BJYPlayerSDK;
import com.prisavan.App;
import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.activities.LiveEvaluationActivity;
import com.prisavan.activities.LiveScreens;
import com.prisavan.baijiayun.view.BJYReplayMediaController;
import com.prisavan.view.FullRatingBar;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashMap;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The BaijiaYun replay plays its room's video; leaving it leads to the evaluation, which the server keeps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp") // the 直播学习 list lays out every lesson
public class BJYReplayRoomTest {
    private BackendServer server;
    private ActivityController<BJYReplayChatRoomActivity> roomController;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.login(server);
        // The player's video service is the app's setting of the player SDK, pointed at the stand-in.
        setVideoService(server.url());
    }

    @After
    public void tearDown() {
        setVideoService(RuntimeEnvironment.getApplication().getString(R.string.BJYhost));
        server.stop();
    }

    private static void setVideoService(String domain) {
        new BJYPlayerSDK.Builder(RuntimeEnvironment.getApplication()).setCustomDomain(domain).build();
    }

    /** Opens replay 9005 from course 201's 直播学习 list and waits until it plays. */
    private BJYReplayChatRoomActivity openPlaying() throws Exception {
        // The playback record names the stand-in's media; the stand-in player reads its length, which Robolectric answers.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(server.url() + "/media/lesson-8001.wav",
                new HashMap<>()), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        Intent intent = LiveScreens.lesson(server, "药学直播第4讲（回放）");
        assertEquals(BJYReplayChatRoomActivity.class.getName(), intent.getComponent().getClassName());
        roomController = Robolectric.buildActivity(BJYReplayChatRoomActivity.class, intent).setup();
        BJYReplayChatRoomActivity room = roomController.get();
        BJYReplayMediaController controller = room.findViewById(R.id.videocontroller);
        Backend.waitFor(() -> "00:00:10".contentEquals(controller.allTimeTextView.getText()));
        return room;
    }

    @Test
    public void replayPlaysTheRoomsVideo() throws Exception {
        BJYReplayChatRoomActivity room = openPlaying();
        BJYReplayMediaController controller = room.findViewById(R.id.videocontroller);
        // the stand-in plays by ticking once a second
        for (int i = 0; i < 10 && !"00:00:03".contentEquals(controller.nowTimeTextView.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("00:00:03", controller.nowTimeTextView.getText().toString());
        // the video box is as high as the live room's, 180 dp
        assertEquals(180 * room.getResources().getDisplayMetrics().density, room.findViewById(R.id.playerView).getHeight(), 1);

        Screens.tap(controller.playButton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:00:03", controller.nowTimeTextView.getText().toString());

        // 关闭 closes the video; the slides stay
        Screens.tap(room.findViewById(R.id.close_baijiayun_video));
        assertFalse(room.findViewById(R.id.playerView).isShown());
        assertTrue(room.findViewById(R.id.pptframelayout).isShown());
    }

    /** The last watched position does not load (the network fails just then): the replay opens all the same. */
    @Test
    public void replayOpensWhenItsLastPositionFailsToLoad() throws Exception {
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(server.url() + "/media/lesson-8001.wav",
                new HashMap<>()), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        Intent intent = LiveScreens.lesson(server, "药学直播第4讲（回放）");
        App.apiHost = "http://127.0.0.1:1"; // nothing answers there
        BJYReplayChatRoomActivity room = Robolectric.buildActivity(BJYReplayChatRoomActivity.class, intent).setup().get();
        Backend.waitFor(() -> room.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        App.apiHost = server.url();
        BJYReplayMediaController controller = room.findViewById(R.id.videocontroller);
        Backend.waitFor(() -> "00:00:10".contentEquals(controller.allTimeTextView.getText()));
    }

    /** The study time (seconds) the server has taken off course 201. */
    private long studied() {
        try {
            String reply = Backend.post(server, "/myStudyCenter/findMyCourseDetailNew", "courseid", "201",
                    "sessionid", App.loadAccount(RuntimeEnvironment.getApplication()).getSessionid());
            return new org.json.JSONObject(reply).getLong("totalTime");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void studyTimeCountsAgainAfterTheAppComesBack() throws Exception {
        openPlaying();
        // each full minute on the replay is taken off the course's study time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Backend.waitFor(() -> studied() == 60);

        // in the background nothing is counted
        roomController.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals(60, studied());

        // back on the replay, the minutes count again
        roomController.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Backend.waitFor(() -> studied() == 120);
    }

    private String evaluated() throws Exception {
        return Backend.post(server, "/video/checkEvaluateAuditionClass", "courseid", "201", "vid", "9005",
                "sessionid", App.loadAccount(RuntimeEnvironment.getApplication()).getSessionid());
    }

    @Test
    public void replayIsEvaluatedOnLeaving() throws Exception {
        BJYReplayChatRoomActivity room = openPlaying();
        assertTrue(Screens.texts(room.findViewById(R.id.videocontroller)).contains("药学直播第4讲（回放）"));
        // The room asks the server on entering whether the lesson was evaluated; until it answers, back leaves at once.
        Backend.waitFor(() -> !(Boolean) Backend.field(room, "canLeave"));

        room.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        Screens.tap(ask.findViewById(R.id.evaluate_evaluate));
        assertTrue(room.isFinishing());
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(LiveEvaluationActivity.class.getName(), next.getComponent().getClassName());
        LiveEvaluationActivity evaluation = Robolectric.buildActivity(LiveEvaluationActivity.class, next).setup().get();

        Screens.tap(evaluation.findViewById(R.id.submit_layout));
        assertTrue(Screens.dialog().contains("请完成打分"));
        assertFalse(evaluation.isFinishing());
        for (int bar : new int[]{R.id.star1, R.id.star2, R.id.star3, R.id.star5}) {
            Screens.tap(((ViewGroup) evaluation.<FullRatingBar>findViewById(bar)).getChildAt(3));
        }
        Screens.tap(evaluation.findViewById(R.id.submit_layout));
        Backend.waitFor(evaluation::isFinishing);
        assertTrue(evaluated().contains("\"evaluated\":true"));
    }
}
