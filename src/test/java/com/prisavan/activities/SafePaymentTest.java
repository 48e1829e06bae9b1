package com.prisavan.activities;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.prisavan.Backend;
import com.prisavan.Screens;
import com.prisavan_health.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An order bought from the home page is paid on the payment page. Alipay (the real PayTask)
 * doesn't pay, so the order stays unpaid and the app's own check shows the failure; once the
 * provider has confirmed the payment (the test's markOrderPaid), the same button leads to the
 * success page. WeChat Pay is not offered without the WeChat app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class SafePaymentTest {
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

    /**
     * Buys the home page's recommended goods as a user does (taps: the texts tapped in turn on the home
     * page, the goods last); returns the payment page with the order number shown.
     */
    static SafePaymentActivity payPage(String... taps) throws Exception {
        MainActivity main = Backend.show(MainActivity.class, new Intent());
        for (String text : taps) {
            Backend.waitFor(() -> Screens.find(main.getWindow().getDecorView(), text) != null);
            Screens.click(main, text);
        }
        return checkout((CommodityDetailsActivity) Backend.next(main));
    }

    /** From a goods' details to its payment page (立即购买 once the page knows the user's coupons, the confirmation, 去支付). */
    public static SafePaymentActivity checkout(CommodityDetailsActivity details) throws Exception {
        return pay(confirmation(details));
    }

    /** From a goods' details to its order confirmation (立即购买 once the page knows the user's coupons), with its total and coupon. */
    public static Activity confirmation(CommodityDetailsActivity details) throws Exception {
        Backend.waitFor(() -> (Boolean) Backend.field(details, "hasOrders"));
        Screens.tap(details.findViewById(R.id.btn_go));
        Activity confirm = Backend.next(details);
        assertTrue(confirm instanceof ConfirmationOrdersActivity);
        Backend.waitFor(() -> ((TextView) confirm.findViewById(R.id.id_total)).getText().length() > 0);
        // once the total is known the coupons come: one chosen, or 暂无可用优惠券
        Backend.waitFor(() -> confirm.findViewById(R.id.no_tokutens).isShown() || ((TextView) confirm.findViewById(R.id.title)).length() > 0);
        // the goods offers neither 帮助提问 nor 邀请好友购买, and their area goes with them
        assertFalse(confirm.findViewById(R.id.invita_help).isShown());
        assertFalse(confirm.findViewById(R.id.invita_buy).isShown());
        return confirm;
    }

    /** From the order confirmation to its payment page (去支付). */
    public static SafePaymentActivity pay(Activity confirm) throws Exception {
        Screens.tap(confirm.findViewById(R.id.id_pay));
        SafePaymentActivity pay = (SafePaymentActivity) Backend.next(confirm);
        Backend.waitFor(() -> orderNumber(pay).length() > 0);
        return pay;
    }

    /** The order number the payment page shows. */
    static String orderNumber(Activity pay) {
        return ((TextView) pay.findViewById(R.id.pay_safe_tv_order_number)).getText().toString().replaceAll("\\D", "");
    }

    /** Pays with Alipay, which leaves the order unpaid (the app says 未支付成功); returns the order's number. */
    public static String payByAlipay(SafePaymentActivity pay) throws Exception {
        Screens.tap(pay.findViewById(R.id.pay_safe_cb_alipay_container));
        // PayTask answers its duplicate-request guard (resultStatus 5000) within 3 s of the last
        // request it saw (com.alipay.sdk.m.y.c.b), before any network: it must not reach Alipay from a test.
        com.alipay.sdk.m.y.c.b = SystemClock.elapsedRealtime();
        Screens.tap(pay.findViewById(R.id.pay_safe_ll_sure_pay));
        Backend.waitFor(() -> Screens.dialog().contains("未支付成功"));
        assertNull(shadowOf(pay).getNextStartedActivity());
        return orderNumber(pay);
    }

    @Test
    public void alipayDoesNotPayUntilTheProviderConfirms() throws Exception {
        SafePaymentActivity screen = payPage("专业知识一 精讲班");
        // WeChat Pay is offered only with the WeChat app on the device
        assertEquals(View.GONE, screen.findViewById(R.id.pay_safe_cb_wxpay_container).getVisibility());
        assertTrue(server.markOrderPaid(payByAlipay(screen)));
        paidOpensSuccess(screen);
    }

    /** On the success page, 复制微信 tapped without a network and again with it copies the head teacher's WeChat number. */
    @Test
    public void teachersWechatIsCopiedAfterATapWithoutNetwork() throws Exception {
        SafePaymentActivity pay = payPage("专业知识一 精讲班");
        assertTrue(server.markOrderPaid(payByAlipay(pay)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.tap(pay.findViewById(R.id.pay_safe_ll_sure_pay));
        Activity success = Backend.next(pay);
        Backend.waitFor(() -> Screens.texts(success).contains("添加班主任")); // the head teacher's reply has come
        ConnectivityManager cm = (ConnectivityManager) success.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Screens.tap(success.findViewById(R.id.wx_copy));
        shadowOf(cm).setActiveNetworkInfo(network);
        Screens.tap(success.findViewById(R.id.wx_copy));
        ClipboardManager clipboard = (ClipboardManager) success.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("kaoyou_banzhuren", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** With the order paid at the provider, 确认支付 again closes the page on SuccessPayActivity. */
    static void paidOpensSuccess(SafePaymentActivity pay) throws Exception {
        // the pay button ignores a tap within a second of the last one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.tap(pay.findViewById(R.id.pay_safe_ll_sure_pay));
        Backend.waitFor(pay::isFinishing);
        assertEquals(SuccessPayActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }
}
