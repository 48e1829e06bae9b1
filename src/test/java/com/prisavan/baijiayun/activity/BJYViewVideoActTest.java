package com.prisavan.baijiayun.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.constant.VideoDefinition;
import com.prisavan.App;
import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.activities.MyCourseActivityNew;
import com.prisavan.baijiayun.view.BJYVideoMediaController;
import com.prisavan.utils.TimeLimitDialog;
import com.prisavan_health.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashMap;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: a BaijiaYun recorded lesson plays once bought; without purchase the trial card rules stay. */
@RunWith(RobolectricTestRunner.class)
public class BJYViewVideoActTest {
    private BackendServer server;
    private String sessionId;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        sessionId = Backend.login(server).getSessionid();
        new BJYPlayerSDK.Builder(RuntimeEnvironment.getApplication()).setCustomDomain(server.url()).build();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Asks for lesson 8101's play address as the app does (this also starts a trial when not bought). */
    private JSONObject videoCode() throws Exception {
        return new JSONObject(Backend.post(server, "/video/getvideocode", "sessionid", sessionId, "vid", "8101"));
    }

    /** Lets the stand-in service's file of a lesson have a length (Robolectric answers for it). */
    private void mediaOf(String vid) throws Exception {
        String token = new JSONObject(Backend.post(server, "/video/getvideocode", "sessionid", sessionId, "vid", vid))
                .getJSONObject("parameters").getString("token");
        String url = BJYPlayerSDK.serviceUrl("/vod/video/" + vid, token, VideoDefinition._1080P);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(url, new HashMap<>()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
    }

    private BJYViewVideoAct open() {
        Intent intent = new Intent().putExtra("title", "精讲课堂").putExtra("module", "13").putExtra("courseId", "201");
        return Robolectric.buildActivity(BJYViewVideoAct.class, intent).setup().get();
    }

    @Test
    public void boughtLessonPlays() throws Exception {
        String order = new JSONObject(Backend.post(server, "/order/buycourse", "sessionid", sessionId, "commodityid", "5001"))
                .getString("orderid");
        assertTrue(server.markOrderPaid(order));
        mediaOf("8101");

        BJYViewVideoAct act = open();
        Backend.waitFor(() -> act.isPlaying || act.mediaController.playState == 1);
        if (!act.isPlaying) {
            // on mobile data the first video waits on its cover until the user plays it
            act.mediaController.playPauseView.performClick();
        }
        assertTrue(act.isPlaying);
        // the stand-in plays by ticking once a second
        for (int i = 0; i < 10 && !"00:00:03".contentEquals(act.mediaController.currentTimeView.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("00:00:03", act.mediaController.currentTimeView.getText().toString());
        assertEquals("00:00:10", act.mediaController.totalTimeView.getText().toString());

        act.mediaController.playPauseView.performClick();
        assertFalse(act.isPlaying);
    }

    @Test
    public void lessonNotBoughtShowsTheBuyCardOnceTheTrialIsUsed() throws Exception {
        assertEquals(0, videoCode().getInt("errcode"));
        server.advanceClock(601_000);

        BJYViewVideoAct act = open();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimeLimitDialog
                && ShadowDialog.getLatestDialog().isShowing());
        TimeLimitDialog card = (TimeLimitDialog) ShadowDialog.getLatestDialog();
        assertEquals("体验卡已过期", ((TextView) card.findViewById(R.id.time_limit_title)).getText().toString());
        assertEquals("体验卡已过期", ((TextView) act.findViewById(R.id.id_tv_left_title)).getText().toString());
        assertFalse(act.isPlaying);

        card.findViewById(R.id.time_limit_confirm).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(CommodityDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9002", next.getStringExtra("id"));
    }

    @Test
    @Config(qualifiers = "h3000dp") // the whole catalog is laid out
    public void boughtGoodsFromMyCoursesPlaysAChapterLesson() throws Exception {
        String order = new JSONObject(Backend.post(server, "/order/buycourse", "sessionid", sessionId, "commodityid", "5001"))
                .getString("orderid");
        assertTrue(server.markOrderPaid(order));
        mediaOf("8101");
        mediaOf("8102");
        App.getInstance().currentCourse = App.getInstance().homeCourses.getCourseList().get(0);
        Activity mine = Backend.show(MyCourseActivityNew.class, new Intent());
        Backend.waitFor(() -> Screens.find(mine.getWindow().getDecorView(), "专业知识一 百家云精讲") != null);
        Screens.click(mine, "专业知识一 百家云精讲");
        Activity goods = Backend.next(mine);
        assertTrue(goods instanceof BJYRecommendAGoodLessonActivity);
        // the chapter opens on its first lesson; the user picks the second one
        Backend.waitFor(() -> Screens.find(goods.getWindow().getDecorView(), "第二讲 药物的相互作用") != null);
        Screens.click(goods, "第二讲 药物的相互作用");
        BJYVideoMediaController controller = goods.findViewById(R.id.fragment_video_alivc_controller);
        Backend.waitFor(() -> Screens.find(controller, "第二讲 药物的相互作用") != null
                && controller.loadingLayout.getVisibility() == View.GONE);
        Screens.waitTimed(() -> "00:00:03".contentEquals(controller.currentTimeView.getText()));
        assertEquals("00:00:10", controller.totalTimeView.getText().toString());
    }
}
