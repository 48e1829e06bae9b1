/*
 * Tests the class tab's chapter lessons against a local server that starts with the agreement
 * accepted and the user logged in. tapLesson opens MainActivity with the app's home courses,
 * switches to tab index 2 once the first tab's fragment exists, waits for the chapter list's
 * adapter, gives the list a size and clicks a lesson row of chapter one. A free lesson must open
 * ViewVideoAct behind a trial card and play to its end; a paid one opens the goods page until the
 * server marks goods 5001 bought. The last test follows the 购买 button beside a lesson through the
 * goods page, order confirmation and payment. tearDown replaces the static ClassFragment.classTrem
 * so a term chosen in one test is not seen by the next.
 */
package com.prisavan.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SafePaymentActivity;
import com.prisavan.activities.SafePaymentTest;
import com.prisavan.activities.ViewVideoAct;
import com.prisavan.bean.ClassTrem;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan.utils.TimeLimitDialog;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The class tab's chapter lessons: a free lesson plays in ViewVideoAct, a paid one stays locked until bought. */
@RunWith(RobolectricTestRunner.class)
public class ClassChapterVideoTest {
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
        // classTrem is static, so a fresh ClassTrem is put back after every test.
        ClassFragment.classTrem = new ClassTrem();
    }

    /** Opens the class tab once the main screen has shown its first tab, and taps the lesson at this row of the first chapter. */
    private static MainActivity tapLesson(int row) throws Exception {
        // The activity is given the logged-in user's home courses as JSON under homeSelectCourse.
        MainActivity main = Backend.show(MainActivity.class, new Intent()
                .putExtra("homeSelectCourse", new Gson().toJson(App.getInstance().homeCourses)));
        // Switching tabs before any fragment is attached could act before the main screen is
        // ready, so this waits for the first tab's fragment.
        Backend.waitFor(() -> !main.getSupportFragmentManager().getFragments().isEmpty());
        main.showTabFragment(2);
        // The list view exists only once the class tab's view is created, and it has an adapter
        // only after the chapters arrive, so both are checked.
        Backend.waitFor(() -> {
            ExpandableListView l = main.findViewById(R.id.class_list_elv);
            return l != null && l.getExpandableListAdapter() != null;
        });
        ExpandableListView chapters = main.findViewById(R.id.class_list_elv);
        // The group is expanded first so the adapter builds the child row as it would appear in an
        // expanded chapter.
        chapters.expandGroup(0);
        // The list is measured at exactly 1080 by 4000 px and laid out at that size, so it has a
        // real size before child views are requested.
        chapters.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        chapters.layout(0, 0, 1080, 4000);
        // Each lesson row of chapter 0 is itself a ListView; row picks which child, and the click
        // is sent to that inner list's first item with a null view and id 0.
        ListView lesson = (ListView) chapters.getExpandableListAdapter().getChildView(0, row, false, null, chapters);
        lesson.performItemClick(null, 0, 0);
        return main;
    }

    @Test
    public void freeLessonPlays() throws Exception {
        MainActivity main = tapLesson(0);
        // The goods' trial card is offered on the class tab.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof TimeLimitDialog));
        // Backend.next returns the activity that main started.
        Activity next = Backend.next(main);
        assertTrue(next instanceof ViewVideoAct);
        // The player is started for lesson 8301, whose media URL is checked after playback.
        assertEquals("8301", next.getIntent().getStringExtra("kpid"));
        // The player waits behind the trial card until the user starts watching.
        Backend.waitFor(() -> Screens.dialog().contains("开始试看"));
        Screens.clickDialog("开始试看");
        // The trial tip's link opens the goods that sells the lesson.
        assertEquals("去购买", ((TextView) next.findViewById(R.id.id_tv_to_next)).getText().toString());
        ExoVideoView video = next.findViewById(R.id.exo_video_player);
        // The lesson (10 s) plays through to its end.
        for (int i = 0; i < 150 && video.getExoPlayer().getPlaybackState() != 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        assertEquals(server.url() + "/media/lesson-8301.wav", video.getDownloadUrl());
        assertEquals(4, video.getExoPlayer().getPlaybackState());
        // 10000 ms is the lesson's full length, so the position shows it played to the end rather
        // than stopping early.
        assertEquals(10000, video.getCurrentPosition());
    }

    @Test
    public void paidLessonLockedUntilBought() throws Exception {
        MainActivity main = tapLesson(1);
        Activity next = Backend.next(main);
        assertEquals(CommodityDetailsActivity.class, next.getClass());
        // Marks goods 5001 bought on the server; tapLesson then builds a new MainActivity, so the
        // chapter list is fetched again with the purchase.
        Backend.buyPaid(server, "5001");
        main = tapLesson(1);
        assertEquals(ViewVideoAct.class, Backend.next(main).getClass());
    }

    /** Exam 中药's 课堂 tab: 购买 beside 第二节 opens the goods that sells 中药一 章节课, bought at its price. */
    @Test
    public void buyBesideALessonOpensItsGoods() throws Exception {
        MainActivity main = Backend.chooseExam("中药");
        Screens.click(main, "课堂");
        Backend.waitFor(() -> Screens.texts(main).contains("中药一 章节课"));
        Screens.click(main, "中药一 章节课");
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "第二节 发散风寒药") != null);
        // clickIn taps the buy_tv view inside the row that shows this lesson title.
        Screens.clickIn(main.getWindow().getDecorView(), "第二节 发散风寒药", R.id.buy_tv);
        CommodityDetailsActivity goods = (CommodityDetailsActivity) Backend.next(main);
        // The goods page is opened for goods 6402, the one that sells the lesson's course.
        assertEquals("6402", goods.getIntent().getStringExtra("id"));
        Backend.waitFor(() -> Screens.texts(goods).contains("中药一 章节课\n中药学专业知识（一）章节课\n"));
        WebView intro = goods.findViewById(R.id.course_introduction);
        // The introduction is loaded as HTML data with a base URL, not from a URL, so the shadow's
        // last loaded data is searched.
        assertTrue(shadowOf(intro).getLastLoadDataWithBaseURL().data.contains("含中药学专业知识（一）的章节课视频。"));
        // the confirmation lists it at its price and takes the new user's 新人立减20 off; the payment page keeps it
        Activity confirm = SafePaymentTest.confirmation(goods);
        Backend.waitFor(() -> Screens.texts(confirm).contains("365天\n￥199.00元\n中药学专业知识（一）章节课\n￥199.00\n"));
        // 199.00 minus the 20 new-user discount gives the 179.00 total.
        Backend.waitFor(() -> "￥179.00".contentEquals(((TextView) confirm.findViewById(R.id.id_total)).getText()));
        SafePaymentActivity pay = SafePaymentTest.pay(confirm);
        TextView price = pay.findViewById(R.id.pay_safe_tv_order_price);
        Backend.waitFor(() -> "179.00".contentEquals(price.getText()));
        // The order returned by the Alipay step must be one the server accepts as paid.
        assertTrue(server.markOrderPaid(SafePaymentTest.payByAlipay(pay)));
    }
}
