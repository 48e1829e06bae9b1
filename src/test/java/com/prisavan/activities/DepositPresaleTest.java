/*
 * Follows a deposit-based presale from a free live room through two separate payments and back
 * into the room, under Robolectric against a per-test BackendServer. The room is held as an
 * ActivityController so that tearDown can take it through pause, stop and destroy. tearDown also
 * rewinds the static timestamp kept by the tap throttle. Each payment is confirmed on the server
 * with markOrderPaid, using the order number read from SafePaymentActivity. The order list and the
 * room are then opened again so they read the new state: a ￥100.00 deposit, a ￥699.00 remainder,
 * and finally 已付清.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan.utils.ClickThrottle;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * In a free live the deposit card leads to the presale; the deposit is an order of its own (at the
 * deposit), and once it is paid the order list offers the rest (price less the cut and the deposit), paid
 * on its own; then the room's deposit card opens the paid result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class DepositPresaleTest {
    private BackendServer server;
    /**
     * Kept so tearDown can shut the room down; it stays null if the test failed before building
     * it, which is why tearDown checks it.
     */
    private ActivityController<AppointmentLiveActivity> room;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.login(server);
    }

    @After
    public void tearDown() throws Exception {
        // the app-wide tap guard remembers the last tap's time; each test's clock starts anew
        java.lang.reflect.Field last = ClickThrottle.class.getDeclaredField("lastActionTime");
        // getDeclaredField finds the field whatever its access, and setAccessible lets the write
        // below go through even if it is not public.
        last.setAccessible(true);
        // A null target writes the static field. Half of Long.MIN_VALUE lies far in the past, yet
        // the current time minus it still fits in a long, which Long.MIN_VALUE itself would not.
        last.setLong(null, Long.MIN_VALUE / 2);
        if (room != null) {
            room.pause().stop().destroy();
        }
        server.stop();
    }

    /**
     * Returns a TextView's text by id, or "" when the view is not in the layout yet. This lets
     * waitFor predicates poll a page before it has loaded without dereferencing null.
     */
    private static String shown(Activity a, int id) {
        TextView v = a.findViewById(id);
        return v == null ? "" : v.getText().toString();
    }

    @Test
    public void depositThenTheRestEachPaidOnItsOwn() throws Exception {
        // setup() runs the room through create, start and resume; LiveScreens.freeLive supplies
        // the intent for the named free live.
        room = Robolectric.buildActivity(AppointmentLiveActivity.class, LiveScreens.freeLive(server, "考前冲刺公开课")).setup();
        AppointmentLiveActivity live = room.get();
        RecyclerView cards = live.findViewById(R.id.red_recylelerview);
        Backend.waitFor(() -> cards.getChildCount() > 0);
        // After scrolling, the card at position 1 is laid out first, so it is child 0. The wait on
        // the next line lets the list lay out again before that child is tapped.
        cards.scrollToPosition(1); // the carousel's deposit card
        Backend.waitFor(() -> cards.getChildCount() > 0);
        Screens.tap(cards.getChildAt(0));
        Activity presale = Backend.next(live);
        assertTrue(presale instanceof DepositActActActivity);
        Backend.waitFor(() -> Screens.find(presale.getWindow().getDecorView(), "药事管理与法规-法规 协议班") != null);
        Screens.click(presale, "药事管理与法规-法规 协议班");
        Screens.tap(presale.findViewById(R.id.deposit_act_now_pay_deposit));
        Activity deposit = Backend.next(presale);
        // The deposit's order page asks ￥100.00, the deposit alone rather than the class price.
        Backend.waitFor(() -> "￥100.00".equals(shown(deposit, R.id.sure_price)));
        Screens.tap(deposit.findViewById(R.id.pay_btn));
        SafePaymentActivity payDeposit = (SafePaymentActivity) Backend.next(deposit);
        // A non-empty order number shows the deposit order has been created, and it is needed to
        // mark that order paid.
        Backend.waitFor(() -> "100.00".equals(shown(payDeposit, R.id.pay_safe_tv_order_price))
                && !SafePaymentTest.orderNumber(payDeposit).isEmpty());
        // the provider confirms the deposit's payment (Alipay itself pays nothing: see SafePaymentTest)
        assertTrue(server.markOrderPaid(SafePaymentTest.orderNumber(payDeposit)));

        // the order list (exam 执业药师's 我的 tab): the deposit is paid, the rest is due
        MainActivity main = Backend.chooseExam("执业药师");
        Screens.click(main, "我的");
        Backend.waitFor(() -> main.findViewById(R.id.order_ll) != null);
        Screens.tap(main.findViewById(R.id.order_ll));
        Activity orders = Backend.next(main);
        // The trailing newline matches the whole label in Screens.texts rather than a prefix of
        // longer text; 待付尾款 shows that the rest is still due.
        Backend.waitFor(() -> Screens.texts(orders).contains("待付尾款\n"));
        assertTrue(Screens.texts(orders).contains("已付定金：￥100.00\n"));
        Screens.click(orders, "药事管理与法规-法规 协议班");
        Activity rest = Backend.next(orders);
        // The remainder page asks ￥699.00 and shows the ￥100.00 deposit already paid beside it.
        Backend.waitFor(() -> "￥699.00".equals(shown(rest, R.id.retainage)));
        assertEquals("￥100.00", shown(rest, R.id.deposit));
        Screens.tap(rest.findViewById(R.id.pay_btn));
        SafePaymentActivity payRest = (SafePaymentActivity) Backend.next(rest);
        Backend.waitFor(() -> "699.00".equals(shown(payRest, R.id.pay_safe_tv_order_price))
                && !SafePaymentTest.orderNumber(payRest).isEmpty());
        // The remainder is a second order of its own, confirmed separately from the deposit.
        assertTrue(server.markOrderPaid(SafePaymentTest.orderNumber(payRest)));
        // A new order list is opened from main rather than reusing the old one, so it reads the
        // second payment.
        Screens.tap(main.findViewById(R.id.order_ll));
        Activity paid = Backend.next(main);
        Backend.waitFor(() -> Screens.texts(paid).contains("已付款\n"));

        // back in the room, the deposit card now opens the paid result
        cards.scrollToPosition(1);
        Backend.waitFor(() -> cards.getChildCount() > 0);
        Screens.tap(cards.getChildAt(0));
        Activity result = Backend.next(live);
        assertTrue(result instanceof DepositOrderPayResultActivity);
        // 已付清 in the purpose field shows that both payments are counted.
        Backend.waitFor(() -> "已付清".equals(shown(result, R.id.purpose)));
    }
}
