package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.bean.Account;
import com.prisavan_health.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.ZoneId;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The VIP centre of a course (我的 tab) shows its rights, check-in cards and price; it stays "open"
 * until a tier is paid. The pre-exam papers stay locked until their order is paid (their purchase from the
 * 题库 tab: ExamPeriodChangeTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class VipCentreTest {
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

    private PreexamQuestionsActivity preexam() throws Exception {
        PreexamQuestionsActivity screen = Backend.show(PreexamQuestionsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PreexamQuestionsActivity.class).putExtra("type", "6").putExtra("courseId", "301"));
        Backend.waitFor(() -> Screens.texts(screen).contains("考前押题在考前20天推出") && Screens.texts(screen).contains("护士实务考前押题卷"));
        return screen;
    }

    @Test
    public void preexamPapersStayLockedUntilPaid() throws Exception {
        Backend.chooseExam("护士"); // the nurses' exam, whose question-bank tab lists 考前押题
        String orderId = new JSONObject(Backend.post(server, "/order/buymember", "uid", account.getUid(),
                "sessionid", account.getSessionid(), "memberSystemid", "6101")).getString("orderid");
        PreexamQuestionsActivity screen = preexam();
        assertEquals("考前押题在考前20天推出~", ((TextView) screen.findViewById(R.id.id_tip_text)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.popw_btn).getVisibility());
        Screens.click(screen, "护士实务考前押题卷");
        assertTrue(Screens.dialog().contains("该试卷需要购买才能做"));
        // The papers open within 20 days of the exam (the next period, 2027-10-23, as no period was chosen).
        server.advanceClock(LocalDate.parse("2027-10-23").minusDays(10).atStartOfDay(ZoneId.systemDefault())
                .toInstant().toEpochMilli() - System.currentTimeMillis());
        account = Backend.login(server);
        assertTrue(server.markOrderPaid(orderId));
        PreexamQuestionsActivity paid = preexam();
        assertEquals("考前押题在考前20天推出，及时关注哦！", ((TextView) paid.findViewById(R.id.id_tip_text)).getText().toString());
        assertEquals(View.GONE, paid.findViewById(R.id.popw_btn).getVisibility());
    }

    /** Exam 中药's 我的 tab: 加入会员 opens the VIP centre of its course 401. */
    private Activity vipCentre() throws Exception {
        MainActivity main = Backend.chooseExam("中药");
        Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), "我的") != null);
        Screens.click(main, "我的");
        Backend.waitFor(() -> main.findViewById(R.id.myfragment_join_membership_rl) != null);
        Screens.tap(main.findViewById(R.id.myfragment_join_membership_rl));
        Activity vip = Backend.next(main);
        assertTrue(vip instanceof VipCentreActivity);
        return vip;
    }

    /** The course's rights and check-in cards; the tier bought stays 立即开通 until its order is paid, then shows its end. */
    @Test
    public void membershipOpensOnceItsOrderIsPaid() throws Exception {
        Activity vip = vipCentre();
        Backend.waitFor(() -> Screens.texts(vip).contains("中药每日一练打卡\n56人参与打卡\n"));
        assertTrue(Screens.texts(vip).contains("中药一会员专享1项权益\n"));
        TextView buy = vip.findViewById(R.id.id_to_buy);
        // priceData: the tiers' prices, which the button's dialog shows
        Backend.waitFor(() -> "立即开通".contentEquals(buy.getText()) && Backend.field(vip, "priceData") != null);
        Screens.tap(buy);
        Backend.waitFor(() -> Screens.dialog().contains("确认支付89.00学币"));
        Screens.clickDialog("确认支付89.00学币");
        Activity pay = Backend.next(vip);
        Backend.waitFor(() -> Screens.texts(pay).contains("确认支付：￥89.00\n") && !SafePaymentTest.orderNumber(pay).isEmpty());

        Activity unpaid = vipCentre();
        Backend.waitFor(() -> "立即开通".contentEquals(((TextView) unpaid.findViewById(R.id.id_to_buy)).getText()));
        assertTrue(server.markOrderPaid(SafePaymentTest.orderNumber(pay)));
        Activity paid = vipCentre();
        Backend.waitFor(() -> "立即续费".contentEquals(((TextView) paid.findViewById(R.id.id_to_buy)).getText()));
        assertTrue(Screens.texts(paid).matches("(?s).*会员至：20\\d\\d-\\d\\d-\\d\\d到期\n.*"));
    }

    /**
     * The question bank's VIP page of course 401 (BKTKVipActivity): its rights banner moves on by
     * itself on the main thread, and its timer stops when the page is closed.
     */
    @Test
    public void bankVipBannerMovesOnUntilClosed() throws Exception {
        ActivityController<BKTKVipActivity> open = Robolectric.buildActivity(BKTKVipActivity.class, new Intent()
                .putExtra("courseId", "401").putExtra("categoryId", "1600").putExtra("courseTitle", "中药一")).setup();
        RecyclerView banner = open.get().findViewById(R.id.bktkrl);
        Backend.waitFor(() -> banner.getAdapter() != null);
        LinearLayoutManager layout = (LinearLayoutManager) banner.getLayoutManager();
        Screens.waitTimed(() -> layout.findFirstVisibleItemPosition() >= 0);
        int shown = layout.findFirstVisibleItemPosition();
        Thread.sleep(4500); // a tick comes while the main thread is busy: nothing moves the banner meanwhile
        assertFalse(layout.isSmoothScrolling());
        assertEquals(shown, layout.findFirstVisibleItemPosition());
        Screens.waitTimed(() -> layout.findFirstVisibleItemPosition() == shown + 1); // the main thread moves it on
        java.util.concurrent.ExecutorService timer = (java.util.concurrent.ExecutorService) Backend.field(open.get(), "scheduledExecutorService");
        open.pause().stop().destroy();
        assertTrue(timer.isShutdown());
    }
}
