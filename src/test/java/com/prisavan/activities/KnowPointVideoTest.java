/*
 * Opens knowledge-point videos in TvActivity, reached through the home's 视频课程 and
 * HomeVideoModuleActivity, under Robolectric against a per-test BackendServer. openKnowPoints
 * gives the chapter-lesson page, and tapPoint keeps retrying until a point in section 第一节 药物的定义
 * has been clicked. 考点一 is free and plays lesson-8001.wav. 考点二 plays lesson-8002.wav only once
 * 5001 is bought, or after a purchase made from its 去购买 dialog. In that case the page is opened
 * anew so it loads the bought course.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Knowledge-point videos (TvActivity from the home's video courses): a free point plays, a paid one stays closed until bought, and each load leaves the points listed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp") // the whole point list is laid out
public class KnowPointVideoTest {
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

    /** The home's 视频课程 lists the exam's video modules; the user taps the chapter lessons (章节课). */
    private TvActivity openKnowPoints() throws Exception {
        MainActivity main = Backend.show(MainActivity.class, new Intent());
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "视频课程") != null);
        Screens.click(main, "视频课程");
        Activity modules = Backend.next(main);
        // The exact class is compared, so a subclass would not pass.
        assertEquals(HomeVideoModuleActivity.class, modules.getClass());
        // The module is found by its whole label, both of its parts joined by "|" as the code
        // spells it.
        Backend.waitFor(() -> Screens.find(modules.getWindow().getDecorView(), "专业知识一|专业知识一 章节课") != null);
        Screens.click(modules, "专业知识一|专业知识一 章节课");
        Activity tv = Backend.next(modules);
        assertEquals(TvActivity.class, tv.getClass());
        return (TvActivity) tv;
    }

    /** Opens the points' section in the chapter list and taps a point. After a purchase the page loads its list on create and again on resume; a tap that came between, or the list rebuilt while a tap waits for its frame, finds the section closed, and it is tapped again. */
    private static void tapPoint(TvActivity tv, String point) throws Exception {
        Backend.waitFor(() -> Screens.find(tv.getWindow().getDecorView(), "第一节 药物的定义") != null);
        // waitFor calls this lambda again while it returns false, so one attempt that misses the
        // point is simply retried.
        Backend.waitFor(() -> {
            try {
                // The section is opened only when the point is not already shown, because a second
                // click might close it again.
                if (Screens.find(tv.getWindow().getDecorView(), point) == null) Screens.click(tv, "第一节 药物的定义");
                // Running the main looper lays out the opened section before the point is looked
                // up.
                shadowOf(Looper.getMainLooper()).idle();
                Screens.click(tv, point);
                return true;
            } catch (AssertionError rebuiltMeanwhile) {
                return false;
            }
        });
    }

    @Test
    public void freePointPlays() throws Exception {
        TvActivity tv = openKnowPoints();
        tapPoint(tv, "考点一 药物的定义");
        ExoVideoView video = tv.findViewById(R.id.exo_video_player);
        // State 4 is ExoPlayer's STATE_ENDED, so the free point plays to its end.
        Screens.waitTimed(() -> video.getExoPlayer().getPlaybackState() == 4);
        assertEquals(server.url() + "/media/lesson-8001.wav", video.getDownloadUrl());
    }

    /** The course bought: once a point has loaded, the 视频 tab still lists the points, and the next one tapped plays with its list and handout pages. */
    @Test
    public void secondPointPlaysAfterFirst() throws Exception {
        // With 5001 bought and paid, the course's paid points are open.
        Backend.buyPaid(server, "5001");
        TvActivity tv = openKnowPoints();
        tapPoint(tv, "考点一 药物的定义");
        ExoVideoView video = tv.findViewById(R.id.exo_video_player);
        Screens.waitTimed(() -> (server.url() + "/media/lesson-8001.wav").equals(video.getDownloadUrl()));
        // The page reloads after the first point loads; the looper is run until it is idle so the
        // list can settle before the second point is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Backend.waitFor(() -> Screens.find(tv.getWindow().getDecorView(), "考点二 药物的分类") != null);
        Screens.click(tv, "考点二 药物的分类");
        Screens.waitTimed(() -> (server.url() + "/media/lesson-8002.wav").equals(video.getDownloadUrl()));
        shadowOf(Looper.getMainLooper()).idle();
        // 考点一 still listed after the second load shows that the point list stays in place.
        Backend.waitFor(() -> Screens.find(tv.getWindow().getDecorView(), "考点一 药物的定义") != null);
        Screens.click(tv, "讲义"); // the point has no handout: its page says so
        shadowOf(Looper.getMainLooper()).idle();
        Backend.waitFor(() -> Screens.find(tv.getWindow().getDecorView(), "暂无讲义~") != null);
    }

    /** The course is not bought: tapping its paid point asks to buy, nothing of it plays, and 去购买 offers its goods. */
    @Test
    public void paidPointAsksToBuy() throws Exception {
        TvActivity tv = openKnowPoints();
        tapPoint(tv, "考点二 药物的分类");
        // The dialog says the video cannot be studied until it is bought.
        Screens.waitTimed(() -> Screens.dialog().contains("您尚未购买，无法学习本视频内容"));
        ExoVideoView video = tv.findViewById(R.id.exo_video_player);
        // The paid point's media never became the player's URL.
        assertTrue(!(server.url() + "/media/lesson-8002.wav").equals(video.getDownloadUrl()));
        // Under the message's 确定, 去购买 offers the goods that hold the video module's course, at its price.
        Screens.clickDialog("确定");
        // 去购买 stands under the message's 确定 and is clicked where it appears.
        Screens.clickDialogHolding("去购买", "去购买");
        Activity buy = Backend.next(tv);
        assertEquals(SelectServicesActivity.class, buy.getClass());
        Backend.waitFor(() -> Screens.texts(buy).contains("《药学专业知识（一）》专业知识一 精讲班"));
        // The goods that hold the module's course cost ￥299.00.
        assertEquals("￥299.00", ((android.widget.TextView) buy.findViewById(R.id.actual_payment_text)).getText().toString());
        // Bought and paid there, 章节课 opened again (reloading on its return, as after any purchase) lists its lessons, and the point plays.
        Screens.click(buy, "确认购买");
        SafePaymentActivity pay = (SafePaymentActivity) Backend.next(buy);
        // A non-empty order number shows the order was created before it is paid.
        Backend.waitFor(() -> !SafePaymentTest.orderNumber(pay).isEmpty());
        assertTrue(server.markOrderPaid(SafePaymentTest.payByAlipay(pay)));
        // paidOpensSuccess checks that the paid page leads to success before 章节课 is opened again.
        SafePaymentTest.paidOpensSuccess(pay);
        // A new TvActivity is opened so that it loads the lesson list with the course now bought.
        TvActivity again = openKnowPoints();
        tapPoint(again, "考点二 药物的分类");
        ExoVideoView played = again.findViewById(R.id.exo_video_player);
        Screens.waitTimed(() -> (server.url() + "/media/lesson-8002.wav").equals(played.getDownloadUrl()));
    }
}
