/*
 * Plays BaijiaYun recorded lessons of goods 5001 through BJYViewVideoAct and
 * BJYRecommendAGoodLessonActivity, against a backend server that setUp logs into and sets as the
 * player SDK's custom domain. mediaOf asks the server for a lesson's token, builds the 1080P
 * service URL and registers a 10000 ms duration for it, so the controller shows 00:00:10 and the
 * time advances as the main looper idles. open reaches the lesson screen from the home's 视频课程,
 * while secondLessonOfBoughtGoods reaches it through 我的 and my courses. Tests with bought goods
 * call mediaOf for 8101 and 8102 first. The not-bought test moves the server clock on between two
 * visits so that it meets the expired trial card.
 */
package com.prisavan.baijiayun.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.constant.VideoDefinition;
import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.MyCourseActivityNew;
import com.prisavan.activities.SafePaymentActivity;
import com.prisavan.activities.SafePaymentTest;
import com.prisavan.baijiayun.view.BJYVideoMediaController;
import com.prisavan.utils.TimeLimitDialog;
import com.prisavan_health.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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

/** A BaijiaYun recorded lesson plays once bought; without purchase the trial card rules stay. */
@RunWith(RobolectricTestRunner.class)
public class BJYViewVideoActTest {
    private BackendServer server;
    /**
     * The login's session, kept for mediaOf's token request.
     */
    private String sessionId;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        sessionId = Backend.login(server).getSessionid();
        // Points the player SDK at the server, so lesson URLs built from its domain go there.
        new BJYPlayerSDK.Builder(RuntimeEnvironment.getApplication()).setCustomDomain(server.url()).build();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Lets the stand-in service's file of a lesson have a length (Robolectric answers for it). */
    private void mediaOf(String vid) throws Exception {
        // The token is read from parameters.token in the getvideocode answer for vid.
        String token = new JSONObject(Backend.post(server, "/video/getvideocode", "sessionid", sessionId, "vid", vid))
                .getJSONObject("parameters").getString("token");
        // The metadata is keyed by this exact URL, built from the lesson's path, its token and the
        // 1080P definition.
        String url = BJYPlayerSDK.serviceUrl("/vod/video/" + vid, token, VideoDefinition._1080P);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(url, new HashMap<>()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
    }

    /** The home's 视频课程 -> the BaijiaYun goods of course 201 (百家云精讲). */
    private BJYViewVideoAct open() throws Exception {
        MainActivity main = Backend.show(MainActivity.class, new Intent());
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "视频课程") != null);
        Screens.click(main, "视频课程");
        Activity modules = Backend.next(main);
        // The label containing '|' is passed to Screens.find as it stands.
        Backend.waitFor(() -> Screens.find(modules.getWindow().getDecorView(), "专业知识一|专业知识一 百家云精讲") != null);
        Screens.click(modules, "专业知识一|专业知识一 百家云精讲");
        Activity act = Backend.next(modules);
        assertTrue(act instanceof BJYViewVideoAct);
        return (BJYViewVideoAct) act;
    }

    /** A bought lesson plays; the lesson list then offers the second lesson, which plays in turn. */
    @Test
    @Config(qualifiers = "h3000dp") // the whole lesson list is laid out
    public void boughtLessonPlays() throws Exception {
        Backend.buyPaid(server, "5001");
        mediaOf("8101");
        mediaOf("8102");

        BJYViewVideoAct act = open();
        // Either playback starts by itself or the controller sits at playState 1; the wait accepts
        // both.
        Backend.waitFor(() -> act.isPlaying || act.mediaController.playState == 1);
        if (!act.isPlaying) {
            // on mobile data the first video waits on its cover until the user plays it
            Screens.tap(act.mediaController.playPauseView);
        }
        assertTrue(act.isPlaying);
        // the stand-in plays by ticking once a second
        for (int i = 0; i < 10 && !"00:00:03".contentEquals(act.mediaController.currentTimeView.getText()); i++) {
            // At most ten one-second idles, stopping once 00:00:03 shows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("00:00:03", act.mediaController.currentTimeView.getText().toString());
        // The total of 00:00:10 comes from the 10000 ms duration that mediaOf registered.
        assertEquals("00:00:10", act.mediaController.totalTimeView.getText().toString());

        Backend.waitFor(() -> Screens.find(act.getWindow().getDecorView(), "第二讲 药物的相互作用") != null);
        Screens.click(act, "第二讲 药物的相互作用");
        // The switch is done once the controller shows the second lesson's title and its loading
        // layout is gone; 8102's media then plays to 00:00:03.
        Backend.waitFor(() -> Screens.find(act.mediaController, "第二讲 药物的相互作用") != null
                && act.mediaController.loadingLayout.getVisibility() == View.GONE);
        Screens.waitTimed(() -> "00:00:03".contentEquals(act.mediaController.currentTimeView.getText()));

        Screens.tap(act.mediaController.playPauseView);
        // The same control now pauses.
        assertFalse(act.isPlaying);
    }

    /** Not bought: the first visit starts the trial; once it is used up the screen shows the buy card,
     *  whose 立即购买 opens the goods that sells the video. */
    @Test
    public void lessonNotBoughtShowsTheBuyCardOnceTheTrialIsUsed() throws Exception {
        BJYViewVideoAct first = open();
        Backend.waitFor(() -> Screens.dialog().contains("开始试看"));
        Screens.clickDialog("开始试看");
        // The lesson's play address is asked for (and the trial starts) once the card is taken.
        Backend.waitFor(() -> Screens.find(first.mediaController, "第一讲 药物的体内过程") != null);
        // The first visit is closed before the clock moves.
        first.finish();
        // Moves the server's clock on by 601_000, so the second visit finds the trial used up.
        server.advanceClock(601_000);

        BJYViewVideoAct act = open();
        // Polls until the latest dialog is a TimeLimitDialog that is showing.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimeLimitDialog
                && ShadowDialog.getLatestDialog().isShowing());
        TimeLimitDialog card = (TimeLimitDialog) ShadowDialog.getLatestDialog();
        assertEquals("体验卡已过期", ((TextView) card.findViewById(R.id.time_limit_title)).getText().toString());
        // The same title and the 去购买 label also show on the screen itself, and nothing plays.
        assertEquals("体验卡已过期", ((TextView) act.findViewById(R.id.id_tv_left_title)).getText().toString());
        assertEquals("去购买", ((TextView) act.findViewById(R.id.id_tv_to_next)).getText().toString());
        assertFalse(act.isPlaying);

        // 立即购买 opens the goods that sells the video (精讲班, holding course 201), bought at its price
        // less the user's 新人立减20, which the payment page takes off once the coupons come
        Screens.tap(card.findViewById(R.id.time_limit_confirm));
        Activity goods = Backend.next(act);
        assertTrue(goods instanceof CommodityDetailsActivity);
        // The goods opened is 5001, the goods the other tests buy.
        assertEquals("5001", goods.getIntent().getStringExtra("id"));
        Backend.waitFor(() -> Screens.texts(goods).contains("专业知识一 精讲班\n药学专业知识（一）精讲班 视频+题库\n"));
        SafePaymentActivity pay = SafePaymentTest.checkout((CommodityDetailsActivity) goods);
        TextView price = pay.findViewById(R.id.pay_safe_tv_order_price);
        // The order price reaches 279.00 only after the coupons load, so the wait polls instead of
        // reading once.
        Backend.waitFor(() -> "279.00".contentEquals(price.getText()));
    }

    /** The goods bought, my tab -> my courses -> the goods: the user picks the chapter's second lesson. */
    private Activity secondLessonOfBoughtGoods() throws Exception {
        Backend.buyPaid(server, "5001");
        mediaOf("8101");
        mediaOf("8102");
        MainActivity main = Backend.show(MainActivity.class, new Intent());
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "我的") != null);
        Screens.click(main, "我的");
        // The my-courses entry is looked up only after the 我的 tab is chosen, so the wait comes
        // before the tap.
        Backend.waitFor(() -> main.findViewById(R.id.my_course_tv) != null);
        Screens.tap(main.findViewById(R.id.my_course_tv));
        Activity mine = Backend.next(main);
        assertTrue(mine instanceof MyCourseActivityNew);
        Backend.waitFor(() -> Screens.find(mine.getWindow().getDecorView(), "专业知识一 百家云精讲") != null);
        Screens.click(mine, "专业知识一 百家云精讲");
        Activity goods = Backend.next(mine);
        // The bought goods opens in BJYRecommendAGoodLessonActivity, whose label still reads 去购买.
        assertTrue(goods instanceof BJYRecommendAGoodLessonActivity);
        assertEquals("去购买", ((TextView) goods.findViewById(R.id.id_tv_to_next)).getText().toString());
        // the chapter opens on its first lesson; the user picks the second one
        Backend.waitFor(() -> Screens.find(goods.getWindow().getDecorView(), "第二讲 药物的相互作用") != null);
        Screens.click(goods, "第二讲 药物的相互作用");
        return goods;
    }

    /** My tab -> my courses -> the bought BaijiaYun goods: the user picks the chapter's second lesson. */
    @Test
    @Config(qualifiers = "h3000dp") // the whole catalog is laid out
    public void boughtGoodsFromMyCoursesPlaysAChapterLesson() throws Exception {
        Activity goods = secondLessonOfBoughtGoods();
        BJYVideoMediaController controller = goods.findViewById(R.id.fragment_video_alivc_controller);
        // The pick is done once the controller shows the second lesson's title and its loading
        // layout is gone.
        Backend.waitFor(() -> Screens.find(controller, "第二讲 药物的相互作用") != null
                && controller.loadingLayout.getVisibility() == View.GONE);
        Screens.waitTimed(() -> "00:00:03".contentEquals(controller.currentTimeView.getText()));
        // The total again comes from the 10000 ms duration registered for 8102.
        assertEquals("00:00:10", controller.totalTimeView.getText().toString());
    }

    /** The same lesson played to its end offers 重新播放, and a tap plays it again from the start. */
    @Test
    @Config(qualifiers = "h3000dp") // the whole catalog is laid out
    public void lessonPlayedToTheEndIsReplayed() throws Exception {
        Activity goods = secondLessonOfBoughtGoods();
        BJYVideoMediaController controller = goods.findViewById(R.id.fragment_video_alivc_controller);
        // Waits until the lesson has played its 10 seconds to the end and the replay cover shows.
        Screens.waitTimed(() -> controller.replayCoverView.getVisibility() == View.VISIBLE);
        assertTrue(Screens.texts(controller).contains("当前视频已播放完成"));
        Screens.click(controller, "重新播放");
        // The cover hides right after the tap.
        assertEquals(View.GONE, controller.replayCoverView.getVisibility());
        // Reaching 00:00:02 shows that playback started again from zero.
        Screens.waitTimed(() -> "00:00:02".contentEquals(controller.currentTimeView.getText()));
        // Replaying keeps the screen open.
        assertFalse(goods.isFinishing());
    }
}
