package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * With the order confirmation: my coupon's 立即使用 lists the goods it can buy; bought with it, the
 * payment page takes the coupon off the price (unticked there, the order is placed at the full price), and once the
 * order is paid the coupon is used; it discounts one order, the one checked with it last, so another unpaid order
 * checked with it before goes back to its own price.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class CouponCheckoutTest {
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

    /** An entry of the 我的 tab (my coupons, my orders ...): the screen it opens. */
    private static Activity openMine(MainActivity main, int entry) throws Exception {
        Screens.click(main, "我的");
        Backend.waitFor(() -> main.findViewById(entry) != null);
        Screens.tap(main.findViewById(entry));
        return Backend.next(main);
    }

    /** On the payment page: 优惠券, a tap on 新人立减20 (ticks it, or unticks it when ticked), 确定. */
    private static void tickCoupon(SafePaymentActivity pay) throws Exception {
        Screens.tap(pay.findViewById(R.id.id_tokuten));
        Backend.waitFor(() -> Screens.dialog().contains("新人立减20"));
        Screens.clickDialog("新人立减20 (全部课程可用)");
        Screens.clickDialog("确定");
    }

    @Test
    public void couponBuysItsGoodsAndIsUsedOnceItsOrderIsPaid() throws Exception {
        MainActivity main = Backend.show(MainActivity.class, new Intent());
        Activity mine = openMine(main, R.id.coupon_ll);
        assertTrue(mine instanceof MyCouponActivity);
        Backend.waitFor(() -> Screens.texts(mine).contains("新人立减20\n(全部商品可用)\n"));
        assertFalse(mine.findViewById(R.id.coupon_iv).isShown()); // an unused coupon bears no used/expired stamp
        Screens.click(mine, "立即使用");
        Activity goods = Backend.next(mine);
        assertTrue(goods instanceof CommondityChooseActivity);
        // 满100: the goods at 100 or more
        Backend.waitFor(() -> Screens.texts(goods).contains("药学专业知识（一）精讲班 视频+题库\n¥299\n"));
        Screens.click(goods, "药学专业知识（一）精讲班 视频+题库");
        CommodityDetailsActivity details = (CommodityDetailsActivity) Backend.next(goods);
        Backend.waitFor(() -> ((TextView) details.findViewById(R.id.btn_go)).getText().toString().startsWith("立即购买"));
        // an ordinary goods: no live module's 立即报名 | 咨询, no free-get campaign's 邀请好友助力 or 开始学习
        assertFalse(details.findViewById(R.id.live_buy_lv).isShown());
        assertFalse(details.findViewById(R.id.id_help_study).isShown());
        assertFalse(details.findViewById(R.id.id_help_begin_study).isShown());
        // its details part shows the goods' description
        WebView intro = details.findViewById(R.id.course_introduction);
        assertTrue(shadowOf(intro).getLastLoadDataWithBaseURL().data.contains("含药学专业知识（一）的全部精讲视频与配套题库。"));
        // the confirmation chooses the coupon that fits and takes it off the total; its row lists it, and 确定 keeps it
        Activity confirm = SafePaymentTest.confirmation(details);
        TextView total = confirm.findViewById(R.id.id_total);
        Backend.waitFor(() -> "￥279.00".contentEquals(total.getText()));
        assertTrue(Screens.texts(confirm).contains("新人立减20\n-￥20.00\n"));
        Screens.tap(confirm.findViewById(R.id.id_tokuten));
        Backend.waitFor(() -> Screens.dialog().contains("新人立减20"));
        Screens.clickDialog("确定");
        assertTrue(Screens.texts(confirm).contains("新人立减20\n-￥20.00\n"));
        assertEquals("￥279.00", total.getText().toString());
        // the payment page keeps it
        SafePaymentActivity pay = SafePaymentTest.pay(confirm);
        TextView price = pay.findViewById(R.id.pay_safe_tv_order_price);
        Backend.waitFor(() -> "279.00".contentEquals(price.getText()));
        assertTrue(Screens.texts(pay).contains("新人立减20\n"));
        // unticked there (优惠券, the coupon, 确定), the order is placed at the full price the page shows
        tickCoupon(pay);
        assertTrue(Screens.texts(pay).contains("确认支付：￥299.00\n"));
        // another pay method and back does not bring the declined coupon back
        Screens.tap(pay.findViewById(R.id.pay_safe_cb_balance_container));
        Screens.tap(pay.findViewById(R.id.pay_safe_cb_alipay_container));
        assertTrue(Screens.texts(pay).contains("确认支付：￥299.00\n"));
        SafePaymentTest.payByAlipay(pay);
        Screens.clickDialog("提交");
        Activity orders = openMine(Backend.show(MainActivity.class, new Intent()), R.id.order_ll);
        Backend.waitFor(() -> Screens.texts(orders).contains("药学专业知识（一）-专业知识一 精讲班\n￥299.00\n"));
        // meanwhile another order (协议班, 999.00) is bought with the coupon and left unpaid at Alipay
        Activity coupons = openMine(Backend.show(MainActivity.class, new Intent()), R.id.coupon_ll);
        Backend.waitFor(() -> Screens.find(coupons.getWindow().getDecorView(), "立即使用") != null);
        Screens.click(coupons, "立即使用");
        Activity list = Backend.next(coupons);
        Backend.waitFor(() -> Screens.texts(list).contains("药事管理与法规 协议班\n"));
        Screens.click(list, "药事管理与法规 协议班");
        SafePaymentTest.payByAlipay(SafePaymentTest.checkout((CommodityDetailsActivity) Backend.next(list)));
        Screens.clickDialog("取消");
        // ticked again, it is taken off once more
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pay button ignores a tap within a second of the last
        tickCoupon(pay);
        Backend.waitFor(() -> Screens.texts(pay).contains("确认支付：￥279.00\n"));
        // the order is settled at that price when the user pays, and paid once the provider confirms it
        assertTrue(server.markOrderPaid(SafePaymentTest.payByAlipay(pay)));
        Activity again = openMine(Backend.show(MainActivity.class, new Intent()), R.id.coupon_ll);
        Backend.waitFor(() -> Screens.texts(again).contains("未使用(0)\n已使用(1)\n"));
        Backend.waitFor(() -> !again.findViewById(R.id.my_coupon_xlv).isShown()); // none left unused
        // the first order took the coupon when it was checked with it last: the other one waits at its own price
        Activity due = openMine(Backend.show(MainActivity.class, new Intent()), R.id.order_ll);
        Screens.tap(due.findViewById(R.id.payment_to_be_made_ll));
        shadowOf(Looper.getMainLooper()).idle(); // 待支付's list takes 全部's place before it is read
        Backend.waitFor(() -> Screens.texts(due).contains("待付款\n药事管理与法规-法规 协议班\n￥999.00\n"));
    }

    @Test
    public void discountCouponShowsItsRate() throws Exception {
        // the CC room's envelope of a 7.8折 coupon (rate 0.78), drawn (what its 抢 asks)
        Backend.post(server, "/coupon/drawCoupon", "sessionid",
                App.loadAccount(RuntimeEnvironment.getApplication()).getSessionid(), "couponId", "8203");
        Activity mine = openMine(Backend.show(MainActivity.class, new Intent()), R.id.coupon_ll);
        Backend.waitFor(() -> Screens.find(mine.getWindow().getDecorView(), "直播间折扣券") != null);
        assertTrue(Screens.texts(mine), Screens.texts(mine).contains("\n7.8\n无门槛使用\n直播间折扣券\n")); // my coupons show the rate as 7.8 折
        Screens.clickIn(mine.getWindow().getDecorView(), "直播间折扣券", R.id.used_tv);
        Activity goods = Backend.next(mine);
        Backend.waitFor(() -> Screens.find(goods.getWindow().getDecorView(), "药学专业知识（一）精讲班 视频+题库") != null);
        Screens.click(goods, "药学专业知识（一）精讲班 视频+题库");
        Activity confirm = SafePaymentTest.confirmation((CommodityDetailsActivity) Backend.next(goods));
        // the confirmation's coupon list shows the rate as 7.8 折
        Screens.tap(confirm.findViewById(R.id.id_tokuten));
        Backend.waitFor(() -> Screens.dialog().contains("直播间折扣券"));
        assertTrue(Screens.dialog(), Screens.dialog().contains("7.8\n折\n无门槛使用\n直播间折扣券 (全部课程可用)\n"));
    }
}
