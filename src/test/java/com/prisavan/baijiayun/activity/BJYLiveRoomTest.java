package com.prisavan.baijiayun.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;
import com.prisavan.App;
import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.activities.AppointmentLiveActivity;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.activities.CommondityChooseActivity;
import com.prisavan.activities.DepositActActActivity;
import com.prisavan.activities.DepositOrderPayActivity;
import com.prisavan.activities.DrawActivity;
import com.prisavan.activities.DrawNoTimesActivity;
import com.prisavan.activities.DrawToastActivity;
import com.prisavan.activities.LiveMerchandiseDetailActivity;
import com.prisavan.activities.LiveScreens;
import com.prisavan.activities.MerchandiseActivity;
import com.prisavan.activities.MyCouponActivity;
import com.prisavan.activities.RedEnvelopeActivity;
import com.prisavan.activities.SafePaymentActivity;
import com.prisavan.activities.SafePaymentTest;
import com.prisavan.activities.SingleDepositActivity;
import com.prisavan.baijiayun.view.BJYLiveMediaController;
import com.prisavan.loginandregister.LoginTest;
import com.prisavan.bean.Account;
import com.prisavan.bean.Chatlog;
import com.prisavan.bean.DrawDetailBean;
import com.prisavan.bean.MyCoupn;
import com.prisavan.utils.ClickThrottle;
import com.prisavan_health.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The BaijiaYun live room joins a new user to its room, plays the teacher, and shows the teacher's and the user's chat;
 * in a free (marketing) live the room's red envelopes, prize draws (one spin to the server's prize) and deposits
 * reach the user.
 */
@RunWith(RobolectricTestRunner.class)
public class BJYLiveRoomTest {
    private BackendServer server;
    private LiveRoom other;
    private LiveRoom host;
    private ActivityController<AppointmentLiveActivity> freeLive;
    private int joined;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.acceptAgreement();
        // A new account (SMS sign-up): no nickname or avatar of its own yet.
        LoginTest.signUp(server, "13655501234");
    }

    @After
    public void tearDown() throws Exception {
        // the app-wide tap guard remembers the last tap's time; each test's clock starts anew
        java.lang.reflect.Field last = ClickThrottle.class.getDeclaredField("lastActionTime");
        last.setAccessible(true);
        last.setLong(null, Long.MIN_VALUE / 2);
        if (other != null) {
            other.quitRoom();
        }
        if (host != null) {
            host.quitRoom();
        }
        if (freeLive != null) {
            freeLive.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void roomShowsTeacherAndChat() throws Exception {
        BJYLiveChatRoomActivity room = enterLesson1();
        // 关闭 closes the teacher's video; the slides stay
        Screens.tap(room.findViewById(R.id.close_baijiayun_video));
        assertFalse(room.findViewById(R.id.playerView).isShown());
        assertTrue(room.findViewById(R.id.pptframelayout).isShown());

        other.getChatVM().sendMessage("同学们好");
        ListView list = room.findViewById(R.id.listview);
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        Chatlog line = (Chatlog) list.getAdapter().getItem(0);
        assertEquals("同学们好", line.getChatcontent());
        assertEquals("王老师", line.getNickname());

        Screens.tap(room.findViewById(R.id.text_act_chat_room));
        Intent input = shadowOf(room).getNextStartedActivity();
        assertEquals(BaiJiaYunChatDialogActivity.class.getName(), input.getComponent().getClassName());
        BaiJiaYunChatDialogActivity dialog = Robolectric.buildActivity(BaiJiaYunChatDialogActivity.class, input).setup().get();
        ((EditText) dialog.findViewById(R.id.etContent_act_chat_room)).setText("老师好");
        Screens.tap(dialog.findViewById(R.id.zhanshi_send_msg));
        Backend.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("老师好", ((Chatlog) list.getAdapter().getItem(1)).getChatcontent());
        Screens.tap(room.findViewById(R.id.text_handouts)); // 讲义 takes the chat's place
        assertFalse(list.isShown());
        assertTrue(Backend.post(server, "/live/getchatlog", "channelnumber", "9001",
                "sessionid", App.loadAccount(room).getSessionid()).contains("chatcontent"));
    }

    /** One tap on 切换画面 brings the teacher's video to the main window and the slides to the small one. */
    @Test
    public void oneTapSwitchesSlidesAndVideo() throws Exception {
        BJYLiveChatRoomActivity room = enterLesson1();
        View teacher = room.findViewById(R.id.playerView);
        ViewGroup main = room.findViewById(R.id.pptframelayout);
        ViewGroup small = room.findViewById(R.id.videoframelayout);
        assertEquals(small, teacher.getParent());
        Screens.tap(room.findViewById(R.id.changepptvideo));
        assertEquals(main, teacher.getParent());
        assertEquals(1, small.getChildCount());
    }

    /** The room asks the new user for a nickname, and goes on without. */
    private static void noNickname() throws Exception {
        Backend.waitFor(() -> Screens.dialog().contains("请先设置您的昵称~"));
        Screens.clickDialog("取消");
    }

    /** Another user entering room roomId through the live stand-in. */
    private LiveRoom join(long roomId, String name, String number, LPConstants.LPUserType type) {
        return new LiveRoom(new LPSignEnterRoomModel(roomId, name, number, "", 0, type, "sig"), new LPLaunchListener() {
            @Override
            public void onLaunchSteps(int step, int totalSteps) {
            }

            @Override
            public void onLaunchError(LPError error) {
            }

            @Override
            public void onLaunchSuccess(LiveRoom liveRoom) {
                joined++;
            }
        });
    }

    /** Opens lesson 药学直播第1讲 in its live room (9001), the teacher joined, and waits until the user sees the teacher. */
    private BJYLiveChatRoomActivity enterLesson1() throws Exception {
        Intent intent = LiveScreens.lesson(server, "药学直播第1讲");
        assertEquals(BJYLiveChatRoomActivity.class.getName(), intent.getComponent().getClassName());
        BJYLiveChatRoomActivity room = Robolectric.buildActivity(BJYLiveChatRoomActivity.class, intent).setup().get();
        noNickname();
        other = join(9001, "王老师", "teacher1", LPConstants.LPUserType.Teacher);
        BJYLiveMediaController controller = room.findViewById(R.id.videocontroller);
        Backend.waitFor(() -> controller.getPlayer() != null);
        return room;
    }

    /** Opens running free live 701 from its page and waits until the user is in its room, sees the teacher and has the room's host. */
    private AppointmentLiveActivity enterFreeLive() throws Exception {
        Intent intent = LiveScreens.freeLive(server, "考前冲刺公开课");
        assertEquals("701", intent.getStringExtra("roomid"));
        freeLive = Robolectric.buildActivity(AppointmentLiveActivity.class, intent).setup();
        AppointmentLiveActivity room = freeLive.get();
        noNickname();
        BJYLiveMediaController controller = room.findViewById(R.id.videocontroller);
        Backend.waitFor(() -> Screens.texts(controller).contains("直播中"));
        other = join(701, "王老师", "teacher1", LPConstants.LPUserType.Teacher);
        Backend.waitFor(() -> controller.getPlayer() != null);
        // The marketing system speaks in the room as user "6".
        host = join(701, "直播助手", "6", LPConstants.LPUserType.Student);
        Backend.waitFor(() -> joined == 2);
        return room;
    }

    /** What the room's host announces: an activity message of a type with its content. */
    private void announce(String type, String content) throws Exception {
        host.getChatVM().sendMessage(new org.json.JSONObject().put("type", type).put("content", content)
                .put("timestamp", System.currentTimeMillis()).toString());
    }

    /** What a card of the red-envelope carousel shows: a red envelope to open, a deposit's cut, or a draw. */
    private static String card(View v) {
        if (v.findViewById(R.id.unclaimed_layout).getVisibility() == View.VISIBLE) {
            return "红包";
        }
        if (v.findViewById(R.id.dj_layout).getVisibility() == View.VISIBLE) {
            return ((TextView) v.findViewById(R.id.item_dj_tv)).getText().toString();
        }
        return v.findViewById(R.id.draw_iv).getVisibility() == View.VISIBLE ? "抽奖" : "";
    }

    @Test
    public void redEnvelopesShowAndTheDrawSpinsOnce() throws Exception {
        AppointmentLiveActivity room = enterFreeLive();
        // the feedback panel is closed on entering; 咨询 opens it
        View report = room.findViewById(R.id.id_rl_report);
        assertFalse(report.isShown());
        Screens.tap(room.findViewById(R.id.id_ll_to_advise));
        assertTrue(report.isShown());
        View carousel = room.findViewById(R.id.layout_red_envelope);
        RecyclerView cards = room.findViewById(R.id.red_recylelerview);
        Backend.waitFor(() -> carousel.getVisibility() == View.VISIBLE && cards.getChildCount() > 0);
        // The carousel loops over the live's red envelopes, deposits and draws; a red envelope all taken is left out.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            shown.add(card(scrollTo(cards, i)));
        }
        assertEquals(Arrays.asList("红包", "立减\n200元", "抽奖", "红包"), shown);

        Screens.tap(scrollTo(cards, 2));
        DrawActivity draw = (DrawActivity) Backend.next(room);
        DrawDetailBean detail = (DrawDetailBean) draw.getIntent().getSerializableExtra("drawdetailbean");
        assertEquals("8001", detail.getId());
        assertEquals(1, detail.getRestNum());
        assertEquals(8, detail.getDrawurllist().size());
        Screens.tap(draw.findViewById(R.id.go_draw_iv));
        android.app.Activity toast = Backend.next(draw);
        assertTrue(toast instanceof DrawToastActivity && toast.findViewById(R.id.use_now_btn).isShown() != toast.findViewById(R.id.close_iv_losing_lottery_layout).isShown());

        // the one draw is spent: the host's call finds none left
        announce("7", "8001");
        DrawActivity again = (DrawActivity) Backend.next(room);
        Screens.tap(again.findViewById(R.id.go_draw_iv));
        assertTrue(Backend.next(again) instanceof DrawNoTimesActivity);
    }

    /** The draw's eight prize pictures come later than the 3 s the room waits for them: the draw page opens once. */
    @Test
    public void slowPrizePicturesOpenTheDrawOnce() throws Exception {
        AppointmentLiveActivity room = enterFreeLive();
        App.requestQueue.stop(); // the pictures are held back
        tapCard(room, 2);
        assertTrue(Backend.next(room) instanceof DrawActivity);
        App.requestQueue.start();
        Backend.waitFor(() -> new java.util.HashSet<>((List<?>) Backend.field(room, "drawImagePaths")).size() == 8);
        assertEquals(null, shadowOf(room).getNextStartedActivity());
    }

    /** The carousel's card at position once it is laid out first. */
    private static View scrollTo(RecyclerView cards, int position) throws Exception {
        cards.scrollToPosition(position);
        Screens.waitTimed(() -> cards.getChildCount() > 0 && cards.getChildAdapterPosition(cards.getChildAt(0)) == position);
        return cards.getChildAt(0);
    }

    /** Taps the carousel's card at position (taps on the room's cards and envelopes count once a second). */
    private static void tapCard(AppointmentLiveActivity room, int position) throws Exception {
        RecyclerView cards = room.findViewById(R.id.red_recylelerview);
        Backend.waitFor(() -> cards.getChildCount() > 0);
        cards.scrollToPosition(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.tap(cards.getChildAt(0));
    }

    /** Whether a coupon list under v holds a coupon titled title. */
    private static boolean holds(View v, String title) {
        android.widget.Adapter list = v instanceof ListView ? ((ListView) v).getAdapter() : null;
        for (int i = 0; list != null && i < list.getCount(); i++) {
            Object item = list.getItem(i);
            if (item instanceof MyCoupn && title.equals(((MyCoupn) item).getTitle())) {
                return true;
            }
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (holds(((android.view.ViewGroup) v).getChildAt(i), title)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void redEnvelopeIsClaimedIntoMyCoupons() throws Exception {
        AppointmentLiveActivity room = enterFreeLive();
        tapCard(room, 0);
        RedEnvelopeActivity envelope = (RedEnvelopeActivity) Backend.next(room);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.tap(envelope.findViewById(R.id.open_red_envelope_layout_openiv));
        Backend.waitFor(() -> envelope.findViewById(R.id.use_layout_one).getVisibility() == View.VISIBLE);
        assertTrue(!envelope.findViewById(R.id.open_red_envelope_layout_openiv).isShown());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.tap(envelope.findViewById(R.id.red_envelope_useiv));
        MyCouponActivity mine = (MyCouponActivity) Backend.next(envelope);
        Screens.waitTimed(() -> holds(mine.getWindow().getDecorView(), "直播间专享红包"));

        // the host's envelope whose coupons are all taken: opening it answers that it is empty
        announce("1", "8202");
        RedEnvelopeActivity empty = (RedEnvelopeActivity) Backend.next(room);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.tap(empty.findViewById(R.id.open_red_envelope_layout_openiv));
        Backend.waitFor(() -> empty.findViewById(R.id.use_layout_two).getVisibility() == View.VISIBLE);

        // the envelope's coupon spent: its 立即使用 in my coupons, a goods bought with it, paid once the provider confirms (the test's own call);
        // its card now leads to the goods it is for
        Screens.clickIn(mine.getWindow().getDecorView(), "直播间专享红包", R.id.used_tv);
        CommondityChooseActivity choice = (CommondityChooseActivity) Backend.next(mine);
        Backend.waitFor(() -> Screens.find(choice.getWindow().getDecorView(), "药学专业知识（一）精讲班 视频+题库") != null);
        Screens.click(choice, "药学专业知识（一）精讲班 视频+题库");
        SafePaymentActivity pay = SafePaymentTest.checkout((CommodityDetailsActivity) Backend.next(choice));
        Backend.waitFor(() -> Screens.texts(pay).contains("直播间专享红包\n"));
        assertTrue(server.markOrderPaid(SafePaymentTest.payByAlipay(pay)));
        tapCard(room, 0);
        MerchandiseActivity list = (MerchandiseActivity) Backend.next(Backend.next(room)); // the envelope, drawn, passes on
        Screens.waitTimed(() -> Screens.find(list.getWindow().getDecorView(), "药学专业知识（一）精讲班 视频+题库") != null);
        Screens.click(list, "药学专业知识（一）精讲班 视频+题库");
        LiveMerchandiseDetailActivity goods = (LiveMerchandiseDetailActivity) Backend.next(list);
        Backend.waitFor(() -> ((TextView) goods.findViewById(R.id.goods_moneytv)).length() > 0);
        WebView web = goods.findViewById(R.id.web);
        assertTrue(web.isShown());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("含药学专业知识（一）的全部精讲视频与配套题库。")); // the goods' description
    }

    @Test
    public void depositCardFollowsTheUsersOrder() throws Exception {
        AppointmentLiveActivity room = enterFreeLive();
        // no order yet: the deposit card opens the presale activity, the host's call its deposit
        tapCard(room, 1);
        assertTrue(Backend.next(room) instanceof DepositActActActivity);
        announce("3", "9101");
        SingleDepositActivity offer = (SingleDepositActivity) Backend.next(room);
        assertEquals("定金100 立减200", ((TextView) offer.findViewById(R.id.dj_money_tv)).getText().toString());

        Account a = App.loadAccount(room);
        JSONObject order = new JSONObject(Backend.post(server, "/order/buycourse", "uid", a.getUid(), "sessionid", a.getSessionid(),
                "commodityid", "5002", "zyActivityId", "9101"));
        assertTrue(server.markOrderPaid(order.getString("orderid")));
        announce("3", "9101");
        SingleDepositActivity deposit = (SingleDepositActivity) Backend.next(room);
        assertEquals("1", ((TextView) deposit.findViewById(R.id.dj_number_tv)).getText().toString());
        // the deposit is paid: pay opens the order's payment for the rest
        Screens.tap(deposit.findViewById(R.id.dj_pay_img));
        DepositOrderPayActivity pay = (DepositOrderPayActivity) Backend.next(deposit);
        assertEquals(order.getString("orderguid"), pay.getIntent().getStringExtra("orderGuid"));
        Backend.waitFor(() -> pay.findViewById(R.id.retainage) != null);
    }
}
