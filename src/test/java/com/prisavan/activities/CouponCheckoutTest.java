package com.prisavan.activities;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J13: a user holding a coupon confirms an order; the payment page takes the coupon off the price, the order is settled at it and paying uses the coupon up. */
@RunWith(RobolectricTestRunner.class)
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

    @Test
    public void couponLowersTheConfirmedPrice() throws Exception {
        // goods 5001 (299.00) as the shop's goods grid opens it; the seed user holds 新人立减20 (from 100)
        CommodityDetailsActivity details = Backend.show(CommodityDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommodityDetailsActivity.class).putExtra("id", "5001").putExtra("courseId", "201"));
        Field hasCoupons = CommodityDetailsActivity.class.getDeclaredField("hasOrders");
        hasCoupons.setAccessible(true);
        Backend.waitFor(() -> {
            try {
                return hasCoupons.getBoolean(details);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        details.findViewById(R.id.btn_go).performClick();
        Activity confirm = Backend.next(details);
        assertTrue(confirm instanceof ConfirmationOrdersActivity);
        TextView total = confirm.findViewById(R.id.id_total);
        Backend.waitFor(() -> "￥299.00".contentEquals(total.getText()));
        confirm.findViewById(R.id.id_pay).performClick();
        Activity pay = Backend.next(confirm);
        assertTrue(pay instanceof SafePaymentActivity);
        TextView price = pay.findViewById(R.id.pay_safe_tv_order_price);
        Backend.waitFor(() -> "279.00".contentEquals(price.getText()));
        assertTrue(Screens.texts(pay).contains("新人立减20\n"));

        // the order is settled at the coupon's price, and paying it uses the coupon up
        pay.findViewById(R.id.pay_safe_cb_wxpay_container).performClick();
        pay.findViewById(R.id.pay_safe_ll_sure_pay).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("微信"));
        Account a = App.loadAccount(pay);
        JSONObject order = new JSONObject(Backend.post(server, "/order/getOrderDetail", "uid", a.getUid(), "sessionid", a.getSessionid(),
                "orderguid", pay.getIntent().getStringExtra("orderguid")));
        assertEquals("279.00", order.getString("realprice"));
        assertTrue(server.markOrderPaid(order.getString("orderid")));
        JSONObject used = new JSONObject(Backend.post(server, "/coupon/myCoupon", "uid", a.getUid(), "sessionid", a.getSessionid(), "state", "1"));
        assertEquals(1, used.getInt("useCount"));
    }
}
