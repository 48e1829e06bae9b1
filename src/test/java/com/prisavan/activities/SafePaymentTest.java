package com.prisavan.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.prisavan.App;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J09: an order is paid on the payment page. Alipay (the real PayTask) and WeChat Pay (the real
 * SDK, no WeChat app) don't pay, so the order stays unpaid and the app's own check shows the
 * failure; once the provider has confirmed the payment (the test's markOrderPaid), the same
 * button leads to the success page.
 */
@RunWith(RobolectricTestRunner.class)
public class SafePaymentTest {
    private BackendServer server;
    private String orderId, orderGuid;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Account account = Backend.login(server);
        JSONObject order = new JSONObject(Backend.post(server, "/order/buycourse", "uid", account.getUid(),
                "sessionid", account.getSessionid(), "commodityid", "5001"));
        orderId = order.getString("orderid");
        orderGuid = order.getString("orderguid");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SafePaymentActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SafePaymentActivity.class)
                .putExtra("orderguid", orderGuid).putExtra("memberSystemid", "5001");
        SafePaymentActivity screen = Robolectric.buildActivity(SafePaymentActivity.class, intent).setup().get();
        TextView number = screen.findViewById(R.id.pay_safe_tv_order_number);
        Backend.waitFor(() -> number.getText().toString().contains(orderId));
        return screen;
    }

    private String orderState() throws Exception {
        Account a = App.loadAccount(RuntimeEnvironment.getApplication());
        return new JSONObject(Backend.post(server, "/order/getOrderDetail", "uid", a.getUid(),
                "sessionid", a.getSessionid(), "orderguid", orderGuid)).getString("state");
    }

    @Test
    public void alipayDoesNotPayUntilTheProviderConfirms() throws Exception {
        SafePaymentActivity screen = open();
        screen.findViewById(R.id.pay_safe_cb_alipay_container).performClick();
        // PayTask answers its duplicate-request guard (resultStatus 5000) while the device clock
        // is under 3 s, before any network: it must not reach Alipay from a test.
        assertTrue(SystemClock.elapsedRealtime() < 3000);
        screen.findViewById(R.id.pay_safe_ll_sure_pay).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("未支付成功"));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("0", orderState());

        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(server.markOrderPaid(orderId));
        // the pay button ignores a tap within a second of the last one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.pay_safe_ll_sure_pay).performClick();
        Backend.waitFor(() -> screen.isFinishing());
        assertEquals(SuccessPayActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wechatPayNeedsTheWechatApp() throws Exception {
        SafePaymentActivity screen = open();
        screen.findViewById(R.id.pay_safe_cb_wxpay_container).performClick();
        screen.findViewById(R.id.pay_safe_ll_sure_pay).performClick();
        Backend.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && Screens.texts(d.getWindow().getDecorView()).contains("微信支付需安装微信客户端方可支付");
        });
        assertEquals("0", orderState());
    }
}
